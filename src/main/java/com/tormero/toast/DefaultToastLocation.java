/*
 * Computes FrameLayout layout params that place a toast TextView inside the activity's content
 * frame, either against an edge of the frame using gravity and margins or next to an anchor view's
 * on-screen position. layoutToast caps the text width at 80% of the screen width. It then calls
 * applyGravityMargins when no anchor is set; otherwise it measures the view first, so that
 * bindToAuthor can use its size. Defaults for gravity and yOffset are filled in lazily by those
 * two methods and written back to the fields, so later calls on the same instance reuse them.
 */
package com.tormero.toast;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lb.library.DebugFlags;
import com.lb.library.DensityUtils;
import com.lb.library.FlagUtil;
import com.lb.library.ScreenUtils;

public class DefaultToastLocation implements ToastLocation {
    private View anchorView;
    private int gravity;
    /**
     * Integer.MIN_VALUE marks the offset as unset, and each layout path then substitutes its own
     * default.
     */
    private int yOffset = Integer.MIN_VALUE;
    private int xOffset;

    @Override
    public FrameLayout.LayoutParams layoutToast(FrameLayout decorView, TextView view) {
        // Example: a 1080-pixel-wide screen gives a max width of 864 pixels.
        int maxWidth = (int) (ScreenUtils.getScreenWidth(view.getContext()) * 0.8f);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        view.setMaxWidth(maxWidth);
        if (anchorView == null) {
            applyGravityMargins(view.getContext(), params);
        } else {
            // AT_MOST with the max width makes wrapped text report its real height; a height spec
            // of 0 is UNSPECIFIED with size 0, which lets the view take whatever height it needs.
            view.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST), 0);
            bindToAuthor(decorView, params, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        return params;
    }

    public DefaultToastLocation setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    protected void applyGravityMargins(Context context, FrameLayout.LayoutParams params) {
        // With no gravity set, the toast goes to bottom-center, and that value is stored in the
        // field.
        if (gravity == 0) {
            gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
        if (yOffset == Integer.MIN_VALUE) {
            // The default distance from the edge is 96 dp, converted once and kept in the field.
            yOffset = DensityUtils.dp2px(context, 96);
        }
        // xOffset becomes the margin on the side the toast is aligned to, so a positive value
        // moves it away from that edge.
        if (FlagUtil.hasFlag(gravity, Gravity.RIGHT)) {
            params.rightMargin = xOffset;
        } else {
            params.leftMargin = xOffset;
        }
        if (FlagUtil.hasFlag(gravity, Gravity.BOTTOM)) {
            params.bottomMargin = yOffset;
        } else {
            params.topMargin = yOffset;
        }
        params.gravity = gravity;
    }

    /**
     * Converts the anchor's screen position into coordinates relative to the content frame, then
     * places the toast with LEFT|TOP gravity and explicit margins worked out from the anchor
     * bounds, the toast size and the offsets.
     */
    protected void bindToAuthor(FrameLayout decorView, FrameLayout.LayoutParams params, int viewWidth, int viewHeight) {
        Context contactContext = decorView.getContext();
        int[] decorViewLocationOnScreen = new int[2];
        decorView.getLocationOnScreen(decorViewLocationOnScreen);
        final int decorX = decorViewLocationOnScreen[0];
        final int decorY = decorViewLocationOnScreen[1];
        int[] authorLocation = new int[2];
        anchorView.getLocationOnScreen(authorLocation);
        // Subtracting the frame's own screen origin is needed because the frame may not start at
        // the screen's origin, and the margins are measured from the frame.
        authorLocation[0] = authorLocation[0] - decorX;
        authorLocation[1] = authorLocation[1] - decorY;
        if (gravity == 0) {
            gravity = Gravity.CENTER_HORIZONTAL;
        }
        final int authorW = anchorView.getWidth();
        final int authorH = anchorView.getHeight();
        if (DebugFlags.DEBUG) {
            Log.d("DefaultToastLocation", "bindAuthorLayoutParams authorWidth:" + authorW
                    + " authorHeight:" + authorH + " toastWidth:" + viewWidth
                    + " toastHeight:" + viewHeight);
        }
        // With LEFT|TOP gravity the margins act as absolute x/y positions in the frame. Centering
        // example: an anchor at x=100 with width 200 and a toast of width 120 with xOffset 0 give
        // leftMargin 100+100-60=140, so both centers sit at x=200.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        // 1. Set horizontal offset
        if (FlagUtil.hasFlag(gravity, Gravity.RIGHT)) {
            // Match the right side of a toast to the right side of an anchorView
            params.leftMargin = authorLocation[0] + authorW - viewWidth - xOffset;
        } else if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
            // Horizontally center the toast relative to the anchorView
            params.leftMargin = authorLocation[0] + (authorW / 2) - (viewWidth / 2) + xOffset;
        } else {
            // Align the left side of a toast to the left side of an anchorView
            params.leftMargin = authorLocation[0] + xOffset;
        }

        // 2. Set vertical offset
        if (FlagUtil.hasFlag(gravity, Gravity.BOTTOM)) {
            // Match the bottom side of a toast to the bottom side of an anchorView
            params.topMargin = authorLocation[1] + authorH - viewHeight
                    - (yOffset == Integer.MIN_VALUE ? 0 : yOffset);
        } else if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) {
            // Vertically center the toast relative to the anchorView
            params.topMargin = authorLocation[1] + (authorH / 2) - (viewHeight / 2)
                    + (yOffset == Integer.MIN_VALUE ? 0 : yOffset);
        } else {
            // The default places the toast's top just under the anchor: the anchor height plus 4
            // dp. It is stored in the field, so later layouts keep this anchor's height. Example:
            // anchor top 300, height 48 and 4 dp = 12 px give topMargin 300+60=360.
            if (yOffset == Integer.MIN_VALUE) {
                yOffset = authorH + DensityUtils.dp2px(contactContext, 4);
            }
            params.topMargin = authorLocation[1] + yOffset;
        }
        if (DebugFlags.DEBUG) {
            Log.d("DefaultToastLocation", "bindAuthorLayoutParams leftMargin:" + params.leftMargin
                    + " topMargin:" + params.topMargin);
        }
    }

    /**
     * Passing Integer.MIN_VALUE restores the default chosen by each layout path.
     */
    public DefaultToastLocation setYOffset(int yOffset) {
        this.yOffset = yOffset;
        return this;
    }
}
