package com.tormero.gallery.module.video.play.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A level bar without a thumb (brightness, volume): a horizontal progress bar.
 */
public class SeekBarNoThumb extends ProgressBar {

    public SeekBarNoThumb(Context context) {
        this(context, null);
    }

    public SeekBarNoThumb(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
