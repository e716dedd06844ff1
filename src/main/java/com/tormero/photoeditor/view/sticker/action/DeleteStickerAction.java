/*
 * Removes whichever sticker the StickerView reports as current when the finger lifts; down and
 * move do nothing.
 */
package com.tormero.photoeditor.view.sticker.action;

import android.view.MotionEvent;

import com.tormero.photoeditor.view.sticker.StickerView;
import com.tormero.photoeditor.view.sticker.base.StickerTouchListener;

public class DeleteStickerAction implements StickerTouchListener {

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.remove(stickerView.getCurrentSticker());
    }
}
