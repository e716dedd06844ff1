/*
 * Drives the zoom handle on a sticker across one gesture. Down calls
 * StickerView.resetStickerScale, each move event goes to onZoomStickerIconEvent, and up makes one
 * call to the optional operation listener.
 */
package com.tormero.photoeditor.view.sticker.action;

import android.view.MotionEvent;

import com.tormero.photoeditor.view.sticker.StickerView;
import com.tormero.photoeditor.view.sticker.base.StickerTouchListener;

public class ZoomIconAction implements StickerTouchListener {
    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
        // Runs once per gesture before any move event reaches the zoom handler.
        stickerView.resetStickerScale();
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        stickerView.onZoomStickerIconEvent(event);
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        // The listener is optional; it gets one end-of-gesture call, as after a two-finger zoom.
        if (stickerView.getOnStickerOperationListener() != null) {
            stickerView.getOnStickerOperationListener().onStickerCopy(stickerView.getCurrentSticker());
        }
    }
}
