/*
 * Holds two parallel arrays of drawable resource ids, read from array resources either in XML or
 * through the setters, plus a current index into them. Each click advances the index cyclically
 * and tells the listener with isClick true. setDrawable changes the index silently, and
 * setDrawableIndex can notify with isClick false. The shadow array is used only with the white
 * theme and only when both arrays have the same length.
 */
package com.tormero.camera.model.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.tormero.beautycam.R;

/**
 * Image button that steps through an array of drawables on each click. With the white theme the
 * shadow drawables are shown, so the icons stay visible over the preview.
 */
public class SwitchImageButton extends AppCompatImageView implements View.OnClickListener {

    public interface OnImageIndexChangedListener {
        void onImageIndexChanged(SwitchImageButton button, int index, boolean isClick);
    }

    /**
     * Empty arrays rather than null, so the length checks work before any array resource has been
     * read.
     */
    private int[] mDrawables = new int[0];
    private int[] mShadowDrawables = new int[0];
    private int mIndex;
    private boolean mWhiteTheme;
    private OnImageIndexChangedListener mListener;

    public SwitchImageButton(Context context) {
        this(context, null);
    }

    public SwitchImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchImageButton);
            // 0 means the attribute is absent; readArray turns it into an empty array.
            int drawables = a.getResourceId(R.styleable.SwitchImageButton_sibDrawables, 0);
            int shadows = a.getResourceId(R.styleable.SwitchImageButton_sibShadowDrawables, 0);
            a.recycle();
            mDrawables = readArray(drawables);
            mShadowDrawables = readArray(shadows);
        }
        // The view listens to its own clicks. An outside setOnClickListener call would replace
        // this cycling, since a View keeps a single click listener.
        setOnClickListener(this);
        updateImage();
    }

    private int[] readArray(int arrayRes) {
        if (arrayRes == 0) return new int[0];
        TypedArray array = getResources().obtainTypedArray(arrayRes);
        int[] ids = new int[array.length()];
        for (int i = 0; i < ids.length; i++) {
            // An entry that is not a resource reference reads as 0.
            ids[i] = array.getResourceId(i, 0);
        }
        array.recycle();
        return ids;
    }

    private void updateImage() {
        // With mismatched lengths the shadow array is ignored, so an index that is valid for
        // mDrawables cannot run past the shadow array.
        int[] drawables = mWhiteTheme && mShadowDrawables.length == mDrawables.length ? mShadowDrawables : mDrawables;
        // An out-of-range index leaves the previous image in place instead of throwing.
        if (mIndex >= 0 && mIndex < drawables.length) {
            setImageResource(drawables[mIndex]);
        }
    }

    public void setOnImageIndexChangedListener(OnImageIndexChangedListener listener) {
        mListener = listener;
    }

    public void setDrawableResArray(int arrayRes) {
        mDrawables = readArray(arrayRes);
        updateImage();
    }

    public void setShadowDrawableResArray(int arrayRes) {
        mShadowDrawables = readArray(arrayRes);
        updateImage();
    }

    public void setWhiteTheme(boolean whiteTheme) {
        mWhiteTheme = whiteTheme;
        updateImage();
    }

    public int getDrawableIndex() {
        return mIndex;
    }

    /**
     * Shows the drawable at index without telling the listener.
     */
    public void setDrawable(int index) {
        // The index is not range-checked. An out-of-range value is stored, and later clicks still
        // wrap from it: with 3 drawables, index 5 becomes (5+1)%3 = 0 on the next click.
        mIndex = index;
        updateImage();
    }

    /**
     * Shows the drawable at index; with notify the listener hears of it as a change not made by a
     * click.
     */
    public void setDrawableIndex(int index, boolean notify) {
        setDrawable(index);
        if (notify && mListener != null) {
            mListener.onImageIndexChanged(this, mIndex, false);
        }
    }

    @Override
    public void onClick(View v) {
        // With no drawables, a click does nothing and the listener is not called; this also avoids
        // a modulo by zero.
        if (mDrawables.length == 0) return;
        // Wraps to 0 after the last drawable: with 3 drawables, index 2 gives (2+1)%3 = 0.
        setDrawable((mIndex + 1) % mDrawables.length);
        if (mListener != null) {
            mListener.onImageIndexChanged(this, mIndex, true);
        }
    }
}
