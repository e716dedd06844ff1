/*
 * Creates fresh stateless instances only through the static create factory, because the
 * constructor is private.
 */
package com.tormero.gallery.module.image2;

public class SelectionBuilderI {
    private SelectionBuilderI() {
    }

    public static SelectionBuilderI create() {
        return new SelectionBuilderI();
    }
}
