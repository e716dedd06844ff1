/*
 * Base for bottom panels built as a strength seek bar above subclass content. createRootView
 * inflates the shared layout, wires the bar, the spacer and an optional compare button, and puts
 * the view from createExpendedView into the expanded frame. Subclasses drive the bar through the
 * protected setters and setSeekBarVisible. Showing the bar waits for a posted layout pass that
 * sizes the spacer from the camera preview, while hiding happens at once. The visibility flag is
 * the state that detach, theme changes and the posted task all consult.
 */
package com.tormero.camera.activity.camera.bottom;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lb.library.ViewBackgroundUtil;
import com.lb.library.DebugFlags;
import com.tormero.beautycam.R;
import com.tormero.camera.activity.ActivityFuCamera;
import com.tormero.camera.activity.base.BaseActivity;
import com.tormero.camera.model.style.PanelStyle;
import com.tormero.camera.model.ui.CameraSurfaceView;
import com.tormero.camera.model.ui.TakenButton;
import com.tormero.camera.model.ui.TouchStateImageView;
import com.tormero.camera.model.ui.seekbar.BeautySeekBar;
import com.tormero.camera.utils.FuDataPreferences;
import com.tormero.face.camera.PreviewRenderer;

public abstract class SeekBarBottomOverlay extends BaseBottomOverlay
        implements TouchStateImageView.OnTouchStateChangedListener, BeautySeekBar.OnSeekBarChangeListener {
    /**
     * Log tag, used only when DebugFlags.DEBUG is on.
     */
    public static final String TAG = "DiscreteSeekBar";

    private View mSeekBarLayout;
    private BeautySeekBar mSeekBar;
    private FrameLayout mExpendedView;
    private View mSpaceView;

    /**
     * Whether a subclass last asked to show the bar; the posted layout task rechecks it because it
     * may change before the task runs.
     */
    private boolean mSeekBarVisible;
    protected abstract View createExpendedView();

    public SeekBarBottomOverlay(BaseActivity activity, BottomOverlayManager manager,
                                TakenButton takeButton) {
        super(activity, manager, takeButton);
    }

    /**
     * Declared final so subclasses keep the base size.
     */
    @Override
    protected final int getHeight() {
        return super.getHeight();
    }

    @Override
    protected final int getWidth() {
        return super.getWidth();
    }

    @Override
    protected final View createRootView() {
        LinearLayout layout = (LinearLayout) mActivity.getLayoutInflater()
                .inflate(R.layout.layout_base_seekbar_control, null);

        mSeekBarLayout = layout.findViewById(R.id.fu_seek_bar_layout);
        mSeekBar = (BeautySeekBar) layout.findViewById(R.id.fu_seek_bar);
        mSeekBar.setOnSeekBarChangeListener(this);

        mSpaceView = layout.findViewById(R.id.fu_seek_bar_space);

        TouchStateImageView compareView = (TouchStateImageView) layout.findViewById(R.id.fu_compare);
        // The compare button appears only on the beauty panel when mDataForPage is 0, and pressing
        // it drives onTouchStateChanged.
        if (mDataForPage == 0 && getOverlayType() == BottomOverlayManager.OVERLAY_TYPE_BEAUTY) {
            compareView.setVisibility(View.VISIBLE);
            compareView.setOnTouchStateChangedListener(this);
        } else {
            compareView.setVisibility(View.GONE);
        }

        mExpendedView = (FrameLayout) layout.findViewById(R.id.expended_view);
        View subView = createExpendedView();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mExpendedView.addView(subView, params);
        return layout;
    }

    @Override
    public void detachFromWindow() {
        // Hiding the bar first clears the flag, so a layout task still queued from an earlier show
        // does nothing.
        setSeekBarVisible(false);
        super.detachFromWindow();
    }

    @Override
    public void explainTag(PanelStyle style, Object tag, View view) {
        if ("expandedBackground".equals(tag)) {
            ViewBackgroundUtil.setBackground(view, style.getScrimDrawable(getOverlayType()));
        }
    }

    @Override
    public FrameLayout getExpendedView() {
        return mExpendedView;
    }

    @Override
    public void onProgressChanged(BeautySeekBar seekBar, int value, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(BeautySeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(BeautySeekBar seekBar) {

    }

    /**
     * While the compare button is held, effects on the camera renderer are turned off, and they
     * come back on release; hosts other than ActivityFuCamera are ignored.
     */
    @Override
    public void onTouchStateChanged(boolean down) {
        if (mActivity instanceof ActivityFuCamera) {
            PreviewRenderer faceRenderer = ((ActivityFuCamera) mActivity).getCameraRenderer();
            if (faceRenderer != null) {
                faceRenderer.setEffectEnabled(!down);
            }
        }
    }

    /**
     * Sets the spacer height at once; no animation runs here.
     */
    private void animToPosition(int height) {
        ViewGroup.LayoutParams params = mSpaceView.getLayoutParams();
        params.height = height;
        mSpaceView.setLayoutParams(params);
    }

    protected void resetSeekBarLayoutPosition() {
        if (mRootView == null) {
            return;
        }
        // Posting waits for layout so the preview and the expanded view report real heights.
        mRootView.post(() -> {
            if (!mSeekBarVisible) {
                return;
            }
            int posY = 0;
            if (mActivity instanceof ActivityFuCamera) {
                int which = FuDataPreferences.getInstance().getInt("resize", 0);
                if (DebugFlags.DEBUG) {
                    Log.e(TAG, "resetSeekBarLayoutPosition resizeIndex: " + which);
                }

                // Only resize indexes 1 and 2 on the camera screen get a computed spacer; every
                // other case uses 0.
                if (which == 2 || which == 1) {
                    CameraSurfaceView cameraSurfaceView = ((ActivityFuCamera) mActivity).getCameraSurfaceView();

                    if (cameraSurfaceView == null) {
                        if (DebugFlags.DEBUG) {
                            Log.e(TAG, "resetSeekBarLayoutPosition : other");
                        }
                        animToPosition(posY);
                        ViewBackgroundUtil.setHidden(mSeekBarLayout, !mSeekBarVisible);
                        return;
                    }
                    if (DebugFlags.DEBUG) {
                        Log.e(TAG, "resetSeekBarLayoutPosition : 1:1");
                    }
                    if (DebugFlags.DEBUG) {
                        Log.e(TAG, "CameraSurfaceView l:" + cameraSurfaceView.getLeft() + " t:" +
                                cameraSurfaceView.getTop() + " r:" + cameraSurfaceView.getRight() + " b:" + cameraSurfaceView.getBottom());
                    }

                    View parent = (View) cameraSurfaceView.getParent();
                    // This is the space left under the preview after the expanded view. For
                    // example, parent 2000 px, preview bottom 1500 px and expanded view 300 px
                    // give a 200 px spacer, while a 600 px expanded view gives -100, which falls
                    // back to 0.
                    int needHeight = parent.getHeight() - cameraSurfaceView.getBottom()
                            - mExpendedView.getHeight();
                    if (needHeight < 0) {
                        animToPosition(posY);
                        ViewBackgroundUtil.setHidden(mSeekBarLayout, !mSeekBarVisible);
                        return;
                    }
                    posY = needHeight;
                    animToPosition(posY);
                    // mSeekBarVisible is true on every path that reaches here, so this shows the
                    // bar.
                    ViewBackgroundUtil.setHidden(mSeekBarLayout, !mSeekBarVisible);
                    return;
                }
            }
            if (DebugFlags.DEBUG) {
                Log.e(TAG, "resetSeekBarLayoutPosition : other");
            }
            animToPosition(posY);
            ViewBackgroundUtil.setHidden(mSeekBarLayout, !mSeekBarVisible);
        });
    }

    protected void setSeekBarPresetValue(float value) {
        mSeekBar.setPresetValueF(value);
    }

    protected void setSeekBarProgress(float value) {
        mSeekBar.setProgressF(value);
    }

    protected void setSeekBarRange(int min, int max) {
        mSeekBar.setMinAndMax(min, max);
    }

    /**
     * The flag is recorded before acting so the posted task and setTheme see the latest request.
     */
    protected void setSeekBarVisible(boolean show) {
        mSeekBarVisible = show;
        if (show) {
            resetSeekBarLayoutPosition();
        } else {
            ViewBackgroundUtil.setHidden(mSeekBarLayout, true);
        }
    }

    @Override
    public void setTheme(PanelStyle theme) {
        super.setTheme(theme);

        // A visible bar is placed again after the theme is applied; a hidden one stays hidden.
        if (mSeekBarVisible) {
            resetSeekBarLayoutPosition();
        }
    }
}
