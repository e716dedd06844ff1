package com.tormero.gallery.module.video.cut;

/**
 * Told on the main thread how a cut advances (0..1) and, at the end, the new file's path (null
 * when the cut failed).
 */
public interface VideoCutListener {

    void onVideoCutProgress(float progress);

    void onVideoCutComplete(String outputPath);
}
