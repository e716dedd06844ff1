package com.tormero.gallery.module.video;

import android.content.Context;
import android.view.View;
import android.widget.MediaController;

/**
 * The simple player's controls (platform MediaController); tells the listener when they show and
 * hide, so the screen can show its title bar with them.
 */
public class MyController extends MediaController {

    public interface HideOrShowListener {
        void hide();

        void show();
    }

    private HideOrShowListener listener;

    public MyController(Context context) {
        super(context);
    }

    public MyController setHideOrShowListener(HideOrShowListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void show(int timeout) {
        super.show(timeout);
        if (listener != null) {
            listener.show();
        }
    }

    @Override
    public void hide() {
        super.hide();
        if (listener != null) {
            listener.hide();
        }
    }

    public void toggle() {
        if (isShowing()) {
            hide();
        } else {
            show();
        }
    }

    @Override
    public void setAnchorView(View view) {
        super.setAnchorView(view);
    }
}
