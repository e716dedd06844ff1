/*
 * Lists the slideshow animations as a ChoiceDialog. The list position is used directly as the
 * stored animation type: it is read back from AppPrefs to check a row and written back when the
 * user picks one. The listener then gets the chosen title for display.
 */
package com.tormero.gallery.dialog;

import android.content.Context;

import com.tormero.beautycam.R;
import com.tormero.gallery.module.slide.viewpager.SlideController;
import com.tormero.gallery.util.AppPrefs;

/**
 * Chooses the slideshow's page animation; the choice is stored in AppPrefs.
 */
public class SlideAnimDialog extends ChoiceDialog {

    public interface OnAnimSelectedListener {
        void onAnimSelected(String title);
    }

    private final OnAnimSelectedListener listener;

    public SlideAnimDialog(Context context, OnAnimSelectedListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected String getTitle() {
        return mContext.getString(R.string.play_slide_show);
    }

    @Override
    protected String[] getChoices() {
        // The choices follow SlideController.animTitleIds in order, so row i stands for animation
        // type i. Reordering that array changes which type each row saves.
        String[] choices = new String[SlideController.animTitleIds.length];
        for (int i = 0; i < choices.length; i++) {
            choices[i] = mContext.getString(SlideController.animTitleIds[i]);
        }
        return choices;
    }

    @Override
    protected int getCheckedIndex() {
        // The stored type is returned unchanged as the checked row, so it must lie within
        // animTitleIds.
        return AppPrefs.getInstance().getSlideAnimType();
    }

    @Override
    protected void onChoice(int index, String title) {
        // The preference is saved before the listener runs, so the listener reads the new value.
        AppPrefs.getInstance().setSlideAnimType(index);
        listener.onAnimSelected(title);
    }
}
