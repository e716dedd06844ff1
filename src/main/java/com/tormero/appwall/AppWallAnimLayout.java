/*
 * Rotates gift entries through a two-child flipper: one ChildHolder shows the current gift while
 * the other is filled off screen and flipped in, using the in and out animations from AnimParams.
 * Each path that picks a gift (data or bitmap change, reset, or the timed switch task) queries the
 * gift model with the one shared CarouselSelector and passes a changed result to setGiftEntity.
 * Window visibility, view visibility, attachment, screen state and the switch flag are kept in
 * fields, and onViewStateChanged turns them into a start or stop of the CarouselScheduler after
 * each change. Detaching unregisters both listeners and stops the scheduler before calling super.
 */
package com.tormero.appwall;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import com.lb.library.StringUtils;
import com.lb.library.ViewBackgroundUtil;
import com.tormero.appwall.image.DataChangeListener;
import com.tormero.appwall.model.GiftDataSource;
import com.tormero.appwall.model.loader.GiftNotifier;
import com.tormero.appwall.model.loader.GiftSettings;
import com.tormero.appwall.model.finder.selector.CarouselSelector;
import com.tormero.appwall.model.switcher.AnimParams;
import com.tormero.appwall.model.switcher.CarouselScheduler;
import com.tormero.appwall.model.switcher.ChildHolder;
import com.tormero.appwall.util.AppWallDebug;

public class AppWallAnimLayout extends ViewFlipper implements DataChangeListener, GiftDataSource.DataChangeListener {

  public interface OnGiftChangedListener {
    void onGiftChanged(GiftEntity list);
  }

  private final AnimParams mAnimParams;
  private ChildHolder mChildHolder1;
  private ChildHolder mChildHolder2;
  /**
   * Holder that was displayed when the current press began, kept so the release acts on that gift
   * even if the flipper switched during the press.
   */
  private ChildHolder mTouchHolder;

  /**
   * Each of these flags is refreshed by its own view callback and read only in onViewStateChanged;
   * the screen flag starts true in the constructor.
   */
  private boolean mWindowVisible;
  private boolean mAttachedWindow;

  private boolean mScreenOn;

  private final CarouselSelector mGiftForCarouselFinder;
  private final CarouselScheduler mScheduledTask;

  private OnGiftChangedListener mOnGiftChangedListener;

  public AppWallAnimLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    mAnimParams = new AnimParams(context, attrs);
    setInAnimation(mAnimParams.getInAnimation());
    setOutAnimation(mAnimParams.getOutAnimation());
    mChildHolder1 = new ChildHolder(this, mAnimParams);
    mChildHolder2 = new ChildHolder(this, mAnimParams);
    mScreenOn = true;
    mGiftForCarouselFinder = new CarouselSelector(mAnimParams.getCarouselType(), mAnimParams.getCarouselFilter());
    // mSwitchTask is already assigned here even though it is declared further down, because field
    // initializers run after super() and before the rest of the constructor body.
    mScheduledTask = new CarouselScheduler(mSwitchTask, GiftSettings.getShowCount("carousel"));
  }

  public void setOnGiftChangedListener(OnGiftChangedListener onGiftChangedListener) {
    mOnGiftChangedListener = onGiftChangedListener;
  }

  /**
   * The two holders alternate: the one whose child id equals the displayed child index is current,
   * and if holder 1 isn't displayed, holder 2 is taken as current.
   */
  private ChildHolder getCurrentHolder() {
    if (mChildHolder1.getChildId() == getDisplayedChild()) {
      return mChildHolder1;
    } else {
      return mChildHolder2;
    }
  }

  /**
   * The exact inverse of getCurrentHolder, so the two methods always return different holders.
   */
  private ChildHolder getNextHolder() {
    if (mChildHolder1.getChildId() != getDisplayedChild()) {
      return mChildHolder1;
    } else {
      return mChildHolder2;
    }
  }

  /**
   * The scheduler runs only while all six conditions hold: window visible, view VISIBLE, attached,
   * screen on, a gift already selected and switching enabled; any false one stops it. The
   * scheduler is final and assigned last in the constructor, so it is null only before then, and a
   * non-null scheduler means the selector and params are set too.
   */
  private void onViewStateChanged() {
    if (mScheduledTask != null) {
      if (mWindowVisible && getVisibility() == VISIBLE
          && mAttachedWindow && mScreenOn && mGiftForCarouselFinder.getLastSelected() != null
          && mAnimParams.isSwitchEnabled()) {
        mScheduledTask.start();
      } else {
        mScheduledTask.stop();
      }
    }
  }

  /**
   * An empty current holder is filled in place with no flip; otherwise the new gift goes into the
   * hidden holder and setDisplayedChild flips to it, running the in and out animations. An equal
   * entity skips both, but the hide, scheduler and listener steps below still run, so the listener
   * hears about every call.
   */
  private void setGiftEntity(GiftEntity entity) {
    ChildHolder currentHolder = getCurrentHolder();
    GiftEntity currentEntity = currentHolder.getEntity();
    if (!StringUtils.isEqual(entity, currentEntity)) {
      if (currentEntity == null) {
        currentHolder.setEntity(entity);
      } else {
        ChildHolder nextHolder = getNextHolder();
        nextHolder.setEntity(entity);
        setDisplayedChild(nextHolder.getChildId());
      }
    }

    // With hide-when-empty set, a null entity is passed to setGone as true.
    if (mAnimParams.isHideWhenEmpty()) {
      ViewBackgroundUtil.setGone(this, entity == null);
    }

    onViewStateChanged();

    if (mOnGiftChangedListener != null) {
      mOnGiftChangedListener.onGiftChanged(entity);
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    mAttachedWindow = true;
    // Queries directly once attached instead of waiting for a notification, since the listeners
    // are registered only below.
    onDataChanged();
    // The hide rule is applied again here because onDataChanged reaches setGiftEntity only when
    // the query result changed.
    if (mAnimParams.isHideWhenEmpty()) {
      ViewBackgroundUtil.setGone(this, mGiftForCarouselFinder.getLastSelected() == null);
    }
    GiftNotifier sender = AppWallManager.getInstance().getGiftModel().getNotifier();
    sender.addDataListener(this);
    sender.addBitmapListener(this);
  }

  @Override
  public void onDataChanged() {
    mGiftForCarouselFinder.setResetPending(false);
    CarouselSelector.CarouselResult result = AppWallManager.getInstance().getGiftModel().query(mGiftForCarouselFinder);
    if (AppWallDebug.isEnabled()) {
      Log.e("AppWallAnimLayout", "onDataChanged:" + result.isChanged());
    }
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
  public void onGiftBitmapLoaded(GiftEntity entity) {
    onDataChanged();
  }

  @Override
  public void onScreenStateChanged(int screenState) {
    super.onScreenStateChanged(screenState);
    // Any screen state other than SCREEN_STATE_ON counts as off.
    mScreenOn = screenState == SCREEN_STATE_ON;
    onViewStateChanged();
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
        }
        mTouchHolder = null;
      } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
        // A cancelled press clears the captured holder without releasing it, so no click action
        // runs.
        mTouchHolder = null;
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

  /**
   * Clears the selector's last selection before querying, then handles the result as onDataChanged
   * does, without touching the reset-pending flag.
   */
  public void reset() {
    mGiftForCarouselFinder.clearLast();
    CarouselSelector.CarouselResult result = AppWallManager.getInstance().getGiftModel().query(mGiftForCarouselFinder);
    if (AppWallDebug.isEnabled()) {
      Log.e("AppWallAnimLayout", "reset:" + result.isChanged());
    }
    if (result.isChanged()) {
      if (mScheduledTask != null) {
        mScheduledTask.reset();
      }
      setGiftEntity(result.getEntity());
    } else {
      onViewStateChanged();
    }
  }

  public void setDefault(Drawable defaultDrawable, String tag, String defaultText) {
    mAnimParams.setDefaultDrawable(defaultDrawable);
    mAnimParams.setDefaultTag(tag);
    mAnimParams.setDefaultText(defaultText);
    mChildHolder1.reset();
    mChildHolder2.reset();
  }

  public void setGiftAppType(String appType) {
    mAnimParams.setGiftAppType(appType);
  }

  /**
   * Timed switch run by the scheduler: sets the reset-pending flag, then shows a changed result
   * without resetting the scheduler, unlike onDataChanged. It does nothing while switching is
   * disabled.
   */
  private final Runnable mSwitchTask = new Runnable() {
    @Override
    public void run() {
      if (mAnimParams.isSwitchEnabled()) {
        mGiftForCarouselFinder.setResetPending(true);
        CarouselSelector.CarouselResult result = AppWallManager.getInstance().getGiftModel().query(mGiftForCarouselFinder);
        if (AppWallDebug.isEnabled()) {
          Log.i("AppWallAnimLayout", "switch:" + result.isChanged());
        }
        if (result.isChanged()) {
          setGiftEntity(result.getEntity());
        } else {
          onViewStateChanged();
        }
      }
    }
  };

  /**
   * Enabling re-queries through onDataChanged, whose branches both end in onViewStateChanged and
   * so can restart the scheduler; disabling stops the scheduler first, since isSwitchEnabled now
   * fails, then stops the current holder.
   */
  public void setSwitchEnabled(boolean switchEnabled) {
    mAnimParams.setSwitchEnabled(switchEnabled);
    if (switchEnabled) {
      onDataChanged();
    } else {
      onViewStateChanged();
      getCurrentHolder().stop();
    }
  }

}
