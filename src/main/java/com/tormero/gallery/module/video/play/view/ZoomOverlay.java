/*
 * Shows a short centred text over the player, either a zoom percentage or a message, which hides
 * itself 500 ms after the last update. Both show methods attach the overlay, set the text and
 * size, and restart the same hideTask, so quick repeated calls keep it on screen. The overlay has
 * a transparent background and does not intercept touches.
 */
package com.tormero.gallery.module.video.play.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.tormero.beautycam.R;
import com.tormero.gallery.activity.VideoPlayActivity;
import com.tormero.gallery.module.video.play.overlay.BaseOverlay;

public class ZoomOverlay extends BaseOverlay {

    private TextView zoomText;

    public ZoomOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    public void showZoomScale(float scale) {
        attachToWindow();

        // Scale 1.5 shows "150%", and 0.255 shows "25%" because the cast truncates.
        zoomText.setText(((int) (scale * 100)) + "%");
        // Removing the pending hide first means each new value gets its own full 500 ms.
        zoomText.removeCallbacks(hideTask);
        // Zoom values use 56sp text, while showText uses 36sp.
        zoomText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 56);

        zoomText.postDelayed(hideTask, 500);
    }

    public void showText(String text) {
        attachToWindow();

        zoomText.setText(text);
        zoomText.removeCallbacks(hideTask);
        zoomText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);

        zoomText.postDelayed(hideTask, 500);
    }

    /**
     * Runs on the text view's handler after the delay and detaches the overlay.
     */
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            detachFromWindow();
        }
    };

    @Override
    protected Drawable getBackgroundDrawable() {
        return new ColorDrawable(Color.TRANSPARENT);
    }

    @Override
    protected boolean interceptTouchEvent() {
        // Returning false lets gestures pass through to the surface underneath while the text
        // shows.
        return false;
    }

    @Override
    protected View createRootView() {
        // zoomText is only set here, so it is valid once the root view has been created.
        View parent = mActivity.getLayoutInflater().inflate(R.layout.layout_video_overlay_zoom, null);

        zoomText = parent.findViewById(R.id.tv_scale);

        return parent;
    }

    @Override
    public void detachFromWindow() {
        super.detachFromWindow();
    }
}
