/*
 * Toggles the stretch mode of the current sticker through StickerView.switchStickerStretch on
 * finger lift; down and move do nothing.
 */
package com.tormero.photoeditor.view.sticker.action;

import android.view.MotionEvent;

import com.tormero.photoeditor.view.sticker.StickerView;
import com.tormero.photoeditor.view.sticker.base.StickerTouchListener;

public class StretchSwitchAction implements StickerTouchListener {
    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.switchStickerStretch();
    }
}
