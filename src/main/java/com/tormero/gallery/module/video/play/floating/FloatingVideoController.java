/*
 * Runs a video window that floats over other apps and can be dragged or resized, plus a
 * full-screen tips window shown while it is being touched. FloatingViewGestureDetector sends touch
 * callbacks here, and they change the shared layoutParams, which are pushed to WindowManager after
 * each change. lastX and lastY keep the last dragged position so the configuration receiver can
 * place the window again after a rotation. Dropping the window at the bottom edge sets atBottom,
 * which turns the tips red and, on release, clears the player state. show() attaches the view and
 * registers the screen-off and configuration receivers, and release() unregisters them and removes
 * the view.
 */
package com.tormero.gallery.module.video.play.floating;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.math.MathUtils;

import com.lb.library.ActivityTracker;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;
import com.tormero.beautycam.R;
import com.tormero.gallery.module.video.play.PlaybackManager;
import com.tormero.gallery.module.video.play.player.SurfaceDisplay;

public class FloatingVideoController implements FloatingViewGestureDetector.OnFloatingTouchListener{
    
    private final WindowManager windowManager;
    private final int screenWidth;
    private final int minWidth;
    private final WindowManager.LayoutParams layoutParams;
    private int lastX;
    private int lastY;
    private VideoFloatingView floatingView;
    private final Context context;
    private final WindowManager tipsWindowManager;
    private final WindowManager.LayoutParams tipsLayoutParams;
    private FrameLayout container;
    private TextView tipsText;
    private boolean atBottom = false;
    private ConfigChangeReceiver configReceiver;
    private ScreenOffReceiver screenOffReceiver;

    {
        // Both window managers and all inflation use the application context, so the windows do
        // not depend on any single activity being alive.
        context = ActivityTracker.getInstance().getApplication();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.screenOrientation= ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        //悬浮窗默认显示以左上角为起始坐标
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        // The limits use the screen's short side, so the same size range holds in portrait and
        // landscape.
        screenWidth = ScreenUtils.getShortSide(context);
        minWidth = (int) (screenWidth*0.5f);
        lastX = DensityUtils.dp2px(context, 6f);
        lastY = DensityUtils.dp2px(context, 60f);
        layoutParams.x = DensityUtils.dp2px(context, 6f);
        layoutParams.y = DensityUtils.dp2px(context, 60f);
        // Starts at 60% of the short side with a 16:9 height; on a 1080px short side that gives
        // 648x364, with a minimum width of 540.
        layoutParams.width = (int) (screenWidth * 0.6f);
        layoutParams.height = calculateHeight(layoutParams.width);
        tipsWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        tipsLayoutParams = new WindowManager.LayoutParams();
        tipsLayoutParams.screenOrientation= ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        tipsLayoutParams.format = PixelFormat.RGBA_8888;
        tipsLayoutParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        // On API 17 and up the tips window takes the real display size, including system bars,
        // plus 64dp in landscape or 24dp in portrait, so it can reach past the visible area; older
        // versions fall back to the ScreenUtils size.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1&&tipsWindowManager!=null) {
            Display display = tipsWindowManager.getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            tipsLayoutParams.width = point.x;
            if(ScreenUtils.isLandscapeContext(context)) {
                tipsLayoutParams.height =  point.y+DensityUtils.dp2px(context,64f);
            }else {
                tipsLayoutParams.height =  point.y+DensityUtils.dp2px(context,24f);
            }

        } else {
            tipsLayoutParams.width = ScreenUtils.getScreenWidth(context);
            tipsLayoutParams.height = ScreenUtils.getScreenHeight(context);
        }

        // TYPE_PHONE is used below Android O and TYPE_APPLICATION_OVERLAY from O on, because apps
        // may only use the latter for overlays there. Both windows get the same type.
        int type = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_PHONE : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        layoutParams.type = type;
        tipsLayoutParams.type = type;
    }

    private int calculateHeight(int width) {
        // Integer division truncates, so 648 gives 5832 / 16 = 364.
        return width * 9 / 16;
    }

    /**
     * The view and its gesture detector are made only once and then reused. Later calls just
     * attach the view again if it is detached.
     */
    private void addFloatingView() {
        if (floatingView == null) {
            floatingView = new VideoFloatingView(context);
            floatingView.setGestureDetector(new FloatingViewGestureDetector(this));
        }
        if(floatingView.getParent()==null) {
            // The player is handed a display with a null surface before the window is added.
            PlaybackManager.getInstance().setPlayerState(SurfaceDisplay.ofSurface((Surface) null));
            try {
                // Any failure from addView is swallowed and the view stays detached; show() finds
                // this through getParent().
                windowManager.addView(floatingView, layoutParams);
                // Each attach puts the window back at 6dp, 60dp and copies that into lastX and
                // lastY, so a later rotation swap starts from the reset position and not from an
                // old drag.
                layoutParams.x = DensityUtils.dp2px(context, 6f);
                layoutParams.y = DensityUtils.dp2px(context, 60f);
                lastX=layoutParams.x;
                lastY=layoutParams.y;
                windowManager.updateViewLayout(floatingView,layoutParams);
            } catch (Exception e) {
            }
        }
    }

    private void inflateTipsView() {
        // The tips layout is inflated once, and the same container is added and removed on each
        // touch.
        if (container == null) {
            container = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.layout_bottom_tips_window, null);
            tipsText = container.findViewById(R.id.tv_main_show_window1);
        }
    }

    private void releaseFloatingView() {
        try {
            if(configReceiver!=null){
                context.unregisterReceiver(configReceiver);
            }
            if(screenOffReceiver!=null){
                context.unregisterReceiver(screenOffReceiver);
            }
        } catch (Exception e) {

        }
        // Both references are cleared even if unregistering threw, so the next show() registers
        // new receivers.
        configReceiver = null;
        screenOffReceiver = null;
        if (floatingView.getParent() != null) {
            try {
                windowManager.removeView(floatingView);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onTouchDown() {
        // Every touch-down tries to add the tips window. If it is already attached, the exception
        // is caught inside showTipsWindow.
        showTipsWindow();
    }

    @Override
    public void onClick(View v) {
        // A tap on the float_move resize handle does nothing. A tap anywhere else shows or hides
        // the controls.
        if (v.getId() != R.id.float_move) {
            floatingView.toggleControlContainer();
        }
    }

    @Override
    public void onMove(View v, int oldX, int oldY) {
        // The resize handle adds the horizontal delta to the width, clamps it to
        // minWidth..screenWidth and keeps 16:9. For example, 648 + 500 clamps to 1080, giving a
        // height of 607. If clamping leaves the width unchanged, it returns early and skips the
        // layout update.
        if (v.getId() == R.id.float_move) {
            int width = MathUtils.clamp(layoutParams.width + oldX, minWidth, screenWidth);
            if (layoutParams.width == width) {
                return;
            }
            layoutParams.width = width;
            layoutParams.height = calculateHeight(width);
        } else {
            // Dragging moves by the deltas and is then clamped to the left, top and right edges.
            // The bottom edge is not clamped; reaching it only sets atBottom.
            layoutParams.x += oldX;
            layoutParams.y += oldY;
            if (layoutParams.x <= 0) {
                layoutParams.x = 0;
            }
            if (layoutParams.x + layoutParams.width >= ScreenUtils.getScreenWidth(context)) {
                layoutParams.x = ScreenUtils.getScreenWidth(context) - layoutParams.width;
            }
            if (layoutParams.y <= 0) {
                layoutParams.y = 0;
            }
            // With a screen height of 2340, y = 2000 and a height of 364, the sum is 2364 ≥ 2340,
            // so the window counts as at the bottom.
            if (layoutParams.y + layoutParams.height >= ScreenUtils.getScreenHeight(context)) {
                atBottom = true;
            } else {
                atBottom = false;
            }
            if (atBottom && container != null) {
                tipsText.setBackgroundResource(R.drawable.shape_float_gradient_red);
            } else {
                tipsText.setBackgroundResource(R.drawable.shape_float_gradient);
            }
            // Only drags update lastX and lastY; resizes leave them as they were.
            lastX = layoutParams.x;
            lastY = layoutParams.y;
        }
        windowManager.updateViewLayout(floatingView, layoutParams);
    }

    @Override
    public void onTouchUp() {
        // The tips window is hidden on every release. A release at the bottom also swaps in an
        // empty default display and clears the player state.
        hideTipsWindow();
        if (atBottom) {
            hideTipsWindow();
            PlaybackManager.getInstance().setPlayerState(SurfaceDisplay.ofEmptyDefault());
            PlaybackManager.getInstance().clearPlayerState();
        }
    }

    /**
     * Resets the bottom state and the tips colour left from an earlier drag. Receivers are
     * registered once while the window is attached.
     */
    public void show() {
        atBottom = false;
        addFloatingView();
        if (tipsText != null) {
            tipsText.setBackgroundResource(R.drawable.shape_float_gradient);
        }
        // If attaching failed, no receivers are registered.
        if (floatingView.getParent() == null) {
            return;
        }
        IntentFilter configFilter = new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED);
        // Each receiver is registered only while its reference is null, so calling show() again
        // does not register it twice.
        if (configReceiver == null) {
            configReceiver = new ConfigChangeReceiver();
            context.registerReceiver(configReceiver, configFilter);
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        if (screenOffReceiver == null) {
            screenOffReceiver = new ScreenOffReceiver();
            context.registerReceiver(screenOffReceiver,filter);
        }
    }

    public void release() {
        releaseFloatingView();
    }

    public void showTipsWindow() {
        inflateTipsView();
        try {
            // The size is worked out again after adding, because the orientation may differ from
            // when the fields were first set. If addView throws, the resize is skipped.
            tipsWindowManager.addView(container, tipsLayoutParams);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Display display = tipsWindowManager.getDefaultDisplay();
                Point point = new Point();
                display.getRealSize(point);
                tipsLayoutParams.width = point.x;
                if(ScreenUtils.isLandscapeContext(context)) {
                    tipsLayoutParams.height = point.y+DensityUtils.dp2px(context,64f);
                }else {
                    tipsLayoutParams.height = point.y+DensityUtils.dp2px(context,24f);
                }

            } else {
                tipsLayoutParams.width = ScreenUtils.getScreenWidth(context);
                tipsLayoutParams.height = ScreenUtils.getScreenHeight(context);
            }
            tipsWindowManager.updateViewLayout(container, tipsLayoutParams);
        } catch (Exception e) {
        }
    }

    public void hideTipsWindow() {
        try {
            // Removing a container that is not attached throws, and the exception is absorbed
            // here, so this can be called whether or not the tips window is showing.
            tipsWindowManager.removeView(container);
        } catch (Exception e) {
        }
    }


    /**
     * It is static and touches no controller state; on screen-off it checks the player state on a
     * new thread and stops playback when the type is 2.
     */
    static class ScreenOffReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent==null) return;
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                new Thread() {
                    @Override
                    public void run() {
                        if (PlaybackManager.getInstance().getPlayerState().getType() == 2) {
                            PlaybackManager.getInstance().stopPlayback();
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * It is an inner class because it rewrites the controller's layoutParams and floating view.
     */
    class ConfigChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action != null) {
                if (action.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                    if (windowManager != null) {
                            // Swap the last position for the rotated screen
                            layoutParams.x= lastY;
                            layoutParams.y = lastX;
                            // Only the left, right and top edges are clamped. For example, lastX
                            // 18 and lastY 180 become x 180 and y 18.
                            if (layoutParams.x <= 0) {
                                layoutParams.x = 0;
                            }
                            if (layoutParams.x + layoutParams.width >= ScreenUtils.getScreenWidth(FloatingVideoController.this.context)) {
                                layoutParams.x = ScreenUtils.getScreenWidth(FloatingVideoController.this.context) - layoutParams.width;
                            }
                            if (layoutParams.y <= 0) {
                                layoutParams.y = 0;
                            }
                            windowManager.updateViewLayout(floatingView,layoutParams);
                    }
                }
            }
        }
    }


}
