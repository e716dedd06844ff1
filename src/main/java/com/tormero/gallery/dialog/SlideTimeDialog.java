/*
 * Offers a fixed list of slide durations in seconds and keeps one of two settings: automatic
 * slideshow time when autoSlide is true, plain slideshow time otherwise. The current value is
 * looked up in the list to check a row. A pick updates both the AppConfig field in memory and its
 * AppPrefs copy, then tells the listener.
 */
package com.tormero.gallery.dialog;

import android.content.Context;

import com.tormero.beautycam.R;
import com.tormero.gallery.util.AppConfig;
import com.tormero.gallery.util.AppPrefs;

/**
 * Chooses the seconds per slide, of the slideshow or (autoSlide) of the automatic slideshow, and
 * stores it in AppConfig and AppPrefs.
 */
public class SlideTimeDialog extends ChoiceDialog {

    public interface OnTimeSelectedListener {
        void onTimeSelected(String time);
    }

    /**
     * The only durations offered, in seconds. Row i of the dialog maps to SECONDS[i].
     */
    private static final int[] SECONDS = {1, 2, 3, 5, 8, 10, 15};

    private final boolean autoSlide;
    private final OnTimeSelectedListener listener;

    public SlideTimeDialog(Context context, boolean autoSlide, OnTimeSelectedListener listener) {
        super(context);
        this.autoSlide = autoSlide;
        this.listener = listener;
    }

    @Override
    protected String getTitle() {
        return mContext.getString(R.string.gallery_slide_time);
    }

    @Override
    protected String[] getChoices() {
        String[] choices = new String[SECONDS.length];
        for (int i = 0; i < SECONDS.length; i++) {
            // Each row is built from the same format string with the number filled in as text,
            // e.g. 5 fills the format with "5".
            choices[i] = String.format(mContext.getString(R.string.setting_slide_time_value), String.valueOf(SECONDS[i]));
        }
        return choices;
    }

    @Override
    protected int getCheckedIndex() {
        // Reads the in-memory AppConfig value, not AppPrefs, so the check reflects the current
        // session.
        int current = autoSlide ? AppConfig.autoSlideTime : AppConfig.slidePlayTime;
        for (int i = 0; i < SECONDS.length; i++) {
            if (SECONDS[i] == current) {
                return i;
            }
        }
        // A stored value not in SECONDS, such as 4, leaves no row checked.
        return -1;
    }

    @Override
    protected void onChoice(int index, String title) {
        int seconds = SECONDS[index];
        if (autoSlide) {
            // The field is set alongside the preference, so code that reads AppConfig sees the
            // change without reloading prefs.
            AppConfig.autoSlideTime = seconds;
            AppPrefs.getInstance().setAutoSlideTime(seconds);
        } else {
            AppConfig.slidePlayTime = seconds;
            AppPrefs.getInstance().setSlideTime(seconds);
        }
        // The listener gets the bare number, e.g. "8", not the formatted row title.
        listener.onTimeSelected(String.valueOf(seconds));
    }
}
