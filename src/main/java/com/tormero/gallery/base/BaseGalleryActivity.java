/*
 * Adds immersive full-screen control on top of BaseActivity. setFullScreen sets the
 * hide-navigation, fullscreen and sticky-immersive flags on the decor view. exitFullScreen clears
 * those three and also clears the window's FLAG_FULLSCREEN. Navigation bar coloring uses the same
 * light-bar logic as the base.
 */
package com.tormero.gallery.base;

import android.os.Build;
import android.view.View;
import android.view.WindowManager;

public abstract class BaseGalleryActivity extends BaseActivity {

    @Override
    protected boolean autoCheckPermission() {
        return super.autoCheckPermission();
    }

    @Override
    public void changeNavigationBarColor(int color, boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setNavigationBarColor(color);
            View view = getWindow().getDecorView();
            int systemUiVisibility = view.getSystemUiVisibility();
            systemUiVisibility = light ? systemUiVisibility | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : systemUiVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            view.setSystemUiVisibility(systemUiVisibility);
        }
    }


    protected void setFullScreen() {
        View decorView = getWindow().getDecorView();
        int systemUiVisibility = decorView.getSystemUiVisibility();
        // Flags are ORed into the current value, so other bits such as the light navigation bar
        // flag are kept. Sticky immersive lets a swipe show the bars for a moment without leaving
        // full screen.
        systemUiVisibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        systemUiVisibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        systemUiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(systemUiVisibility);
    }

    public void exitFullScreen() {
        View decorView = getWindow().getDecorView();
        int systemUiVisibility = decorView.getSystemUiVisibility();
        systemUiVisibility &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        systemUiVisibility &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
        systemUiVisibility &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(systemUiVisibility);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window flag is cleared as well, which covers full screen set through window
        // attributes rather than the decor view.
        lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(lp);
    }
}
