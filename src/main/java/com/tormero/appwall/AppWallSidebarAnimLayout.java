/*
 * Shows one sidebar gift in a two-child flipper with no timer: the gift is re-queried with a
 * SidebarSelector on attach, on data and bitmap changes, after a tap, and when incrementOpenCount
 * is called. The two ChildHolders alternate; the first gift is placed in the shown holder, and
 * later ones go to the hidden holder followed by a flip. mGiftEntity remembers the last gift
 * passed on so that a repeated non-null gift is skipped, and each accepted change goes to the
 * optional listener. Listening is registered with AppWallManager from attach to detach.
 */
package com.tormero.appwall;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

import com.lb.library.StringUtils;
import com.tormero.appwall.image.DataChangeListener;
import com.tormero.appwall.model.GiftDataSource;
import com.tormero.appwall.model.finder.selector.SidebarSelector;
import com.tormero.appwall.model.switcher.AnimParams;
import com.tormero.appwall.model.switcher.ChildHolder;
import com.tormero.appwall.util.AppWallDebug;

public class AppWallSidebarAnimLayout extends ViewFlipper implements DataChangeListener, GiftDataSource.DataChangeListener {

    public interface OnSidebarGiftChangedListener {
        void onGiftChanged(GiftEntity entity);
    }

    private final AnimParams mAnimParams;
    private ChildHolder mChildHolder1;
    private ChildHolder mChildHolder2;
    private ChildHolder mTouchHolder;

    private OnSidebarGiftChangedListener mOnGiftChangedListener;

    /**
     * Last entity handed to the holders; null until a gift is shown, and again after a null
     * result.
     */
    private GiftEntity mGiftEntity;

    public AppWallSidebarAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAnimParams = new AnimParams(context, attrs);
        setInAnimation(mAnimParams.getInAnimation());
        setOutAnimation(mAnimParams.getOutAnimation());
        mChildHolder1 = new ChildHolder(this, mAnimParams);
        mChildHolder2 = new ChildHolder(this, mAnimParams);
    }

    public void setOnGiftChangedListener(OnSidebarGiftChangedListener onSidebarGiftChangedListener) {
        mOnGiftChangedListener = onSidebarGiftChangedListener;
    }

    private ChildHolder getCurrentHolder() {
        if (mChildHolder1.getChildId() == getDisplayedChild()) {
            return mChildHolder1;
        } else {
            return mChildHolder2;
        }
    }

    private ChildHolder getNextHolder() {
        if (mChildHolder1.getChildId() != getDisplayedChild()) {
            return mChildHolder1;
        } else {
            return mChildHolder2;
        }
    }

    /**
     * Queries with the selector flag set to true, unlike onDataChanged, and shows the result the
     * same way.
     */
    public void incrementOpenCount() {
        GiftEntity entity = AppWallManager.getInstance().getGiftModel().query(new SidebarSelector(true));
        if (AppWallDebug.isEnabled()) {
            Log.i("AppWallSidebar", "incrementOpenCount GiftEntity:" + entity);
        }
        setGiftEntity(entity);
    }

    private void setGiftEntity(GiftEntity entity) {
        // Only an equal non-null gift returns early; a null result always passes, so it is stored
        // and reported again even when the last one was null too.
        if (entity != null && StringUtils.isEqual(mGiftEntity, entity)) {
            return;
        }
        // With nothing shown yet the current holder is filled in place without a flip; a null
        // result also lands here.
        if (mGiftEntity == null) {
            getCurrentHolder().setEntity(entity);
        } else {
            getNextHolder().setEntity(entity);
            // getNextHolder returns the same holder as on the line above, because the displayed
            // child doesn't change until setDisplayedChild runs.
            setDisplayedChild(getNextHolder().getChildId());
        }
        mGiftEntity = entity;
        if (mOnGiftChangedListener != null) {
            mOnGiftChangedListener.onGiftChanged(mGiftEntity);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Queries first so a gift shows at once, then starts listening.
        onDataChanged();
        AppWallManager.getInstance().addAppWallListener(this);
    }

    @Override
    public void onDataChanged() {
        GiftEntity entity = AppWallManager.getInstance().getGiftModel().query(new SidebarSelector(false));
        if (AppWallDebug.isEnabled()) {
            Log.i("AppWallSidebar", "onDataChanged GiftEntity:" + entity);
        }
        setGiftEntity(entity);
    }

    @Override
    protected void onDetachedFromWindow() {
        AppWallManager.getInstance().removeAppWallListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onGiftBitmapLoaded(GiftEntity entity) {
        onDataChanged();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean switchEnabled = mAnimParams.isSwitchEnabled();
        if (switchEnabled) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                mTouchHolder = getCurrentHolder();
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                if (mTouchHolder != null) {
                    mTouchHolder.release(mAnimParams.getClickAction());
                    onDataChanged();
                }
                mTouchHolder = null;
            } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                mTouchHolder = null;
            }
        }
        return switchEnabled;
    }

    public void setDefault(Drawable defaultDrawable, String tag, String defaultText) {
        mAnimParams.setDefaultDrawable(defaultDrawable);
        mAnimParams.setDefaultTag(tag);
        mAnimParams.setDefaultText(defaultText);
        // Both holders are reset, the hidden one included, so either can show the new defaults.
        mChildHolder1.reset();
        mChildHolder2.reset();
    }
}
