/*
 * Static helpers used by the video player screen for window chrome, ad container size, screen
 * orientation and the size of the video surface. Orientation and video size are read from
 * PlayerPreferences and PlaybackManager. The pixel sizes come from ScreenSizeHelper, then the zoom
 * factor is applied before they are written into the view's layout params.
 */
package com.tormero.gallery.module.video.play;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lb.library.ScreenUtils;
import com.tormero.adv.NativeAdsContainer;
import com.tormero.beautycam.R;
import com.tormero.gallery.activity.VideoPlayActivity;

public class PlayerLayoutHelper {

    /**
     * From Lollipop on, the translucent flags are cleared and layout-fullscreen,
     * layout-hide-navigation and layout-stable are set, so content draws behind both bars, which
     * then take the given color. On KitKat only the translucent flags are added, so the color is
     * not applied. Earlier versions get no change.
     */
    public static void setStatusAndNavigationBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            int flags = window.getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(flags);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            window.setNavigationBarColor(color);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    public static void sizeAdContainer(Activity activity, NativeAdsContainer container) {
        // The container's parent must use LinearLayout params or the cast throws. For a short side
        // of 1080 px this gives 720 x 540.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container.getLayoutParams();
        lp.width = ScreenUtils.getShortSide(activity) * 2 / 3;
        lp.height = ScreenUtils.getShortSide(activity) / 2;
        container.setLayoutParams(lp);
    }

    public static void setSystemUiMode(Activity activity, boolean isMain) {
        // Sets or clears FULLSCREEN, HIDE_NAVIGATION and IMMERSIVE_STICKY together, depending on
        // isMain.
        SystemUiHelper.setLayoutFullscreenFlags(activity, isMain);
        SystemUiHelper.setFullscreenFlags(activity, isMain);
        SystemUiHelper.setImmersiveFlags(activity, isMain);
    }

    public static void updateOrientationIcon(ImageView imageView) {
        PlayerPreferences preferences = PlayerPreferences.getInstance();
        // Preference 1 shows the portrait icon, 2 the landscape icon, and any other value the
        // rotate icon.
        int orientation = preferences.getScreenOrientation();
        int resId;
        switch (orientation) {
            default: {
                resId = R.drawable.video_ic_player_screen_rotate;
            }
            break;
            case 1: {
                resId = R.drawable.video_ic_player_screen_portrait;
            }
            break;
            case 2: {
                resId = R.drawable.video_ic_player_screen_landscape;
            }
            break;
        }
        imageView.setImageResource(resId);
    }

    public static void applyOrientation(VideoPlayActivity activity) {
        // Uses the same preference values as updateOrientationIcon: 2 sensor landscape, 1 sensor
        // portrait, anything else follows the sensor.
        int orientation = PlayerPreferences.getInstance().getScreenOrientation();
        int requestedOrientation;
        switch (orientation) {
            case 2: {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            }
            break;
            case 1: {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
            }
            break;
            default: {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
            }
            break;
        }
        activity.setRequestedOrientation(requestedOrientation);
    }

    public static void layoutVideoView(VideoPlayActivity activity, TextureView textureView, View blurBgView, int videoSize, float zoom) {
        if (textureView == null) {
            return;
        }
        float[] size = computeVideoSize(activity, videoSize);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) textureView.getLayoutParams();
        lp.gravity = Gravity.CENTER;
        // A zero size, returned while the video dimensions are unknown, falls back to the full
        // screen with no zoom. Otherwise the size is scaled and truncated; 1280 x 720 at zoom 1.5
        // becomes 1920 x 1080.
        lp.width = size[0] == 0 ? ScreenSizeHelper.getScreenSize(activity)[0] : ((int) (size[0] * zoom));
        lp.height = size[1] == 0 ? ScreenSizeHelper.getScreenSize(activity)[1] : ((int) (size[1] * zoom));
        // In night mode the blurred background view is given the same size as the video.
        if (activity.getNightMode()) {
            FrameLayout.LayoutParams backLP = (FrameLayout.LayoutParams) blurBgView.getLayoutParams();
            backLP.width = lp.width;
            backLP.height = lp.height;
            blurBgView.setLayoutParams(backLP);
        }
        textureView.setLayoutParams(lp);
    }

    public static float[] computeVideoSize(VideoPlayActivity activity, int videoSize) {
        int videoWidth = PlaybackManager.getInstance().getVideoWidth();
        int videoHeight = PlaybackManager.getInstance().getVideoHeight();
        // Dimensions of 0 mean no video size is known yet; {0, 0} tells layoutVideoView to fill
        // the screen.
        if (videoHeight == 0 || videoWidth == 0) {
            return new float[]{0, 0};
        }
        float videoRatio = videoWidth / (float) videoHeight;
        // Mode 1 fills the screen and mode 2 keeps the native size when it fits. Modes 3 to 5 fit
        // a fixed 2:1, 16:9 or 4:3 frame, and 6 and 7 fill the width or the height. Any other mode
        // fits the video's own ratio.
        switch (videoSize) {
            case 1:
                return ScreenSizeHelper.getFullScreenSize(activity);
            case 2:
                return ScreenSizeHelper.getVideoSize(activity, videoWidth, videoHeight);
            case 3:
                return ScreenSizeHelper.get2To1Size(activity, videoRatio);
            case 4:
                return ScreenSizeHelper.get16To9Size(activity, videoRatio);
            case 5:
                return ScreenSizeHelper.get4To3Size(activity, videoRatio);
            case 6:
                return ScreenSizeHelper.getSizeByWidthRatio(activity, videoRatio);
            case 7:
                return ScreenSizeHelper.getSizeByHeightRatio(activity, videoRatio);
            default:
                return ScreenSizeHelper.getSizeByRatio(activity, videoRatio);
        }
    }
}
