/*
 * Binds a ChildHolder to an image view that already sits inside a layout, instead of adding a new
 * one. The view is found by a depth-first search over the children, and a click uses the click
 * action from the anim params.
 */
package com.tormero.appwall.model.switcher;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Holds the first image view of a layout's own children.
 */
public class SingleChildHolder extends ChildHolder {

    public SingleChildHolder(ViewGroup layout, AnimParams params) {
        super(layout, params, findImageView(layout));
    }

    private static ImageView findImageView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ImageView) {
                return (ImageView) child;
            }
            if (child instanceof ViewGroup) {
                ImageView found = findImageView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        // When this returns null, ChildHolder's reset and stop skip the view.
        return null;
    }

    public void release() {
        release(params.getClickAction());
    }
}
