/*
 * Builds, in code, a vertical centred pair of a 28 dp square icon and a 12 sp label. When declared
 * in XML, the icon and text come from the OperationItemView styleable attributes. While attached
 * to a window the view is registered with the RotationManager singleton. onRotationChanged hides
 * the label whenever the rotation is not a multiple of 180 degrees. The icon and label views are
 * exposed so callers can change them after inflation.
 */
package com.tormero.camera.model.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.lb.library.DensityUtils;
import com.tormero.beautycam.R;
import com.tormero.camera.model.ui.rotate.RotationManager;

/**
 * An icon above a label, as used by the operations of the bottom panels. It turns with the device
 * like the other rotating views.
 */
public class OperationItemView extends LinearLayout {
    private final ImageView mImageView;
    private final TextView mTextView;

    public OperationItemView(Context context) {
        this(context, null);
    }

    public OperationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int size = DensityUtils.dp2px(context, 28f);
        mImageView = new AppCompatImageView(context);
        addView(mImageView, new LayoutParams(size, size));
        mTextView = new AppCompatTextView(context);
        mTextView.setTextSize(12);
        mTextView.setGravity(Gravity.CENTER);
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OperationItemView);
            int icon = a.getResourceId(R.styleable.OperationItemView_oivIcon, 0);
            // A missing icon attribute reads as 0, which is skipped, so the image stays empty
            // instead of being set to resource 0.
            if (icon != 0) mImageView.setImageResource(icon);
            // getString returns null for an absent attribute, which leaves the label empty.
            mTextView.setText(a.getString(R.styleable.OperationItemView_oivText));
            // The TypedArray goes back to the framework after recycle and must not be read again.
            a.recycle();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        RotationManager.getInstance().register(this);
        // Applies the view's present rotation at once, so the label is right without waiting for a
        // later callback.
        onRotationChanged(getRotation());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Undoes the registration made in onAttachedToWindow, so only attached items take part in
        // rotation updates.
        RotationManager.getInstance().unregister(this);
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public TextView getTextView() {
        return mTextView;
    }

    /**
     * The label is hidden while the item stands sideways, so it does not run into its neighbours.
     */
    public void onRotationChanged(float rotation) {
        // The rotation is rounded before the modulo. For example, 0 or -180 give 0 and show the
        // label, while 90, 270 or -90 give a non-zero value and hide it. INVISIBLE keeps the
        // label's space, so the icon does not shift.
        mTextView.setVisibility(Math.round(rotation) % 180 == 0 ? VISIBLE : INVISIBLE);
    }
}
