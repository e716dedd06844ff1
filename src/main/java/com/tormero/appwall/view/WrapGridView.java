/*
 * GridView that measures at its full content height instead of a bounded one. It can then expand
 * to show every row inside a scrolling parent, rather than scrolling on its own.
 */
package com.tormero.appwall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class WrapGridView extends GridView {

    public WrapGridView(Context context) {
        super(context);
    }

    public WrapGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Let the grid grow to the height of all its rows
        int measureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The height spec is replaced with a very large upper bound. Shifting by 2 keeps the size
        // within the spec's size bits, since the top two bits hold the mode.
        super.onMeasure(widthMeasureSpec, measureSpec);
    }
}
