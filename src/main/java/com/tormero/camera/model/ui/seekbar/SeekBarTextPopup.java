/*
 * Shows a seek bar's current value as text in a separate translucent panel window laid over the
 * screen, so the number can be drawn outside the seek bar's own bounds. showValue lazily builds
 * the text view and window parameters, adds the view to the WindowManager only when it is not
 * already attached, places it from the seek bar's on-screen position, then updates the text on
 * every call. dismiss detaches the view. Text size, color and vertical offset are held here and
 * copied onto the view only when it is created or attached, so set them before the first
 * showValue.
 */
package com.tormero.camera.model.ui.seekbar;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lb.library.DebugFlags;

public class SeekBarTextPopup
{
    private final BeautySeekBar seekBar;
    /**
     * Created on the first showValue and kept across dismiss calls, so later shows reuse the same
     * view.
     */
    private BeautySeekBarTextView textView;
    private final WindowManager windowManager;
    /**
     * Built once and cached, so it keeps the seek bar's window token from the moment of that first
     * build for every later attach.
     */
    private WindowManager.LayoutParams layoutParams;
    private float offsetY;
    private float textSize;
    private int textColor;

    public SeekBarTextPopup(BeautySeekBar seekBar)
    {
        this.seekBar = seekBar;
        windowManager = (WindowManager) seekBar.getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Whatever flags come in, the result has not-focusable, not-touchable, ignore-cheek-presses
     * and layout-no-limits set, and watch-outside-touch and alt-focusable-IM cleared, so touches
     * pass through to the windows behind and the popup never takes focus.
     */
    private int buildWindowFlags(int flags)
    {
        // clear touch/focus related flags, then make the popup non-focusable and non-touchable
        return flags & ~(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
    }

    private WindowManager.LayoutParams createLayoutParams()
    {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.gravity = Gravity.TOP | Gravity.START;
        // Full-screen size with top-start gravity puts the window's origin at the screen corner,
        // which is why the text view gets absolute screen offsets instead of being placed by these
        // params.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = buildWindowFlags(params.flags);
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        // A panel window needs its parent's token, and the seek bar's token is null until it is
        // attached to a window; in that case addView in showValue throws and the failure is only
        // logged.
        params.token = seekBar.getWindowToken();
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;

        return params;
    }

    private BeautySeekBarTextView createTextView()
    {
        BeautySeekBarTextView textView = new BeautySeekBarTextView(seekBar.getContext());
        // Color and size are copied only here, so setter calls made after creation do not reach
        // the existing view.
        textView.setTextColor(textColor);
        textView.setTextSize(textSize);
        return textView;
    }

    public void dismiss()
    {
        // getParent is non-null only while the view is attached through addView, so a second
        // dismiss, or one before any show, does nothing.
        if (this.textView != null && this.textView.getParent() != null)
        {
            try
            {
                windowManager.removeView(textView);
            } catch (Exception e)
            {
                DebugFlags.log(getClass().getSimpleName(), e);
            }
        }
    }

    public void setTextSize(float textSize)
    {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor)
    {
        this.textColor = textColor;
    }

    public void showValue(int value, float alpha)
    {
        if (this.textView == null)
        {
            textView = createTextView();
        }

        // Attaching happens only on the first show after creation or after a dismiss. Repeated
        // calls while shown only change the text and alpha, so the position stays where it was
        // first computed.
        if (this.textView.getParent() == null)
        {
            if (this.layoutParams == null)
            {
                this.layoutParams = createLayoutParams();
            }

            try
            {
                int[] location = new int[2];
                this.seekBar.getLocationOnScreen(location);
                this.textView.setTextOffsetX(location[0]);
                // Example: seek bar top at screen y 1200, offsetY 80 and top padding 10 give 1200
                // - 80 + 10 = 1130.
                this.textView.setTextOffsetY(location[1] - offsetY +
                        this.seekBar.getPaddingTop());
                this.windowManager.addView(this.textView, layoutParams);
            } catch (Exception e)
            {
                // Failures are logged and swallowed, and the text below is still set on the
                // unattached view.
                DebugFlags.log(this.getClass().getSimpleName(), e);
            }
        }

        String valueText = String.valueOf(value);
        this.textView.setText(valueText, alpha);
    }

    public void setOffsetY(float offsetY)
    {
        this.offsetY = offsetY;
    }
}
