/*
 * Owns a fixed set of bottom panels, built once in the constructor, and shows them one at a time
 * inside a single container while keeping a back stack of what was shown. Every show path ends in
 * showOverlay, which detaches the current top, pushes the new one and attaches it, while
 * handleBackPressed and popToRoot pop entries and reattach the one below. Callers look a panel up
 * by its type constant to hand it data first. Theme, string and lifecycle calls are broadcast to
 * all panels whether or not they are attached.
 */
package com.tormero.camera.activity.camera.bottom;

import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.lb.library.StringUtils;
import com.tormero.camera.activity.FUEditActivity;
import com.tormero.camera.activity.base.BaseActivity;
import com.tormero.camera.activity.camera.overlay.WatermarkBottomOverlay;
import com.tormero.camera.activity.camera.capture.BaseCapture;
import com.tormero.camera.model.style.PanelStyle;
import com.tormero.camera.model.style.StyleFactory;
import com.tormero.camera.model.ui.TakenButton;
import com.tormero.camera.utils.FuDataPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class BottomOverlayManager {
    public static final int OVERLAY_TYPE_MAIN = 0;
    public static final int OVERLAY_TYPE_BEAUTY = 1;
    public static final int OVERLAY_TYPE_STICKER = 2;
    public static final int OVERLAY_TYPE_FILTER = 3;
    public static final int OVERLAY_TYPE_COUNT_DOWN = 4;
    public static final int OVERLAY_TYPE_RECORDING = 5;
    public static final int OVERLAY_TYPE_SAVE = 6;
    public static final int OVERLAY_TYPE_EDIT = 7;
    public static final int OVERLAY_TYPE_CONTINUOUS_SHOOT = 9;
    public static final int OVERLAY_TYPE_TOUCH = 10;

    private final FrameLayout container;
    /**
     * Back stack of shown overlays; only the top one is attached, and the ones below stay listed
     * so back can return to them.
     */
    private final Stack<BaseBottomOverlay> overlayStack;
    private final List<BaseBottomOverlay> overlays;
    private BottomOverlayListener listener;

    public BottomOverlayManager(BaseActivity activity, FrameLayout container, int defaultOverlay,
                                TakenButton takeButton) {
        this.container = container;

        overlays = createOverlays(activity, this, takeButton);
        overlayStack = new Stack<>();

        // The initial overlay is shown without animation; the listener is still null at this
        // point, so this first show notifies no one.
        BaseBottomOverlay overlay = findOverlay(defaultOverlay);
        showOverlay(overlay, false);
        // The second argument is false only when the host is FUEditActivity; the style index comes
        // from the saved resize preference, defaulting to 0.
        PanelStyle theme = StyleFactory
                .forIndex(FuDataPreferences.getInstance().getInt("resize", 0),
                        activity instanceof FUEditActivity ? false : true
                );
        applyTheme(theme);
    }

    private List<BaseBottomOverlay> createOverlays(BaseActivity activity,
                                                   BottomOverlayManager manager, TakenButton takeButton) {
        List<BaseBottomOverlay> overlays = new ArrayList<>();
        overlays.add(new MainBottomOverlay(activity, manager, takeButton));
        overlays.add(new BeautyBottomOverlay(activity, manager, takeButton));
        overlays.add(new FilterBottomOverlay(activity, manager, takeButton));
        overlays.add(new StickerBottomOverlay(activity, manager, takeButton));
        overlays.add(new WatermarkBottomOverlay(activity, manager, takeButton));
        overlays.add(new CountDownBottomOverlay(activity, manager, takeButton));
        overlays.add(new RecordingOverlay(activity, manager, takeButton));
        overlays.add(new SaveBottomOverlay(activity, manager, takeButton));
        overlays.add(new EditBottomOverlay(activity, manager, takeButton));
        overlays.add(new ContinuousShootBottomOverlay(activity, manager, takeButton));
        return overlays;
    }

    private void showOverlayByType(int type, boolean anim) {
        BaseBottomOverlay overlay = findOverlay(type);
        showOverlay(overlay, anim);
    }

    private void showOverlay(BaseBottomOverlay overlay, boolean anim) {
        // Showing an overlay that is already attached does nothing, including no listener
        // callback.
        if (overlay != null && overlay.isAttached()) {
            return;
        }

        BaseBottomOverlay lastOne = getTopOverlay();
        // A push happens only when the overlay differs from the current top. After a back pop the
        // new top equals lastOne, so it is just reattached without a second push; showing an
        // overlay that sits lower in the stack does push it again.
        if ((overlay == null && overlayStack.empty()) || !StringUtils.isEqual(lastOne, overlay)) {
            if (lastOne != null) {
                lastOne.detachFromWindow();
            }
            overlayStack.push(overlay);
        }

        if (overlay != null) {
            overlay.attachToWindow(container, anim);
        }

        if (listener != null) {
            listener.onBottomOverlayChanged(overlay.getOverlayType());
        }
    }

    private BaseBottomOverlay getTopOverlay() {
        if (overlayStack.empty()) {
            return null;
        }
        return overlayStack.peek();
    }

    /**
     * Linear scan returning the first overlay whose type matches, or null. The cast is unchecked,
     * so the caller's target type must match the overlay built for that type or the assignment
     * throws ClassCastException.
     */
    public <T extends BaseBottomOverlay> T findOverlay(int type) {
        for (BaseBottomOverlay overlay : overlays) {
            if (overlay.getOverlayType() == type) {
                return (T) overlay;
            }
        }
        return null;
    }

    public void updateCaptureStatus(long progress, float zoom) {
        RecordingOverlay overlay = findOverlay(OVERLAY_TYPE_RECORDING);
        // Progress updates are dropped while the recording overlay is not attached.
        if (overlay.isAttached()) {
            overlay.updateProgress(progress, zoom);
        }
    }

    public void updateBurstCount(BaseCapture capture, long value) {
        ContinuousShootBottomOverlay overlay = findOverlay(BottomOverlayManager.OVERLAY_TYPE_CONTINUOUS_SHOOT);
        overlay.updateBurstCount(capture, value);
    }

    public void setListener(BottomOverlayListener listener) {
        this.listener = listener;
    }

    /**
     * The theme goes to every overlay, detached ones included, so each is styled before it is next
     * shown.
     */
    public void applyTheme(PanelStyle theme) {
        for (BaseBottomOverlay overlay : overlays) {
            overlay.setTheme(theme);
        }
    }

    /**
     * The sticker view type is set before showing so the overlay is configured when it attaches;
     * if it is already attached the type still changes, but no reattach happens.
     */
    public void showSticker(String type, boolean anim) {
        StickerBottomOverlay stickerOverlay = findOverlay(OVERLAY_TYPE_STICKER);
        stickerOverlay.setStickerViewType(type);
        showOverlay(stickerOverlay, anim);
    }

    public void showMain(boolean anim) {
        showOverlayByType(OVERLAY_TYPE_MAIN, anim);
    }

    public void showSave(boolean anim, BaseCapture capture) {
        SaveBottomOverlay overlay = findOverlay(OVERLAY_TYPE_SAVE);
        overlay.setResult(capture);
        showOverlay(overlay, anim);
    }

    /**
     * Returns true when back was consumed here; with only the root entry left it returns false so
     * the caller handles back. The top can block back through canBack, and a still-running
     * animation on its root view also swallows the press so the transition is not interrupted.
     */
    public boolean handleBackPressed() {
        if (overlayStack.size() > 1) {
            BaseBottomOverlay overlay = getTopOverlay();
            if (overlay != null) {
                if (!overlay.canBack()) {
                    return true;
                }

                Animation outAnimation = overlay.mRootView.getAnimation();
                if (outAnimation != null && !outAnimation.hasEnded()) {
                    return true;
                }

                overlay.detachFromWindow();
            }
            overlayStack.pop();
            overlay = getTopOverlay();
            // The entry below is reattached with animation; since it already is the top,
            // showOverlay does not push it again and reports its type to the listener.
            showOverlay(overlay, true);
            return true;
        }
        return false;
    }

    /**
     * Unwinds toward the root without animation and stops early at the first top overlay whose
     * canStayStackWhenBack returns true. Each uncovered overlay is briefly reattached and reported
     * to the listener on the way down.
     */
    public void popToRoot() {
        while (overlayStack.size() > 1) {
            BaseBottomOverlay overlay = getTopOverlay();
            if (overlay == null || overlay.canStayStackWhenBack()) {
                break;
            }

            overlay.detachFromWindow();
            overlayStack.pop();
            overlay = getTopOverlay();
            showOverlay(overlay, false);
        }
    }

    public void showBeauty(boolean anim) {
        showOverlayByType(OVERLAY_TYPE_BEAUTY, anim);
    }

    public void showEdit(boolean anim, BaseCapture capture) {
        EditBottomOverlay overlay = findOverlay(OVERLAY_TYPE_EDIT);
        overlay.setResult(capture);
        showOverlay(overlay, anim);
    }

    /**
     * Lifecycle calls reach every overlay, attached or not.
     */
    public void notifyActivityCreated() {
        for (BaseBottomOverlay bottomOverlay : overlays) {
            bottomOverlay.onActivityCreated();
        }
    }

    public void showFilter(boolean anim) {
        showOverlayByType(OVERLAY_TYPE_FILTER, anim);
    }

    public void notifyActivityDestroyed() {
        for (BaseBottomOverlay bottomOverlay : overlays) {
            bottomOverlay.onActivityDestroyed();
        }
    }

    public void showTouchOverlay(boolean anim) {
        showOverlayByType(OVERLAY_TYPE_TOUCH, anim);
    }

    public int getTopOverlayType() {
        BaseBottomOverlay overlay = getTopOverlay();
        // -1 stands for an empty stack.
        return overlay != null ? overlay.getOverlayType() : -1;
    }

    public void showRecordingOverlay(boolean anim) {
        showOverlayByType(BottomOverlayManager.OVERLAY_TYPE_RECORDING, anim);
    }

    public MainBottomOverlay getMainOverlay() {
        return (MainBottomOverlay) findOverlay(OVERLAY_TYPE_MAIN);
    }

    public void showCountDown(boolean anim) {
        showOverlayByType(BottomOverlayManager.OVERLAY_TYPE_COUNT_DOWN, anim);
    }

    public void updateStrings() {
        for (BaseBottomOverlay overlay : overlays) {
            overlay.updateString();
        }
    }

    public void showContinuousShootOverlay() {
        showOverlayByType(BottomOverlayManager.OVERLAY_TYPE_CONTINUOUS_SHOOT, true);
    }
}
