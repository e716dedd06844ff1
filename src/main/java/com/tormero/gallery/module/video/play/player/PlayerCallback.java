/*
 * Receives playback notifications from PlayerHandler, which calls these methods on the main
 * looper's thread as messages arrive.
 */
package com.tormero.gallery.module.video.play.player;

import com.tormero.gallery.module.video.play.event.ProgressEvent;
import com.tormero.gallery.module.video.play.event.ValueEvent;

public interface PlayerCallback {

    void onError(ErrorState state);

    void onBufferUpdate(ValueEvent event);

    void onProgress(ProgressEvent event);

    void onPlayingChanged(boolean isPlaying);

    void onLoadingChanged(boolean isLoading);

    void onCompletion();
}
