/*
 * Overlay that draws centring and rotation guides around a bound TemplateView, reading the
 * template's position and state flags on each draw. The coordinates come from the template's
 * getLeft and getTop, which are relative to its parent. The guides therefore line up only if this
 * view's origin coincides with that parent's origin.
 */
package com.tormero.photoeditor.view.template;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;

/**
 * TemplateView的辅助线View，必须bindTemplateView后才可显示辅助线。
 */
public class TemplateGuideLineView extends View {

  private TemplateView templateView;

  /**
   * Initialised to 50 dp but overwritten in onDraw with a quarter of the template's height or
   * width, depending on which guide is being drawn.
   */
  private int lineLength;

  private Paint linePaint;

  /**
   * 平移中心点垂直线。
   */
  private Drawable lineV;

  /**
   * 平移中心点水平线。
   */
  private Drawable lineH;

  public TemplateGuideLineView(Context context) {
    this(context, null);
  }

  public TemplateGuideLineView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TemplateGuideLineView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    lineLength = DensityUtils.dp2px(context, 50);

    linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    linePaint.setColor(androidx.core.content.ContextCompat.getColor(context, AppResources.ColorRes.guideLine));
    linePaint.setStyle(Paint.Style.STROKE);
    linePaint.setStrokeWidth(DensityUtils.dp2px(context, 2));
    linePaint.setPathEffect(new DashPathEffect(new float[]{10.0f, 5.0f}, 0));

    lineV = androidx.core.content.ContextCompat.getDrawable(context, AppResources.DrawableRes.guideLineVertical);
    lineH = androidx.core.content.ContextCompat.getDrawable(context, AppResources.DrawableRes.guideLineHorizontal);
    // A LightingColorFilter with the guide colour as multiplier and no offset tints both drawables
    // toward the guide colour.
    lineV.setColorFilter(new LightingColorFilter(androidx.core.content.ContextCompat.getColor(context, AppResources.ColorRes.guideLine), 0));
    lineH.setColorFilter(new LightingColorFilter(androidx.core.content.ContextCompat.getColor(context, AppResources.ColorRes.guideLine), 0));
  }

  /**
   * This view redraws only when invalidated; binding invalidates once, so the guides reflect the
   * template's state at that moment.
   */
  public void bindTemplateView(TemplateView templateView) {
    this.templateView = templateView;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (templateView == null) {
      return;
    }

    // Despite their names, these are the x and y of the template's centre in parent coordinates.
    float centerOfView = templateView.getLeft() + templateView.getWidth() / 2f;
    float centerOfTouch = templateView.getTop() + templateView.getHeight() / 2f;

    if (templateView.isMove()) {
      // 平移中心线
      if (templateView.isCenterX()) {
        // Example: a 1000 px tall template gets 250 px markers at its top and bottom edges, each
        // 10 px wide around the centre x.
        lineLength = templateView.getHeight() / 4;

        // 居中垂直辅助线
        lineV.setBounds((int)(centerOfView - 5), templateView.getTop(), (int)(centerOfView + 5), templateView.getTop() + lineLength);
        lineV.draw(canvas);

        lineV.setBounds((int)(centerOfView - 5), templateView.getBottom() - lineLength, (int)(centerOfView + 5), templateView.getBottom());
        lineV.draw(canvas);
      }
      if (templateView.isCenterY()) {
        lineLength = templateView.getWidth() / 4;

        // 居中水平辅助线
        lineH.setBounds(templateView.getLeft(), (int)(centerOfTouch - 5), templateView.getLeft() + lineLength, (int)(centerOfTouch + 5));
        lineH.draw(canvas);

        lineH.setBounds(templateView.getRight() - lineLength, (int)(centerOfTouch - 5), templateView.getRight(), (int)(centerOfTouch + 5));
        lineH.draw(canvas);
      }
    }

    // The rotation cross spans the whole template, running from its centre to each of its four
    // edges.
    if (templateView.isZoom() && templateView.isCenterRotate()) {
      // 旋转辅助线
      canvas.drawLine(centerOfView, centerOfTouch, templateView.getLeft(), centerOfTouch, linePaint);
      canvas.drawLine(centerOfView, centerOfTouch, centerOfView, templateView.getTop(), linePaint);
      canvas.drawLine(centerOfView, centerOfTouch, templateView.getRight(), centerOfTouch, linePaint);
      canvas.drawLine(centerOfView, centerOfTouch, centerOfView, templateView.getBottom(), linePaint);
    }
  }

}
