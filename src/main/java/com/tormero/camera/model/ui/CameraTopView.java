package com.tormero.camera.model.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tormero.camera.utils.NavigationUtils;

/**
 * Top bar of the camera screen. It lies under the translucent status bar, so its top padding
 * grows by the status bar height.
 */
public class CameraTopView extends ConstraintLayout {

    public CameraTopView(Context context) {
        this(context, null);
    }

    public CameraTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPadding(getPaddingLeft(), getPaddingTop() + NavigationUtils.getStatusBarHeight(context),
                getPaddingRight(), getPaddingBottom());
    }
}
