/*
 * Shows one gift at a time through a single SingleChildHolder and swaps it on data change, bitmap
 * load or a timed switch. The holder is only created in onFinishInflate, so every holder use
 * checks for null until then. Window visibility, attachment and screen state are kept in fields,
 * and onViewStateChanged starts or stops the CarouselScheduler whenever any of them, the view's
 * visibility or the shown entity changes. Queries go through one shared CarouselSelector whose
 * reset-pending flag data-change queries clear and the switch task sets.
 */
package com.tormero.appwall;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.tormero.appwall.image.DataChangeListener;
import com.tormero.appwall.model.GiftDataSource;
import com.tormero.appwall.model.loader.GiftNotifier;
import com.tormero.appwall.model.loader.GiftSettings;
import com.tormero.appwall.model.finder.selector.CarouselSelector;
import com.tormero.appwall.model.switcher.AnimParams;
import com.tormero.appwall.model.switcher.CarouselScheduler;
import com.tormero.appwall.model.switcher.SingleChildHolder;

public class AppWallLayout extends RelativeLayout implements DataChangeListener, GiftDataSource.DataChangeListener {

    private boolean mWindowVisible;
    private boolean mAttachedWindow;

    private boolean mScreenOn = true;

    private final CarouselScheduler mScheduledTask;

    private AnimParams mAnimParams;
    private SingleChildHolder mChildHolder;
    private final CarouselSelector mGiftForCarouselFinder;

    public AppWallLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAnimParams = new AnimParams(context, attrs);
        // mSwitchTask is already assigned here because field initializers run after super() and
        // before this body.
        mScheduledTask = new CarouselScheduler(mSwitchTask, GiftSettings.getShowCount("carousel"));
        mGiftForCarouselFinder = new CarouselSelector(mAnimParams.getCarouselType(), mAnimParams.getCarouselFilter());
    }

    /**
     * Runs the scheduler only when the window and view are visible, the view is attached, the
     * screen is on, the holder exists and holds an entity, and switching is enabled; otherwise
     * stops it.
     */
    private void onViewStateChanged() {
        if (mScheduledTask != null) {
            if (mWindowVisible && getVisibility() == VISIBLE
                    && mAttachedWindow && mScreenOn && mChildHolder != null
                    && mChildHolder.getEntity() != null && mAnimParams.isSwitchEnabled()) {
                mScheduledTask.start();
            } else {
                mScheduledTask.stop();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttachedWindow = true;
        onDataChanged();
        GiftNotifier sender = AppWallManager.getInstance().getGiftModel().getNotifier();
        sender.addDataListener(this);
        sender.addBitmapListener(this);
        onViewStateChanged();
    }

    @Override
    public void onDataChanged() {
        mGiftForCarouselFinder.setResetPending(false);
        CarouselSelector.CarouselResult result = AppWallManager.getInstance().getGiftModel().query(mGiftForCarouselFinder);
        if (result.isChanged()) {
            if (mScheduledTask != null) {
                mScheduledTask.reset();
            }
            setGiftEntity(result.getEntity());
        } else {
            onViewStateChanged();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        GiftNotifier sender = AppWallManager.getInstance().getGiftModel().getNotifier();
        sender.removeDataListener(this);
        sender.removeBitmapListener(this);
        // Clearing the attached flag before onViewStateChanged is what makes that call stop the
        // scheduler.
        mAttachedWindow = false;
        onViewStateChanged();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Created here, once the XML children exist; the query right after runs before attach, so
        // onViewStateChanged keeps the scheduler stopped.
        mChildHolder = new SingleChildHolder(this, mAnimParams);
        onDataChanged();
    }

    @Override
    public void onGiftBitmapLoaded(GiftEntity entity) {
        onDataChanged();
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        mScreenOn = screenState == SCREEN_STATE_ON;
        onViewStateChanged();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean switchEnabled = mAnimParams.isSwitchEnabled();
        if (switchEnabled) {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                if (mChildHolder != null) {
                    mChildHolder.release();
                }
            }
        }
        return switchEnabled;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        onViewStateChanged();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        mWindowVisible = visibility == View.VISIBLE;
        onViewStateChanged();
    }

    public void setDefault(Drawable defaultDrawable, String tag, String defaultText) {
        mAnimParams.setDefaultDrawable(defaultDrawable);
        mAnimParams.setDefaultTag(tag);
        mAnimParams.setDefaultText(defaultText);
        if (mChildHolder != null) {
            mChildHolder.reset();
        }
    }

    /**
     * Sets a gift directly, bypassing the selector; a null entity makes onViewStateChanged stop
     * the scheduler.
     */
    public void setGiftEntity(GiftEntity entity) {
        if (mChildHolder != null) {
            mChildHolder.setEntity(entity);
        }
        onViewStateChanged();
    }

    /**
     * Disabling only stores the flag; the scheduler keeps its state until the next
     * onViewStateChanged call, and meanwhile the switch task sees the flag and does nothing.
     */
    public void setSwitchEnabled(boolean switchEnabled) {
        mAnimParams.setSwitchEnabled(switchEnabled);
        if (switchEnabled) {
            onDataChanged();
        }
    }

    /**
     * Sets the reset-pending flag and shows a changed result without resetting the scheduler; an
     * unchanged result leaves the scheduler as it is.
     */
    private final Runnable mSwitchTask = new Runnable() {

        @Override
        public void run() {
            if (mAnimParams.isSwitchEnabled()) {
                mGiftForCarouselFinder.setResetPending(true);
                CarouselSelector.CarouselResult result = AppWallManager.getInstance().getGiftModel().query(mGiftForCarouselFinder);
                if (result.isChanged()) {
                    setGiftEntity(result.getEntity());
                }
            }
        }

    };

}
