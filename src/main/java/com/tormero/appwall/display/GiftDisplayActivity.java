/*
 * Full-screen activity that shows one gift, laid out by a helper chosen for the current
 * orientation. openGiftDisplay puts the gift in the intent and parks an optional listener in a
 * static map under a timestamp key sent along as an extra; onCreate reads both back. The listener
 * hears a failed load if the gift is missing, onOpened after the layout is built, and onClosed
 * once from finish or onDestroy, after which its map entry is removed. A change of orientation
 * rebuilds the layout through a new helper. The setContentView override keeps the inflated root
 * view, which the display-cutout check reads after layout.
 */
package com.tormero.appwall.display;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.lb.library.ActivityTracker;
import com.lb.library.DebugFlags;
import com.lb.library.ScreenUtils;
import com.lb.library.ViewBackgroundUtil;
import com.tormero.adv.agent.AdStateListener;
import com.tormero.adv.request.AdConfig;
import com.tormero.appwall.GiftEntity;
import com.tormero.appwall.model.WallReporter;
import com.tormero.appwall.model.display.BaseGiftActivityHelper;

import java.util.HashMap;
import java.util.Map;

public class GiftDisplayActivity extends Activity {
    private static final String KEY_GIFT = "KEY_GIFT";
    private static final String KEY_LISTENER = "KEY_LISTENER";

    private GiftEntity mGiftEntity;
    private String mListenerKey;
    private AdStateListener mOnAdLoadListener;
    private View mContentView;
    private boolean mLandscape;

    /**
     * Succeeds only when the gift parcel is present; the listener can still be null if no key was
     * sent or the static map no longer holds it, as happens in a new process.
     */
    private boolean getGiftData(Intent intent) {
        if (intent != null) {
            mGiftEntity = intent.getParcelableExtra(KEY_GIFT);
            mListenerKey = intent.getStringExtra(KEY_LISTENER);
            if (mListenerKey != null) {
                mOnAdLoadListener = LISTENER_HOLDER.get(mListenerKey);
            }
        }
        return mGiftEntity != null;
    }

    // Listeners handed over to the activity, keyed by the value passed in the intent
    private static final Map<String, AdStateListener> LISTENER_HOLDER = new HashMap<>();

    public static void openGiftDisplay(Context context, GiftEntity giftEntity, AdStateListener listener) {
        Intent intent = new Intent(context, GiftDisplayActivity.class);
        if (giftEntity != null) {
            intent.putExtra(KEY_GIFT, giftEntity);
            if (listener != null) {
                String random = String.valueOf(System.currentTimeMillis());
                LISTENER_HOLDER.put(random, listener);
                intent.putExtra(KEY_LISTENER, random);
            }
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            // The request count grows only when the activity is actually launched.
            AdConfig.incrementRequestCount();
        } else if (listener != null) {
            listener.onLoadResult(false);
        }
    }

    /**
     * Dropping the map entry keeps the static map from holding the listener; nulling the field
     * stops any later callback.
     */
    private void releaseListener() {
        if (mListenerKey != null) {
            LISTENER_HOLDER.remove(mListenerKey);
        }
        mOnAdLoadListener = null;
    }

    @Override
    public void finish() {
        super.finish();

        // finish and onDestroy both end up here, but releaseListener nulls the field, so onClosed
        // fires only once. When onCreate fails, the listener is already released before finish, so
        // only onLoadResult(false) is sent.
        if (mOnAdLoadListener != null) {
            mOnAdLoadListener.onClosed();
            releaseListener();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        boolean landscape = ScreenUtils.isLandscape(newConfig);
        // The layout is rebuilt only when the orientation actually flips, not on other
        // configuration changes.
        if (mLandscape != landscape) {
            mLandscape = landscape;
            if (DebugFlags.enabled) {
                Log.e("testuser", "onConfigurationChanged mLandscape:" + mLandscape);
            }
            // A new helper is built for the new orientation; setContentView replaces mContentView
            // with the new root.
            BaseGiftActivityHelper helper = BaseGiftActivityHelper.create(this, mGiftEntity, mLandscape);
            setContentView(helper.getLayoutId());
            helper.bindView();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features and flags are set before super.onCreate and before any content view, as
        // requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // SHORT_EDGES lets the layout extend into the cutout area on the short screen edges.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
        super.onCreate(savedInstanceState);

        ActivityTracker.getInstance().init(getApplication());

        // Failure path: report, release and finish before any layout exists, so mContentView stays
        // null.
        if (!getGiftData(getIntent())) {
            if (mOnAdLoadListener != null) {
                mOnAdLoadListener.onLoadResult(false);
                releaseListener();
            }
            finish();
            return;
        }

        // Stored so onConfigurationChanged can tell whether the orientation really changed.
        mLandscape = ScreenUtils.isLandscape(getResources().getConfiguration());
        BaseGiftActivityHelper helper = BaseGiftActivityHelper.create(this, mGiftEntity, mLandscape);
        setContentView(helper.getLayoutId());
        helper.bindView();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Stop drawing into the cutout when the top cutout sits near the right edge
            mContentView.post(new Runnable() {
                @Override
                public void run() {
                    WindowInsets windowInsets = mContentView.getRootWindowInsets();
                    // Insets are null while the view is not attached to a window.
                    if (windowInsets != null) {
                        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                        if (displayCutout != null) {
                            Rect startPoint = displayCutout.getBoundingRectTop();
                            // For example, a 1000 px wide view gives an 800 px threshold; a top
                            // cutout whose left edge is at 850 px switches the window back to the
                            // default cutout mode.
                            if (startPoint.left > mContentView.getWidth() * 0.8f) {
                                Window window = getWindow();
                                WindowManager.LayoutParams lp = window.getAttributes();
                                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
                                window.setAttributes(lp);
                            }
                        }
                    }
                }
            });
        }

        // Sent only after the layout is built and bound.
        if (mOnAdLoadListener != null) {
            mOnAdLoadListener.onOpened();
        }

        // Logged only on a fresh start, not when the activity is recreated from saved state.
        if (savedInstanceState == null) {
            WallReporter.logEventWithId(this, 1, 0);
        }
    }

    @Override
    protected void onDestroy() {
        // Covers destruction without finish; does nothing if finish already released the listener.
        if (mOnAdLoadListener != null) {
            mOnAdLoadListener.onClosed();
            releaseListener();
        }
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        View oldView = mContentView;
        // Inflated with no parent, and the root is stored before being installed so later code
        // such as the cutout check can read it.
        super.setContentView(mContentView = getLayoutInflater().inflate(layoutResID, null));
        // The previous root, null on first call, is handed over only after the new one is in
        // place.
        ViewBackgroundUtil.applyBackground(oldView);
    }
}
