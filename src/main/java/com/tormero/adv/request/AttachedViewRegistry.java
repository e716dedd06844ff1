/*
 * Shared static list of views, where attach skips any view already present.
 */
package com.tormero.adv.request;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class AttachedViewRegistry {
    public static final List<View> attachedViews = new ArrayList<>();

    public static void attach(View view) {
        if (!attachedViews.contains(view)) {
            attachedViews.add(view);
        }
    }

    public static void detach(View view) {
        // Removes one occurrence; a view not in the list is ignored.
        attachedViews.remove(view);
    }
}
