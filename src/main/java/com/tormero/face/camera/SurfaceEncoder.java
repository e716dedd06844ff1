/*
 * Hands its arguments unchanged to its superclass and overrides e() so that a failed end-of-input
 * signal is logged rather than thrown.
 */
package com.tormero.face.camera;

import com.lb.library.DebugFlags;

public class SurfaceEncoder extends com.faceunity.a.j.b.a.e {

    public SurfaceEncoder(com.faceunity.a.j.b.a.d parent, com.faceunity.a.j.b.a.c.a_2 client, int width, int height) {
        super(parent, client, width, height);
    }

    @Override
    protected void e() {
        if (i != null) {
            try {
                i.signalEndOfInputStream();
            } catch (IllegalStateException e) {
                DebugFlags.log(getClass().getSimpleName(), e);
            }
        }
        // Set after the try, so it is set even when i is null or the signal failed.
        f_3 = true;
    }

}
