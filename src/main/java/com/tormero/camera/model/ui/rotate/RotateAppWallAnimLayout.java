/*
 * Animated app-wall layout that joins RotationManager while attached to a window. It therefore
 * turns with the rest of the rotating UI and takes the current angle as soon as it appears.
 */
package com.tormero.camera.model.ui.rotate;

import android.content.Context;
import android.util.AttributeSet;

import com.tormero.appwall.AppWallAnimLayout;

public class RotateAppWallAnimLayout extends AppWallAnimLayout
{

    public RotateAppWallAnimLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        RotationManager.getInstance().register(this);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        RotationManager.getInstance().unregister(this);
    }

}
