/*
 * Image view that paints its drawable inside a rounded rectangle over a white fill and stamps a
 * red "AD" label in the lower-left corner. notifyChanged precomputes what onDraw needs: the inset
 * rectangle, a shader holding the drawable rendered at view size, and the label's path. It runs on
 * every size or drawable change, so onDraw only paints cached state with one shared Paint.
 */
package com.tormero.appwall;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.lb.library.DensityUtils;

public class GiftCornerImageView extends AppCompatImageView {

  private static final String AD = "AD";
  /**
   * Corner radius in pixels, 12 when no XML attribute sets it.
   */
  private int mCornerRadius;
  private RectF mRoundRect;
  private Paint mPaint;
  private Shader mShader;
  private Path mAdPath;
  private RectF mAdRect;

  public GiftCornerImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    if (attrs != null) {
      TypedArray typedArray = context.obtainStyledAttributes(attrs,
          com.tormero.adv.AdResources.Styleable.GiftCornerImageView);
      mCornerRadius = typedArray
          .getDimensionPixelSize(
              com.tormero.adv.AdResources.Styleable.GiftCornerImageView_cornerRadius,
              12);
      typedArray.recycle();
    } else {
      mCornerRadius = 12;
    }
    mRoundRect = new RectF();
    mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mPaint.setStyle(Style.FILL);
    mPaint.setTextAlign(Align.CENTER);

    mAdPath = new Path();
    mAdRect = new RectF();
  }

  /**
   * Renders the drawable stretched to width by height into a new bitmap; this also changes the
   * drawable's own bounds.
   */
  private Bitmap getBitmap(Drawable drawable, int width, int height) {
    Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    drawable.setBounds(0, 0, width, height);
    drawable.draw(canvas);
    return bitmap;
  }

  private void notifyChanged() {
    int width = getWidth();
    int height = getHeight();
    // Before layout the size is 0 and Bitmap.createBitmap rejects a zero size, so the work waits
    // for onSizeChanged.
    if (width <= 0 || height <= 0) {
      return;
    }
    mRoundRect.set(0, 0, width, height);
    // A 2-pixel inset on each side keeps the anti-aliased rounded edge inside the view.
    mRoundRect.inset(2, 2);

    Drawable drawable = getDrawable();
    if (drawable != null) {
      Bitmap bitmap = getBitmap(drawable, width, height);
      mShader = new BitmapShader(bitmap, TileMode.CLAMP, TileMode.CLAMP);
    } else {
      mShader = null;
    }

    // The label is a quarter of the view width tall, its text one pixel smaller, and it is as wide
    // as the radius plus 2 plus the text width. Example: width 200 gives a 50-pixel label with
    // text size 49, spanning height-50 to height, then shifted 2 right and 2 up.
    float bgSize = getWidth() * .25f;
    float radius = mCornerRadius;

    mPaint.setTextSize(bgSize - 1);
    float adWidth = radius + 2 + mPaint.measureText(AD);

    mAdRect.set(0, height - bgSize, adWidth, height);
    mAdRect.offset(2, -2);
    // Radius pairs in the order top-left, top-right, bottom-right, bottom-left, so only the
    // top-right and bottom-left corners are rounded.
    float[] path = new float[]{
        0, 0, radius, radius,
        0, 0, radius, radius
    };
    mAdPath.reset();
    mAdPath.addRoundRect(mAdRect, path, Direction.CW);
    mAdPath.close();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // The white pass comes first so transparent parts of the image show white; the shader is
    // cleared because the Paint is shared between passes.
    mPaint.setShader(null);
    mPaint.setColor(Color.WHITE);
    canvas.drawRoundRect(mRoundRect, mCornerRadius, mCornerRadius,
        mPaint);
    mPaint.setShader(mShader);
    canvas.drawRoundRect(mRoundRect, mCornerRadius, mCornerRadius,
        mPaint);

    /* draw ad */
    mPaint.setShader(null);
    // The label is a solid fill, which is why the shader was cleared just above.
    mPaint.setColor(0xfff8301d);
    canvas.drawPath(mAdPath, mPaint);
    mPaint.setColor(Color.WHITE);
    // The text is centered horizontally through the Paint's CENTER alignment, at a baseline
    // DensityUtils computes from the label's vertical center.
    canvas.drawText(AD, mAdRect.centerX(),
        DensityUtils.getTextBaseline(mPaint, mAdRect.centerY()),
        mPaint);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    notifyChanged();
  }

  @Override
  public void setImageDrawable(@Nullable Drawable drawable) {
    super.setImageDrawable(drawable);
    notifyChanged();
  }
}
