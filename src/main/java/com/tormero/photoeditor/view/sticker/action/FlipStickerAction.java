/*
 * Flips the current sticker in a fixed direction when the finger lifts; down and move do nothing.
 */
package com.tormero.photoeditor.view.sticker.action;

import android.view.MotionEvent;

import com.tormero.photoeditor.view.sticker.StickerView;
import com.tormero.photoeditor.view.sticker.base.StickerTouchListener;

public class FlipStickerAction implements StickerTouchListener {
    /**
     * Passed unchanged to StickerView.flip, which decides what each value means.
     */
    private int direction;
    
    public FlipStickerAction(int direction) {
        this.direction = direction;
    }
    
    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.flip(stickerView.getCurrentSticker(), direction);
    }
}
