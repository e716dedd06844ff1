package com.tormero.camera.model.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A row of children of which one is selected; a click on another child selects it, unless the
 * listener intercepts it, and tells the listener.
 */
public class SingleSelectGroup extends LinearLayout {

    public interface OnSingleSelectListener {
        /**
         * Returns true to keep the current selection.
         */
        boolean onInterceptSelected(ViewGroup viewGroup, View view, int index);

        void onSingleSelected(ViewGroup viewGroup, View view, int newIndex);
    }

    private OnSingleSelectListener mListener;
    private int mSelectIndex = -1;

    public SingleSelectGroup(Context context) {
        this(context, null);
    }

    public SingleSelectGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnClickListener(v -> {
            int index = indexOfChild(v);
            if (index != mSelectIndex
                    && (mListener == null || !mListener.onInterceptSelected(this, v, index))) {
                setSelectIndex(index);
                if (mListener != null) mListener.onSingleSelected(this, v, index);
            }
        });
        child.setSelected(indexOfChild(child) == mSelectIndex);
    }

    public void setOnSingleSelectListener(OnSingleSelectListener listener) {
        mListener = listener;
    }

    /**
     * Selects the child at index without telling the listener.
     */
    public void setSelectIndex(int index) {
        mSelectIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }
}
