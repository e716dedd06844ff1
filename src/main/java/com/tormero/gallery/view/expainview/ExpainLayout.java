/*
 * Frame around a child list with a centred count line pinned to its bottom. refreshData,
 * showBottom and setExpainEnabled each update their own state and then call regainView to apply
 * it. The line shows only when both showBottom and expainEnabled are true.
 */
package com.tormero.gallery.view.expainview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tormero.beautycam.R;

/**
 * Holds the timeline list and, at its foot, a line counting the photos and videos shown.
 */
public class ExpainLayout extends FrameLayout {

    private View childView;
    private final TextView bottomView;
    private boolean expainEnabled = true;
    private boolean showBottom;

    public ExpainLayout(Context context) {
        this(context, null);
    }

    public ExpainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        bottomView = new TextView(context);
        bottomView.setGravity(Gravity.CENTER);
        bottomView.setVisibility(View.GONE);
        addView(bottomView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setChildView(View childView) {
        this.childView = childView;
    }

    public void refreshData(int videoCount, int photoCount) {
        // Photos come first in the text even though refreshData takes the video count first; each
        // number is formatted into its string resource.
        bottomView.setText(getContext().getString(R.string.photos_format, String.valueOf(photoCount)) + "  "
                + getContext().getString(R.string.videos_format, String.valueOf(videoCount)));
        regainView();
    }

    public void showBottom(boolean show) {
        this.showBottom = show;
        regainView();
    }

    public void setExpainEnabled(boolean enabled) {
        this.expainEnabled = enabled;
        regainView();
    }

    /** Puts the list and the count line back as the current state says. */
    public void regainView() {
        boolean visible = showBottom && expainEnabled;
        bottomView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (childView != null) {
            // Clears any vertical offset on the view given to setChildView.
            childView.setTranslationY(0);
        }
        // bottomView was added in the constructor, before any later children, so it is raised each
        // time to stay above them.
        bottomView.bringToFront();
    }
}
