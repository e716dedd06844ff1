/*
 * A PlayerDisplay backed by an optional Surface; the factories differ only in whether a surface is
 * given and in the type code they fix, which getType returns.
 */
package com.tormero.gallery.module.video.play.player;

import android.media.MediaPlayer;
import android.view.Surface;

public class SurfaceDisplay implements PlayerDisplay {

    private final Surface surface;
    private final int type;

    public SurfaceDisplay(final Surface surface, final int type) {
        this.surface = surface;
        this.type = type;
    }

    public static SurfaceDisplay ofSurface(final Surface surface) {
        return new SurfaceDisplay(surface, 2);
    }

    public static SurfaceDisplay ofEmpty() {
        return new SurfaceDisplay(null, 4);
    }

    public static SurfaceDisplay ofSurfaceOverlay(final Surface surface) {
        return new SurfaceDisplay(surface, 1);
    }

    public static SurfaceDisplay ofEmptyDefault() {
        return new SurfaceDisplay(null, 0);
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void attach(final MediaPlayer player) {
        // A null surface, as from the two empty factories, is passed through unchanged.
        player.setSurface(surface);
    }

    @Override
    public void detach(final MediaPlayer player) {
        // Detaching goes through setDisplay with null rather than through setSurface.
        player.setDisplay(null);
    }
}
