package com.tormero.photoeditor.view.recycler;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The photo grid of the photo picker: an EmptyRecyclerView; fast scrolling is set on it in XML.
 */
public class FastScrollRecyclerView extends EmptyRecyclerView {

    public FastScrollRecyclerView(Context context) {
        super(context);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
