/*
 * Frame whose measured height always follows its offered width times RATIO.
 */
package com.tormero.adv.dialog.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class AdmobNativeLayout extends FrameLayout {

    public static final float RATIO = 0.569F;

    public AdmobNativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        // The height is cut to an int and passed as EXACTLY, so a 200 px width gives (int)113.8 =
        // 113 px.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec((int) (w * RATIO), View.MeasureSpec.EXACTLY));
    }
}
