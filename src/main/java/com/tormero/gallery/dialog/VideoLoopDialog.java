/*
 * Lists the choices for what the player does after a video ends, taking labels from
 * VideoOverlayView.loopString. The row position is the loop type saved in PlayerPreferences, which
 * is read back to check a row. The listener gets the chosen title.
 */
package com.tormero.gallery.dialog;

import android.content.Context;

import com.tormero.beautycam.R;
import com.tormero.gallery.module.video.play.PlayerPreferences;
import com.tormero.gallery.module.video.play.view.VideoOverlayView;

/**
 * Chooses how the player continues after a video ends; the choice is stored in PlayerPreferences.
 */
public class VideoLoopDialog extends ChoiceDialog {

    public interface OnLoopSelectedListener {
        void onLoopSelected(String title);
    }

    private final OnLoopSelectedListener listener;

    public VideoLoopDialog(Context context, OnLoopSelectedListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected String getTitle() {
        return mContext.getString(R.string.gallery_video_loop);
    }

    @Override
    protected String[] getChoices() {
        // Row i stands for loop type i, so the order of loopString defines what each stored value
        // means.
        String[] choices = new String[VideoOverlayView.loopString.length];
        for (int i = 0; i < choices.length; i++) {
            choices[i] = mContext.getString(VideoOverlayView.loopString[i]);
        }
        return choices;
    }

    @Override
    protected int getCheckedIndex() {
        // The stored loop type is used directly as the row index.
        return PlayerPreferences.getInstance().getLoopType();
    }

    @Override
    protected void onChoice(int index, String title) {
        // The preference is saved before the listener is told, so the listener already sees the
        // new loop type.
        PlayerPreferences.getInstance().setLoopType(index);
        listener.onLoopSelected(title);
    }
}
