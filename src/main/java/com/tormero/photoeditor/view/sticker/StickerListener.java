/*
 * Each callback is empty, so a subclass overrides only the events it cares about. All but the raw
 * touch callback receive the StickerItem2 involved.
 */
package com.tormero.photoeditor.view.sticker;

import android.view.MotionEvent;

import com.tormero.photoeditor.view.sticker.base.StickerItem2;

public class StickerListener {

    public void onStickerTouch(MotionEvent event) {
    }

    public void onStickerSelected(StickerItem2 item) {
    }

    public void onStickerMoved(StickerItem2 item, boolean fromScale) {
    }

    public void onStickerDown(StickerItem2 item) {
    }

    public void onStickerUp(StickerItem2 item) {
    }

    public void onStickerFlip(StickerItem2 item) {
    }

    public void onStickerDelete(StickerItem2 item) {
    }

    public void onStickerCopy(StickerItem2 item) {
    }

    public void onStickerRemove(StickerItem2 item) {
    }

}
