/*
 * Draws a bitmap scaled to fit and centered inside the view's padded area, with an optional
 * ad-flag drawable over its leading top corner. The constructor reads the flag drawable and its
 * square size from XML attributes. The image's bounds and the flag's position are computed by
 * calculateDrawableRect, which both onSizeChanged and setImageBitmap call, so the bitmap can be
 * set before or after the first layout. onDraw only paints the precomputed rectangles, image first
 * and then the flag on top of it.
 */
package com.tormero.appwall.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

import com.lb.library.ScaleUtils;
import com.lb.library.ViewBackgroundUtil;
import com.tormero.adv.AdResources;

public class GiftPosterView extends View {

    /**
     * Padded content area in view coordinates. It stays empty until the first onSizeChanged.
     */
    private final RectF mViewRect = new RectF();
    /**
     * Integer bounds of the fitted bitmap, used directly as the drawable's bounds in onDraw.
     */
    private final Rect mDrawableRect = new Rect();
    /**
     * Square flag bounds whose size is fixed in the constructor; later code only moves it with
     * offsetTo. Without attributes it stays an empty rectangle.
     */
    private final Rect mAdRect = new Rect();

    private Drawable mBitmapDrawable;
    private Drawable mAdFlagDrawable;

    public GiftPosterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray typedArray =
                    context.obtainStyledAttributes(attrs, AdResources.Styleable.GiftPosterView);
            // Falls back to 80 pixels when the layout gives no size.
            int adSize =
                    typedArray.getDimensionPixelSize(
                            AdResources.Styleable.AdSize,
                            80
                    );
            int adFlag = typedArray.getResourceId(AdResources.Styleable.AdFlag, 0);
            typedArray.recycle();
            // A resource id of 0 means no flag was set, so mAdFlagDrawable stays null and onDraw
            // skips it.
            if (adFlag != 0) {
                mAdFlagDrawable = AppCompatResources.getDrawable(context, adFlag);
            }
            mAdRect.set(0, 0, adSize, adSize);
        }
    }

    private void calculateDrawableRect() {
        // Nothing to place yet. The other trigger, onSizeChanged or setImageBitmap, calls this
        // again once both the bitmap and the size exist.
        if (mBitmapDrawable == null || mViewRect.isEmpty()) {
            return;
        }
        RectF rectF = ScaleUtils.getFitRect(mBitmapDrawable.getIntrinsicWidth(),
                mBitmapDrawable.getIntrinsicHeight(),
                mViewRect,
                ScaleUtils.ScaleType.FIT_CENTER);
        // The float edges are truncated toward zero, so the drawn image can be up to a pixel
        // smaller than the fitted rectangle.
        mDrawableRect.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
        // The ad flag sits in the leading top corner of the image
        if (ViewBackgroundUtil.isRtl(this)) {
            // In right-to-left layouts the flag's right edge meets the image's right edge, e.g.
            // image right 300 and flag width 80 give a flag left of 220.
            mAdRect.offsetTo(mDrawableRect.right - mAdRect.width(), mDrawableRect.top);
        } else {
            mAdRect.offsetTo(mDrawableRect.left, mDrawableRect.top);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmapDrawable != null) {
            // Bounds are set on every draw, so a new drawable from setImageBitmap picks up the
            // current rectangle.
            mBitmapDrawable.setBounds(mDrawableRect);
            mBitmapDrawable.draw(canvas);
        }
        if (mAdFlagDrawable != null) {
            mAdFlagDrawable.setBounds(mAdRect);
            mAdFlagDrawable.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The rectangle excludes padding on all sides, e.g. width 400 with 16 px padding on each
        // side gives a horizontal range of 16 to 384.
        mViewRect.set(
                getPaddingLeft(),
                getPaddingTop(),
                width - getPaddingRight(),
                height - getPaddingBottom());
        calculateDrawableRect();
    }

    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            // A null bitmap only drops the drawable. The rectangles keep their old values, and
            // onDraw skips the image.
            mBitmapDrawable = null;
        } else {
            mBitmapDrawable = new BitmapDrawable(getResources(), bitmap);
            calculateDrawableRect();
        }
        invalidate();
    }
}
