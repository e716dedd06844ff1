/*
 * Duplicates the currently selected sticker into the same StickerView when the finger lifts,
 * giving the copy the source's transform matrix and flip flags. Down and move do nothing, so the
 * whole effect happens in onActionUp. When the view already holds 25 or more stickers, it shows
 * the storage-full dialog and copies nothing.
 */
package com.tormero.photoeditor.view.sticker.action;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.tormero.photoeditor.base.BaseActivity;
import com.tormero.photoeditor.utils.StorageUtils;
import com.tormero.photoeditor.view.sticker.DrawableSticker;
import com.tormero.photoeditor.view.sticker.StickerView;
import com.tormero.photoeditor.view.sticker.TextSticker;
import com.tormero.photoeditor.view.sticker.base.StickerItem2;
import com.tormero.photoeditor.view.sticker.base.StickerTouchListener;

public class CopyStickerAction implements StickerTouchListener {
    private BaseActivity activity;

    public CopyStickerAction(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        // The limit check comes before any copying, so at 25 stickers no copy is made.
        if (stickerView.getStickerCount() >= 25) {
            StorageUtils.showStorageFullDialog(activity);
            return;
        }
        // Only DrawableSticker and TextSticker are copied; a null selection or any other subtype
        // fails both instanceof checks and nothing happens.
        StickerItem2 mHoveringSticker = stickerView.getCurrentSticker();
        if (mHoveringSticker instanceof DrawableSticker) {
            // The copy is built from the source's drawable object and name.
            DrawableSticker sticker = new DrawableSticker((Drawable) mHoveringSticker.getDrawable(), ((DrawableSticker) mHoveringSticker).getName());
            // setMatrix copies the values into the copy's own Matrix, so moving the copy later
            // does not move the original.
            sticker.setMatrix(mHoveringSticker.getMatrix());
            sticker.setFlipHorizontal(mHoveringSticker.isFlipHorizontal());
            sticker.setFlipVertical(mHoveringSticker.isFlipVertical());
            stickerView.addCopySticker(sticker);
        } else if (mHoveringSticker instanceof TextSticker) {
            TextSticker tmpTextSticker = (TextSticker) mHoveringSticker;
            // Text content and styling come from the source's state snapshot, and the matrix and
            // flips are copied separately afterwards.
            TextSticker textSticker = new TextSticker(activity, 0);
            textSticker.applyState(tmpTextSticker.toState());
            textSticker.setMatrix(mHoveringSticker.getMatrix());
            textSticker.setFlipHorizontal(mHoveringSticker.isFlipHorizontal());
            textSticker.setFlipVertical(mHoveringSticker.isFlipVertical());
            stickerView.addCopySticker(textSticker);
        }
    }
}
