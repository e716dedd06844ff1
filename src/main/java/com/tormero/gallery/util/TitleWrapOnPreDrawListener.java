/*
 * One-shot pre-draw listener that removes itself and lets the toolbar title wrap to two lines with
 * uniform auto-sizing. Returning false cancels the current frame's drawing.
 */
package com.tormero.gallery.util;

import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.TextViewCompat;

import com.lb.library.DebugFlags;
import com.lb.library.DensityUtils;

class TitleWrapOnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
  final Toolbar toolbar;

  TitleWrapOnPreDrawListener(Toolbar toolbar) {
    this.toolbar = toolbar;
  }

  @Override
  public boolean onPreDraw() {
    this.toolbar.getViewTreeObserver().removeOnPreDrawListener(this);
    AppCompatTextView titleTextView = ToolbarUtils.getTitleTextView(this.toolbar);
    if (titleTextView != null) {
      titleTextView.setSingleLine(false);
      titleTextView.setMaxLines(2);
      int autoSizeMaxTextSize = TextViewCompat.getAutoSizeMaxTextSize(titleTextView);
      // A non-positive auto-size maximum means none is configured, so the current text size
      // becomes the top of the range.
      if (autoSizeMaxTextSize <= 0) {
        autoSizeMaxTextSize = (int) titleTextView.getTextSize();
      }

      // Auto-sizing spans from the maximum down by one 2 dp step, with half a step as granularity.
      // For a 20 px maximum at density 3, the step is 6, giving 14 to 20 px in 3 px steps.
      int autoSizeStep = DensityUtils.dpToPx(this.toolbar.getContext(), 2.0F);

      try {
        TextViewCompat.setAutoSizeTextTypeWithDefaults(titleTextView, 1);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(titleTextView, autoSizeMaxTextSize - autoSizeStep, autoSizeMaxTextSize, autoSizeStep / 2, 0);
        // Line height is set to the text size as read after auto-sizing has been configured.
        TextViewCompat.setLineHeight(titleTextView, (int) titleTextView.getTextSize());
      } catch (Exception e) {
        DebugFlags.logError("ToolbarUtils", e);
      }
    }

    return false;
  }
}
