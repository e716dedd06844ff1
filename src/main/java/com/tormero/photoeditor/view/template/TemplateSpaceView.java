/*
 * Frame layout that uniformly shrinks a bound parent view whenever its own height falls below that
 * parent's default height. bindView must run before a size change for any scaling to happen.
 */
package com.tormero.photoeditor.view.template;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 保证显示范围达不到的地方能显示出来。
 */
public class TemplateSpaceView extends FrameLayout {

  private FrameLayout templateParentView;

  private int defaultParentWidth;

  private int defaultParentHeight;

  public TemplateSpaceView(Context context) {
    super(context);
  }

  public TemplateSpaceView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TemplateSpaceView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void bindView(FrameLayout templateParentView, int defaultParentWidth, int defaultParentHeight) {
    this.templateParentView = templateParentView;
    this.defaultParentWidth = defaultParentWidth;
    this.defaultParentHeight = defaultParentHeight;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    if (templateParentView == null) {
      return;
    }

    // Scales by height only but applies it to both axes, so proportions hold. Example: a default
    // height of 2000 and a new h of 1500 give 0.75, while any h of 2000 or more resets the scale
    // to 1. Width is never considered, and zero defaults skip scaling entirely.
    if (w != oldw || h != oldh) {
      if (defaultParentWidth != 0 && defaultParentHeight != 0) {
        float scaleY = 1f;
        if (defaultParentHeight > h) {
          scaleY = h / (float)defaultParentHeight;
        }

        templateParentView.setScaleX(scaleY);
        templateParentView.setScaleY(scaleY);
      }
    }
  }

}
