/*
 * Burst photo capture built on PhotoSaver. prepare reads the burst size and marks the burst
 * active. Each takeNext arms one frame, and takeFrame requests that frame's capture and disarms.
 * The bitmap callback saves the frame, advances the index and ends the burst once the count is
 * reached. Progress values carry the total in the high 32 bits and the index in the low 32.
 */
package com.tormero.camera.activity.camera.capture;

import android.graphics.Bitmap;

import com.tormero.camera.utils.ContinuousShootingConfig;
import com.tormero.camera.utils.FuDataPreferences;
import com.tormero.face.util.SoundPlayer;

public class ContinuousCapture extends PhotoSaver
{
    /**
     * false from prepare until releaseResources; while false, isTaking reports true even between
     * armed frames.
     */
    private boolean idle = true;

    private int burstSize;
    private int burstIndex;

    @Override
    public boolean isImage()
    {
        return true;
    }

    @Override
    public boolean isBurst()
    {
        return true;
    }

    @Override
    public boolean isTaking()
    {
        return taking || !idle;
    }

    public void takeNext()
    {
        // Arms a frame only during an active burst with no frame already pending, playing the
        // shutter sound first.
        if (!idle && !taking)
        {
            SoundPlayer.getInstance().playShutter();
            synchronized (lock)
            {
                taking = true;
            }
        }
    }

    @Override
    protected void notifyStarted()
    {
        super.notifyStarted();

        // 高32位为总张数，低32位为当前序号
        long v = (((long) burstSize) << 32) & 0xFFFFFFFF00000000L;
        // Example: burstSize 5 and burstIndex 0 give 0x0000000500000000; the index starts at 0 and
        // only increases, so the OR stays in the low half.
        v |= (long) burstIndex;

        postProgress(v);
    }

    @Override
    protected String buildFileName(long timestamp)
    {
        // Every frame in a burst is saved with the same startTime, so this 1-based suffix keeps
        // the names apart; the third frame gets _3.
        return super.buildFileName(timestamp) + "_" + (burstIndex + 1);
    }

    @Override
    public void takeFrame(int textureId, float[] textureMatrix, float[] vertexMatrix, int texWidth, int texHeight)
    {
        TextureCapture.captureFrame(new TextureCapture.CaptureRequest()
                .setTextureId(textureId)
                .setTextureCoords(textureMatrix)
                .setVertexCoords(vertexMatrix)
                .setWidth(texWidth)
                .setHeight(texHeight)
                .setFlipHorizontal(mirror && !FuDataPreferences.getInstance().getBoolean("front_mirror", true))
                .setDirectCallback(true)
                .setCallback(this::onPhotoCaptured));

        // Disarms after one request, so each takeNext yields a single capture.
        if (taking)
        {
            synchronized (lock)
            {
                taking = false;
            }
        }
    }

    private void onPhotoCaptured(Bitmap bitmap)
    {
        saveBitmap(bitmap, startTime);

        // When the burst has already been released, the bitmap is still saved, but no count or
        // progress follows.
        if (!idle)
        {
            burstIndex++;

            long v = (((long) burstSize) << 32) & 0xFFFFFFFF00000000L;
            v |= (long) burstIndex;

            postProgress(v);

            // Example: with size 3, the third saved frame raises the index to 3 and ends the
            // burst; releaseResources sets idle back to true before the end event is posted.
            if (burstIndex >= burstSize)
            {
                releaseResources();
                notifyEnded();
            }
        }
    }

    @Override
    protected void prepare()
    {
        super.prepare();

        burstIndex = 0;
        idle = false;
        // The count is read at every start, so a changed setting applies to the next burst;
        // notifyStarted then reports index 0 of this size.
        burstSize = ContinuousShootingConfig.getShootingCount();
    }

    @Override
    protected void releaseResources()
    {
        super.releaseResources();
        idle = true;
    }

    @Override
    public boolean isAutoSave()
    {
        return true;
    }
}
