/*
 * Wraps one immutable boolean, exposed as the public final field enabled and set only through
 * create.
 */
package com.tormero.gallery.module.image2;

public class BooleanHolder {
    public final boolean enabled;

    private BooleanHolder(boolean enabled) {
        this.enabled = enabled;
    }

    public static BooleanHolder create(boolean enabled) {
        return new BooleanHolder(enabled);
    }
}
