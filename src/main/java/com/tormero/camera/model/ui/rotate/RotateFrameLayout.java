/*
 * Frame layout that registers with RotationManager on attach and unregisters on detach, so while
 * it is on screen it follows the shared UI rotation.
 */
package com.tormero.camera.model.ui.rotate;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RotateFrameLayout extends FrameLayout
{

    public RotateFrameLayout(Context context)
    {
        super(context);
    }

    public RotateFrameLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RotateFrameLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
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

        // Unregistering on detach stops the manager from holding or rotating this layout once it
        // has left the window.
        RotationManager.getInstance().unregister(this);
    }

}
