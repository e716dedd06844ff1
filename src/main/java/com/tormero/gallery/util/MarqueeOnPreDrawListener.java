/*
 * One-shot pre-draw listener that removes itself, then makes the toolbar title scroll as a single
 * marquee pass. Returning false cancels the current frame's drawing.
 */
package com.tormero.gallery.util;

import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

class MarqueeOnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
  final Toolbar toolbar;

  MarqueeOnPreDrawListener(Toolbar toolbar) {
    this.toolbar = toolbar;
  }

  @Override
  public boolean onPreDraw() {
    this.toolbar.getViewTreeObserver().removeOnPreDrawListener(this);
    TextView titleTextView = ToolbarUtils.getTitleTextView(this.toolbar);
    if (titleTextView != null) {
      titleTextView.setHorizontallyScrolling(true);
      titleTextView.setMarqueeRepeatLimit(1);
      titleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
      titleTextView.setSelected(true);
    }

    return false;
  }
}
