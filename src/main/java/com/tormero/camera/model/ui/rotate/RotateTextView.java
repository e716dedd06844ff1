/*
 * Text view that registers with RotationManager on attach and unregisters on detach, so while it
 * is shown it follows the shared UI rotation.
 */
package com.tormero.camera.model.ui.rotate;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class RotateTextView extends AppCompatTextView
{

    public RotateTextView(Context context)
    {
        super(context);
    }

    public RotateTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RotateTextView(Context context, AttributeSet attrs, int defStyleAttr)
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

        // Removal on detach keeps the manager from rotating this view after it has left the
        // window.
        RotationManager.getInstance().unregister(this);
    }

}
