/*
 * Lets the player attach a rendering target to a MediaPlayer and detach it.
 */
package com.tormero.gallery.module.video.play.player;

import android.media.MediaPlayer;

public interface PlayerDisplay {

    int getType();

    void attach(MediaPlayer player);

    void detach(MediaPlayer player);

}
