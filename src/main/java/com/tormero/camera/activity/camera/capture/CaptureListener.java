/*
 * Receives capture start, progress and end events, each posted on the main looper.
 */
package com.tormero.camera.activity.camera.capture;

public interface CaptureListener
{
    void onTakeStarted(BaseCapture capture);

    void onTakeProgress(BaseCapture capture, long progress);

    void onTakeEnded(BaseCapture capture);
}
