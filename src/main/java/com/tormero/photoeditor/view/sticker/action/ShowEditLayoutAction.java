/*
 * Opens the editing panel of the hosting screen when the finger lifts on the sticker control. The
 * stored BaseActivity is tested against four concrete activity types, and the first match gets
 * showEditLayout. Any other activity type makes the tap do nothing. Down and move are empty.
 */
package com.tormero.photoeditor.view.sticker.action;

import android.view.MotionEvent;

import com.tormero.photoeditor.activity.CollageActivity;
import com.tormero.photoeditor.activity.FreestyleActivity;
import com.tormero.photoeditor.activity.PhotoEditorActivity;
import com.tormero.photoeditor.activity.TemplateActivity;
import com.tormero.photoeditor.base.BaseActivity;
import com.tormero.photoeditor.view.sticker.StickerView;
import com.tormero.photoeditor.view.sticker.base.StickerTouchListener;

public class ShowEditLayoutAction implements StickerTouchListener {
    private BaseActivity activity;
    
    public ShowEditLayoutAction(BaseActivity activity) {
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
        // showEditLayout is reached only through a cast to each concrete type, so a new host
        // screen needs its own branch here or the tap is silently ignored.
        if (activity instanceof PhotoEditorActivity) {
            ((PhotoEditorActivity) activity).showEditLayout();
        } else if (activity instanceof CollageActivity) {
            ((CollageActivity) activity).showEditLayout();
        } else if (activity instanceof FreestyleActivity) {
            ((FreestyleActivity) activity).showEditLayout();
        } else if (activity instanceof TemplateActivity) {
            ((TemplateActivity) activity).showEditLayout();
        }
    }
}
