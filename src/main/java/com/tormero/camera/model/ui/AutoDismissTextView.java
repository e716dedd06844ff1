/*
 * Shows a message for a set time. Each setTextAndShow cancels the pending hide, shows the new text
 * and schedules dismiss after duration milliseconds.
 */
package com.tormero.camera.model.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text that hides itself after the given time.
 */
public class AutoDismissTextView extends AppCompatTextView {
    private final Runnable mDismissTask = this::dismiss;

    public AutoDismissTextView(Context context) {
        this(context, null);
    }

    public AutoDismissTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextAndShow(String text, int duration) {
        // Without this, an earlier message's timer would hide the new text too soon.
        removeCallbacks(mDismissTask);
        setText(text);
        setVisibility(View.VISIBLE);
        postDelayed(mDismissTask, duration);
    }

    public void dismiss() {
        removeCallbacks(mDismissTask);
        setVisibility(View.GONE);
    }

    /**
     * Hides the view only while it shows this text.
     */
    public void dismissByText(String text) {
        // This keeps a hide meant for one message from removing a different message shown since.
        if (getVisibility() == View.VISIBLE && TextUtils.equals(getText(), text)) {
            dismiss();
        }
    }
}
