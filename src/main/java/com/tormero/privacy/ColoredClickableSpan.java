/*
 * Clickable text span that paints its text in one fixed color and passes clicks to an optional
 * listener; while no listener is set, clicks do nothing.
 */
package com.tormero.privacy;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ColoredClickableSpan extends ClickableSpan {

    private final int color;
    private View.OnClickListener clickListener;

    public ColoredClickableSpan(int color) {
        this.color = color;
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (clickListener != null) {
            clickListener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The base call applies the link color and underline first, so the fixed color set next
        // replaces only the color.
        super.updateDrawState(ds);
        ds.setColor(color);
    }

}
