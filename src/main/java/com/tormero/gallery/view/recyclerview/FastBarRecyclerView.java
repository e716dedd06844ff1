package com.tormero.gallery.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView with a fast-scroll bar switch. The bar uses the platform scrollbar, which the
 * user does not hold as a thumb, so isThumbPress reports false.
 */
public class FastBarRecyclerView extends RecyclerView {

    public FastBarRecyclerView(Context context) {
        this(context, null);
    }

    public FastBarRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFastScrollVisibility(boolean visible) {
        setVerticalScrollBarEnabled(visible);
    }

    public boolean isThumbPress() {
        return false;
    }
}
