/*
 * Shows a gift-count badge kept in step with AppWallManager and opens the gift wall when tapped.
 * The view registers as a data listener on attach and unregisters on detach, and each notification
 * re-reads the count from the manager. A scale animation plays when the window turns visible while
 * the view itself is visible, or whenever shake is called.
 */
package com.tormero.gallery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormero.appwall.AppWallManager;
import com.tormero.appwall.model.GiftDataSource;
import com.tormero.beautycam.R;

public class AppWallView extends RelativeLayout implements View.OnClickListener, GiftDataSource.DataChangeListener {

    private final View mNumLayout;
    private final TextView mAppNum;
    private final Animation mAnimation;

    public AppWallView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.layout_main_gift, this);
        mNumLayout = findViewById(R.id.main_gift_count_layout);
        mAppNum = (TextView) findViewById(R.id.main_gift_count);

        setOnClickListener(this);

        mAnimation = AnimationUtils.loadAnimation(context, R.anim.appwall_ainm_scale);
    }

    @Override
    protected void onAttachedToWindow() {
        // Outside edit mode, the badge is refreshed before the listener is added, so it shows the
        // current count at once.
        if (!isInEditMode()) {
            onDataChanged();
            AppWallManager.getInstance().addAppWallListener(this);
            super.onAttachedToWindow();
        }
    }

    @Override
    public void onClick(View v) {
        AppWallManager.getInstance().openGiftWall(getContext());
    }

    @Override
    public void onDataChanged() {
        if (!isInEditMode()) {
            // A count of zero hides the whole badge. Otherwise the badge is shown with the count
            // as its text.
            if (AppWallManager.getInstance().getGiftCount() == 0) {
                mNumLayout.setVisibility(GONE);
            } else {
                mNumLayout.setVisibility(VISIBLE);
                mAppNum.setText(String.valueOf(AppWallManager.getInstance().getGiftCount()));
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        AppWallManager.getInstance().removeAppWallListener(this);
        super.onDetachedFromWindow();
    }

    /**
     * Holds the last window visibility seen. Starting at GONE makes the first VISIBLE report play
     * the animation.
     */
    private int mVisiblityState = GONE;

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only a change of visibility counts, so repeated VISIBLE reports do not restart the
        // animation.
        if (mVisiblityState != visibility) {
            mVisiblityState = visibility;
            if (visibility == VISIBLE) {
                if (getVisibility() == VISIBLE) {
                    startAnimation(mAnimation);
                }
            }
        }
    }

    public void shake() {
        startAnimation(mAnimation);
    }
}
