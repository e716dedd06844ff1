/*
 * Forwards every onVisibilityChanged callback to one optional listener with only the new
 * visibility value. The changed view is dropped, so the listener cannot tell whether this view or
 * an ancestor changed.
 */
package com.tormero.photoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class VisibleFrameLayout extends FrameLayout {

     /**
      * At most one listener; each set call replaces it, and null turns forwarding off.
      */
     private VisibilityChangedListener visibilityChangedListener;

    public VisibleFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if(visibilityChangedListener!=null){
            visibilityChangedListener.onVisibilityChanged(visibility);
        }
    }

    public void setVisibilityChangedListener(VisibilityChangedListener visibilityChangedListener) {
        this.visibilityChangedListener = visibilityChangedListener;
    }

    public interface VisibilityChangedListener{
         void onVisibilityChanged(int newVisibility);
    }
}
