/*
 * Wraps the AppCompat seek bar so callers register a listener typed to this class.
 * setOnSeekBarChangeListener adapts that listener to the platform one, forwarding each of the
 * three callbacks with this view as the argument.
 */
package com.tormero.gallery.module.video.play.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * The player's seek bar; its listener gets this class rather than the platform one.
 */
public class SeekBar extends AppCompatSeekBar {

    public interface SeekBarChangeListener {
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }

    public SeekBar(Context context) {
        this(context, null);
    }

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekBarChangeListener(final SeekBarChangeListener listener) {
        // A null listener clears the platform listener instead of wrapping null, which would throw
        // on the first callback.
        super.setOnSeekBarChangeListener(listener == null ? null : new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
                // SeekBar.this is the same object as the platform argument, so listeners get this
                // type without a cast.
                listener.onProgressChanged(SeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
                listener.onStartTrackingTouch(SeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
                listener.onStopTrackingTouch(SeekBar.this);
            }
        });
    }
}
