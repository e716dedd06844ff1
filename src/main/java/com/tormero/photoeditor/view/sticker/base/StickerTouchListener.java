/*
 * Callback contract for one touch gesture on a sticker control: down, move and up each receive the
 * owning StickerView and the raw MotionEvent.
 */
package com.tormero.photoeditor.view.sticker.base;

import android.view.MotionEvent;

import com.tormero.photoeditor.view.sticker.StickerView;

public interface StickerTouchListener {

    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);
}
