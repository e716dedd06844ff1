/*
 * Custom view that draws an image with a square badge at its top-right corner holding the gift
 * count, and opens the gift wall when tapped. Drawables, sizes, text and text size come from XML
 * attributes read in the constructor. While attached, it listens for AppWallManager data changes
 * and rewrites the badge text from getGiftCount; detaching unregisters it. onDraw lays out the
 * image before the badge because the badge position is derived from imageRect.
 */
package com.tormero.appwall;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.tormero.appwall.model.GiftDataSource;

public class AppWallView extends View implements View.OnClickListener,
        GiftDataSource.DataChangeListener {

  private Drawable imageDrawable;
  private Drawable textDrawable;
  private String text;
  private TextPaint mPaint;
  private Rect imageRect;
  private Rect textBgRect;
  private Rect textRect;
  private Rect parentRect;
  /**
   * Added on each side of the text when sizing the badge.
   */
  private int textPadding;
  /**
   * Side length in pixels for the image; 0 means the drawable's intrinsic size is used.
   */
  private int imageLength;
  /**
   * How far the badge sits inside the image's top-right corner, in pixels.
   */
  private int textMargin;

  public AppWallView(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray a =
        context.obtainStyledAttributes(attrs, com.tormero.adv.AdResources.Styleable.AppWallView);
    imageDrawable =
        a.getDrawable(com.tormero.adv.AdResources.Styleable.AppWallView_imageDrawable);
    textDrawable =
        a.getDrawable(com.tormero.adv.AdResources.Styleable.AppWallView_textDrawable);
    // The fallback of 13 is taken as pixels, since getDimensionPixelSize returns the default
    // unchanged when the attribute is absent.
    int textSize = a.getDimensionPixelSize(
        com.tormero.adv.AdResources.Styleable.AppWallView_textSize, 13);
    textPadding = a.getDimensionPixelSize(
        com.tormero.adv.AdResources.Styleable.AppWallView_textPadding, 0);
    imageLength = a
        .getDimensionPixelSize(com.tormero.adv.AdResources.Styleable.AppWallView_imageLength, 0);
    textMargin = a
        .getDimensionPixelSize(com.tormero.adv.AdResources.Styleable.AppWallView_textMargin, 0);
    text = a.getString(com.tormero.adv.AdResources.Styleable.AppWallView_text);

    // A TypedArray is a shared resource and must be recycled once its values are read.
    a.recycle();

    mPaint = new TextPaint();
    mPaint.setColor(Color.WHITE);
    mPaint.setTextSize(textSize);
    textBgRect = new Rect();
    imageRect = new Rect();
    textRect = new Rect();
    parentRect = new Rect();

    setOnClickListener(this);
  }

  /**
   * Shrinks rect so it is no larger than parent, then centers it inside parent, changing rect in
   * place. Example: a 40x40 rect in (0,0,100,60) becomes (30,10,70,50). Integer division pushes an
   * odd leftover pixel to the right and bottom.
   */
  private void center(Rect rect, Rect parent) {
    int parentWidth = parent.right - parent.left;
    int parentHeight = parent.bottom - parent.top;
    int rectWidth = rect.right - rect.left;
    int rectHeight = rect.bottom - rect.top;
    rectWidth = Math.min(parentWidth, rectWidth);
    rectHeight = Math.min(parentHeight, rectHeight);
    int left = (parentWidth - rectWidth) / 2;
    left += parent.left;
    int top = (parentHeight - rectHeight) / 2;
    top += parent.top;
    int right = left + rectWidth;
    int bottom = top + rectHeight;
    rect.set(left, top, right, bottom);
  }

  /**
   * Sizes the image to an imageLength square, or to the drawable's intrinsic size when imageLength
   * is 0, and centers it in the view. imageRect is kept for drawableText. imageDrawable must not
   * be null.
   */
  private void drawableImage(Canvas canvas) {
    parentRect.set(0, 0, getWidth(), getHeight());
    int width = imageLength == 0 ? imageDrawable.getIntrinsicWidth()
        : imageLength;
    int height = imageLength == 0 ? imageDrawable.getIntrinsicHeight()
        : imageLength;
    imageRect.set(0, 0, width, height);
    center(imageRect, parentRect);
    imageDrawable.setBounds(imageRect);
    imageDrawable.draw(canvas);
  }

  /**
   * Builds a square badge whose side is the larger of the text's width and height plus textPadding
   * on each side, set textMargin inside the image's top-right corner. Example: text bounds 10x14,
   * padding 3, margin 2 and imageRect (30,10,70,50) give side 20 and badge (48,12,68,32).
   */
  private void drawableText(Canvas canvas) {
    mPaint.getTextBounds(text, 0, text.length(), textRect);
    int width = Math.abs(textRect.right - textRect.left);
    int height = Math.abs(textRect.bottom - textRect.top);
    width = Math.max(width, height);
    width += 2 * textPadding;
    int left = imageRect.right - width;
    left = left - textMargin;
    int right = imageRect.right - textMargin;
    int top = imageRect.top + textMargin;
    int bottom = imageRect.top + width + textMargin;
    textBgRect.set(left, top, right, bottom);
    // The text bounds are centered inside the badge, and drawText then uses their left edge as the
    // start and their bottom as the baseline.
    center(textRect, textBgRect);
    textDrawable.setBounds(textBgRect);
    textDrawable.draw(canvas);

    canvas.drawText(text, textRect.left, textRect.bottom,
        mPaint);
  }

  @Override
  protected void onAttachedToWindow() {
    // Refreshing before registering shows the current count at once and sets a non-null text
    // before the first draw, which getTextBounds needs.
    onDataChanged();
    AppWallManager.getInstance().addAppWallListener(this);
    super.onAttachedToWindow();
  }

  @Override
  public void onClick(View view) {
    AppWallManager.getInstance().openGiftWall(getContext());
  }

  @Override
  public void onDataChanged() {
    setAppNum(AppWallManager.getInstance().getGiftCount());
  }

  @Override
  protected void onDetachedFromWindow() {
    // Unregistering stops the singleton manager from keeping and updating a view that has left the
    // screen.
    AppWallManager.getInstance().removeAppWallListener(this);

    super.onDetachedFromWindow();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    drawableImage(canvas);
    drawableText(canvas);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The wanted size is the image's intrinsic size plus half the badge's intrinsic size. It only
    // caps an AT_MOST limit; EXACTLY and UNSPECIFIED keep the spec's size. Example: image 48x48,
    // badge 20x20 and AT_MOST 100 give 58x58.
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);
    int textBgWidth = textDrawable.getIntrinsicWidth() / 2;
    int textBgHeight = textDrawable.getIntrinsicHeight() / 2;
    int widthSize = imageDrawable.getIntrinsicWidth() + textBgWidth;
    int heightSize = imageDrawable.getIntrinsicHeight() + textBgHeight;
    width = widthMode == MeasureSpec.AT_MOST ? Math.min(width, widthSize)
        : width;
    height = heightMode == MeasureSpec.AT_MOST ? Math.min(height, heightSize)
        : height;
    setMeasuredDimension(width, height);
  }

  public void setAppNum(int num) {
    setText(String.valueOf(num));
  }

  public void setAppNum(String num) {
    // null becomes an empty string because drawableText calls text.length() and would throw on
    // null.
    num = num == null ? "" : num;
    setText(num);
  }

  /**
   * @param id 图片资源id
   */
  public void setImageResource(int id) {
    // Replaces the image and asks for a redraw only, not a new measure; postInvalidate may be
    // called off the UI thread.
    imageDrawable = getResources().getDrawable(
        id);

    postInvalidate();
  }

  public void setText(String text) {
    this.text = text;
    postInvalidate();
  }

  /**
   * @param id badge背景图片资源id
   */
  public void setTextBackgroundResource(int id) {
    // Replaces the badge background and asks for a redraw; the measured size is left as it is.
    textDrawable = getResources().getDrawable(id);
    postInvalidate();
  }

}
