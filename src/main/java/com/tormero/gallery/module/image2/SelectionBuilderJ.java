/*
 * Creates fresh stateless instances only through the static create factory, because the
 * constructor is private.
 */
package com.tormero.gallery.module.image2;

public class SelectionBuilderJ {
    private SelectionBuilderJ() {
    }

    public static SelectionBuilderJ create() {
        return new SelectionBuilderJ();
    }
}
