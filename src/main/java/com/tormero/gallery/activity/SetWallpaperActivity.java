/*
 * Shows an image file in a crop view, lets the user crop it, and sets the crop as the home-screen
 * wallpaper, the lock-screen wallpaper or both. The static helpers build the launching intent with
 * the target flags, the file URI and the orientation. interceptBeforeSetContentView reads them
 * back, or ends the activity when there is no URI. bindView loads the image and labels the
 * complete button. Tapping it crops, and setAsWallpaper hands the bitmap to a background executor,
 * then finishes the activity.
 */
package com.tormero.gallery.activity;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lb.library.ActivityTracker;
import com.lb.library.AndroidUtil;
import com.lb.library.CutoutUtil;
import com.lb.library.ToastUtils;
import com.lb.library.BackgroundExecutor;
import com.tormero.beautycam.R;
import com.tormero.gallery.base.BaseActivity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.crop.CropResultListener;
import com.tormero.gallery.module.crop.LoadResultListener;
import com.tormero.gallery.module.crop.MaxImageView;
import com.tormero.gallery.module.video.play.SystemUiHelper;

import java.io.File;

public class SetWallpaperActivity extends BaseActivity {

    /**
     * Extra key for the image orientation; it is read back as an int that defaults to 0.
     */
    public static final String IMAGE_ORIENTATION = "image_orientation";
    private static final String SET_HOME_SCREEN = "home_screen";
    private static final String SET_LOCK_SCREEN = "lock_screen";

    /**
     * Puts both flags to true, which matches the defaults used when the extras are absent.
     */
    public static void setBothScreen(final BaseActivity activity, ImageEntity imageItem) {
        Intent intent = new Intent();
        intent.putExtra(SET_HOME_SCREEN, true);
        intent.putExtra(SET_LOCK_SCREEN, true);
        setScreen(activity, imageItem, intent);
    }

    public static void setHomeScreen(BaseActivity baseActivity, ImageEntity imageItem) {
        Intent intent = new Intent();
        intent.putExtra(SET_HOME_SCREEN, true);
        intent.putExtra(SET_LOCK_SCREEN, false);
        setScreen(baseActivity, imageItem, intent);
    }

    public static void setLockScreen(BaseActivity baseActivity, ImageEntity imageItem) {
        Intent intent = new Intent();
        intent.putExtra(SET_HOME_SCREEN, false);
        intent.putExtra(SET_LOCK_SCREEN, true);
        setScreen(baseActivity, imageItem, intent);
    }

    /**
     * Any extras already in the given intent are kept. A null intent gets no flags, so the
     * activity falls back to setting both screens. The URI is always a file URI built from the
     * entity's path.
     */
    public static void setScreen(BaseActivity baseActivity, ImageEntity imageItem, Intent intent) {
        if (intent == null) {
            intent = new Intent();
        }
        intent.setComponent(new ComponentName(baseActivity, SetWallpaperActivity.class));
        intent.setData(Uri.fromFile(new File(imageItem.getPath())));
        intent.putExtra(IMAGE_ORIENTATION, imageItem.getOrientation());
        baseActivity.startActivity(intent);
    }

    private int mOrientation;
    private Uri mData;
    private MaxImageView mMaxImageView;
    private View mLoadingView;
    private View mCompleteView;
    /**
     * Read from the intent; they choose both the button label and the WallpaperManager flags.
     */
    private boolean setHomeScreen;
    private boolean setLockScreen;

    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        Intent intent = getIntent();

        mData = intent.getData();
        if (mData == null) {
            ToastUtils.showShort(this, R.string.wallpaper_set_failed);
            AndroidUtil.end(this);
            return true;
        }
        // Both flags default to true, so an intent without them targets home and lock together.
        setHomeScreen = intent.getBooleanExtra(SET_HOME_SCREEN, true);
        setLockScreen = intent.getBooleanExtra(SET_LOCK_SCREEN, true);
        mOrientation = intent.getIntExtra(IMAGE_ORIENTATION, 0);

        // Fullscreen and immersive flags are applied here, before the layout is inflated.
        CutoutUtil.enableCutoutMode(this);
        SystemUiHelper.setLayoutFullscreenFlags(this, true);
        SystemUiHelper.setFullscreenFlags(this, true);
        SystemUiHelper.setImmersiveFlags(this, true);

        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_wallpaper;
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        super.bindView(rootView, savedInstanceState);

        findViewById(R.id.crop_back).setOnClickListener(v -> onBackPressed());

        mCompleteView = findViewById(R.id.crop_complete);
        mCompleteView.setOnClickListener(v -> cropImage());

        TextView textView = findViewById(R.id.crop_complete_text);

        // The per-screen flags are only honoured from API 24 onward; below that the label always
        // says home screen, because the one-argument setBitmap sets the system wallpaper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (setHomeScreen && setLockScreen) {
                textView.setText(R.string.set_both_screen);
            } else if (setLockScreen) {
                textView.setText(R.string.set_lock_screen);
            } else {
                textView.setText(R.string.set_home_screen);
            }
        } else {
            textView.setText(R.string.set_home_screen);
        }

        mLoadingView = findViewById(R.id.load_anim_view);

        mMaxImageView = findViewById(R.id.crop_view);
        // Once the image loads, the spinner is hidden and the complete button is shown. A load
        // failure shows a toast and closes the screen.
        mMaxImageView.setImageUri(this, mData, mOrientation, new LoadResultListener() {
            @Override
            public void onLoaded() {
                mLoadingView.setVisibility(View.GONE);
                mCompleteView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadFailed() {
                ToastUtils.showShort(SetWallpaperActivity.this, R.string.wallpaper_set_failed);
                finish();
            }
        });
    }

    /**
     * Shows the spinner while cropping. Success goes on to setAsWallpaper, and failure shows a
     * toast and closes the screen.
     */
    protected void cropImage() {
        mLoadingView.setVisibility(View.VISIBLE);
        mMaxImageView.cropImage(new CropResultListener() {
            @Override
            public void onCropSuccess(Bitmap bitmap) {
                setAsWallpaper(bitmap);
            }

            @Override
            public void onCropFailure() {
                ToastUtils.showShort(SetWallpaperActivity.this, R.string.wallpaper_set_failed);
                finish();
            }
        });
    }

    /**
     * Set on the UI thread and cleared on the executor thread; volatile makes the clear visible to
     * later taps.
     */
    private volatile boolean isRunningSetWallpaper;

    public void setAsWallpaper(Bitmap bitmap) {
        // A tap while a job runs, or a null crop, shows the failure toast and hides the spinner
        // without touching the running job.
        if (isRunningSetWallpaper || bitmap == null) {
            ToastUtils.showShort(SetWallpaperActivity.this, R.string.wallpaper_set_failed);
            mLoadingView.setVisibility(View.GONE);
            return;
        }
        // Fetched on the UI thread, so the background task only calls setBitmap.
        final WallpaperManager wallpaperManager = (WallpaperManager) getSystemService(Context.WALLPAPER_SERVICE);
        isRunningSetWallpaper = true;
        BackgroundExecutor.getExecutor().execute(() -> {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    int which;
                    // With home true and lock true the flags are OR-ed, with home false and lock
                    // true only FLAG_LOCK is used, and in every other case FLAG_SYSTEM.
                    if (setHomeScreen && setLockScreen) {
                        which = WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK;
                    } else if (setLockScreen) {
                        which = WallpaperManager.FLAG_LOCK;
                    } else {
                        which = WallpaperManager.FLAG_SYSTEM;
                    }
                    // A null crop hint uses the whole bitmap, and true allows the wallpaper to be
                    // backed up.
                    wallpaperManager.setBitmap(bitmap, null, true, which);
                } else {
                    wallpaperManager.setBitmap(bitmap);
                }
                // Uses the application context because this activity is finished right after.
                ToastUtils.showShort(ActivityTracker.getInstance().getApplication(), R.string.wallpaper_set_successfully);
            } catch (Exception e) {
                ToastUtils.showShort(ActivityTracker.getInstance().getApplication(), R.string.wallpaper_set_failed);
            } finally {
                // Runs on success and failure alike. It frees the bitmap, clears the guard and
                // finishes on the UI thread, since this code runs on the executor thread.
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                isRunningSetWallpaper = false;
                runOnUiThread(SetWallpaperActivity.this::finish);
            }
        });
    }
}
