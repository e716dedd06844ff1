/*
 * Runs the home screen. bindView sizes banner, buttons and tile rows from screen metrics and
 * routes every tile to onClick. onClick drops repeat taps, then either opens ActivityFuCamera with
 * a mode number or builds a Runnable that AdManager.showFeaturesInterstitial runs. The gallery
 * tile's thumbnail is looked up off the UI thread and reloaded whenever either bus event arrives.
 * A settings result that reports a language change reapplies the locale and prepares the content
 * view again.
 */
package com.tormero.camera.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.squareup.otto.Subscribe;
import com.bumptech.glide.Glide;
import com.cody.supads.activity.AboutActivity;
import com.cody.supads.activity.StartActivity;
import com.lb.library.AndroidUtil;
import com.lb.library.CutoutUtil;
import com.lb.library.DebugFlags;
import com.lb.library.DensityUtils;
import com.lb.library.RomUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.StatusBarUtil;
import com.lb.library.BackgroundExecutor;
import com.tormero.beautycam.R;
import com.tormero.camera.activity.base.App;
import com.tormero.camera.activity.base.BaseActivity;
import com.tormero.camera.utils.AdManager;
import com.tormero.camera.utils.FuDataPreferences;
import com.tormero.camera.utils.PhotoSelectImp;
import com.tormero.event.MainThreadBus;
import com.tormero.gallery.module.data.AlbumManager;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.module.image2.EmptyImageHolderT;
import com.tormero.gallery.module.image2.ImageRef;
import com.tormero.language.LanguageHelper;
import com.tormero.photoeditor.activity.PhotoSelectActivity;
import com.tormero.photoeditor.manager.PhotoEditorManager;
import com.tormero.photoeditor.manager.params.PhotoSelectParams;
import com.tormero.photoeditor.manager.params.PosterParams;
import com.tormero.photoeditor.model.glide.LongSignature;
import com.tormero.update.UpdateManager2;

import java.io.File;
import java.util.Locale;

import unnamed.JPmsUtl;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes checked in onActivityResult; only REQUEST_SETTING leads to any work there, and
     * every other code, these included, is ignored.
     */
    public static final int REQUEST_CODE_ENTER_SELECT = 3;
    public static final int REQUEST_IMAGE_EDIT = 2;
    public static final int REQUEST_SETTING = 5;

    /**
     * Wall-clock time in milliseconds of the last click onClick accepted; it starts at 0, so the
     * first click always passes the 600 ms check.
     */
    private long mLastClickTime;

    /**
     * Assigned in bindView before loadGalleryThumb is first called; the UI-thread part of every
     * thumbnail load writes into this view, so it must exist before any load runs.
     */
    private AppCompatImageView mGalleryBtn;

    @Override
    protected boolean isBusNeeded() {
        return true;
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        // Cutout mode is switched on in the hook that runs before the content view is set; the
        // base class result is returned unchanged.
        CutoutUtil.enableCutoutMode(this);
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void bindView(View root, Bundle savedInstanceState) {
        View statusBarSpace = root.findViewById(R.id.status_bar_space);
        StatusBarUtil.adjustViewForStatusBar(statusBarSpace);
        // The update check runs only while the "enter_camera" preference is false, which is also
        // its default when the key is absent.
        if (!FuDataPreferences.getInstance().getBoolean("enter_camera", false)) {
            UpdateManager2.getInstance().checkUpdateInMainActivity(this, savedInstanceState);
        }
        WindowManager wm = this.getWindowManager();
        Point realPoint = new Point();
        
        // Get real screen size that includes physical nav bar, notch, etc
        wm.getDefaultDisplay().getRealSize(realPoint);

        // pw is the configuration's width in dp converted to pixels, while ph is the real display
        // height including system bars; ratio is height over width, e.g. 2340 / 1080 ≈ 2.17.
        int pw =
                DensityUtils.dp2px(this, getResources().getConfiguration().screenWidthDp);
        float ph = realPoint.y;
        float ratio = ph / pw;//高宽比

        View editButtonLayout = findViewById(R.id.edit_button_layout);
        ImageView banner = (ImageView) findViewById(R.id.main_banner);
        // distance is 9/24 of App.screenWidth, e.g. 405 px when the screen is 1080 px wide.
        int distance = App.screenWidth * 9 / 24;
        editButtonLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // On every layout of the edit button row, its top is compared with distance minus
                // the status bar space height; e.g. distance 405 and a 60 px space give a
                // threshold of 345, so top ≥ 345 shows main_banner and anything smaller shows
                // main_banner1.
                final boolean isLong = top >= distance - statusBarSpace.getHeight();
                banner.setImageResource(isLong ? R.drawable.main_banner : R.drawable.main_banner1);
            }
        });

        View mFloatingActionButton = findViewById(R.id.main_floating_action_bar);
        mFloatingActionButton.setOnClickListener(this);

        // Only screens at least twice as tall as wide get extra spacing; e.g. ratio 2.17 gives
        // dp2px(12.17) above and below the floating button, and with App.screenHeight 2340 and
        // App.screenWidth 1080 the bottom layout's top margin is 8 dp plus 126 px.
        if (ratio >= 2f) {
            // 调整按钮与 banner 的间距，和调整下方两个 ll 的间距
            int topPadding = DensityUtils.dp2px(this, 10 + ratio);//banner和按钮间距
            // These casts require the floating button to sit in a ConstraintLayout and the bottom
            // layout in a LinearLayout; moving either into another parent type makes the cast
            // throw.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mFloatingActionButton.getLayoutParams();//按钮
            layoutParams.topMargin = topPadding;
            layoutParams.bottomMargin = topPadding;
            mFloatingActionButton.setLayoutParams(layoutParams);

            View bottomLayout = findViewById(R.id.bottom_layout);
            LinearLayout.LayoutParams bottomLayoutParam = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();//下面两个ll
            bottomLayoutParam.topMargin = (int) (DensityUtils.dp2px(this, 8.0F) + (App.screenHeight - App.screenWidth) * 0.1);
            bottomLayout.setLayoutParams(bottomLayoutParam);
        }

        // Side padding is 3.6% of pw and both item rows get height (pw − 2 × padding) × 10 / 35;
        // e.g. pw 1080 gives padding 38 and height (1080 − 76) × 10 / 35 ≈ 286.
        int containerPadding = (int) (pw * 0.036f);
        View mainItemLayout1 = findViewById(R.id.main_item_layout1);
        View mainItemLayout2 = findViewById(R.id.main_item_layout2);
        ViewGroup.LayoutParams layoutParams1 = mainItemLayout1.getLayoutParams();
        ViewGroup.LayoutParams layoutParams2 = mainItemLayout2.getLayoutParams();
        layoutParams1.height = layoutParams2.height = (int) ((pw - containerPadding * 2) * 10 / 35.0F);
        mainItemLayout1.setLayoutParams(layoutParams1);
        mainItemLayout2.setLayoutParams(layoutParams2);
        mainItemLayout1.setPadding(containerPadding, 0, containerPadding, 0);
        mainItemLayout2.setPadding(containerPadding, 0, containerPadding, 0);

        // Every tile, the gallery button and the settings button route to this activity's onClick,
        // which picks the action by view id.
        findViewById(R.id.camera_beauty).setOnClickListener(this);
        findViewById(R.id.camera_filter).setOnClickListener(this);
        findViewById(R.id.camera_stickers).setOnClickListener(this);
        findViewById(R.id.camera_ar_mesh).setOnClickListener(this);
        findViewById(R.id.camera_background).setOnClickListener(this);
        findViewById(R.id.camera_gesture).setOnClickListener(this);
        mGalleryBtn = (AppCompatImageView) findViewById(R.id.main_item_gallery);
        mGalleryBtn.setOnClickListener(this);
        findViewById(R.id.main_item_beautify).setOnClickListener(this);
        findViewById(R.id.main_item_templates).setOnClickListener(this);
        findViewById(R.id.main_item_edit).setOnClickListener(this);
        findViewById(R.id.main_item_collage).setOnClickListener(this);
        findViewById(R.id.main_item_freestyle).setOnClickListener(this);
        findViewById(R.id.main_item_multi_fit).setOnClickListener(this);
        findViewById(R.id.main_item_pic_sew).setOnClickListener(this);
        findViewById(R.id.main_item_video_cut).setOnClickListener(this);

        View settingBtn = findViewById(R.id.main_setting);
        settingBtn.setOnClickListener(this);

        // On devices RomUtils reports as Arc, the settings button's FrameLayout parent gets a top
        // margin of the status bar height; its layout params must be MarginLayoutParams for the
        // cast to work.
        if (RomUtils.isArcDevice()) {
            FrameLayout parent = (FrameLayout) settingBtn.getParent();
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) parent.getLayoutParams();
            params.topMargin = ScreenUtils.getStatusBarHeight(this);
            parent.setLayoutParams(params);
        }
        // Called only after mGalleryBtn is assigned above, since the thumbnail callback writes
        // into it.
        loadGalleryThumb();

        // Hands the activity and the two main-page view ids to the ad library's main-screen
        // helpers once all views are bound.
        com.cody.supads.activity.MainActivity.onMainLaunch(this);
        com.cody.supads.activity.MainActivity.setupForVipIcon(this, R.id.vip_icon_main_page);
        com.cody.supads.activity.MainActivity.setupForVipBanner(this, R.id.vip_banner_main_page);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (DebugFlags.DEBUG) Log.e("MainActivity", "onActivityResult:" + requestCode + " " + resultCode);
        switch (requestCode) {
            case REQUEST_SETTING:
                if (data != null) {
                    // The locale is English when "use_english_key" is set, otherwise the device
                    // default; it is set on the current configuration, also as a LocaleList on API
                    // 24 and above, then applied to the resources through onConfigurationChanged.
                    if (data.getBooleanExtra("is_language_changed", false)) {
                        Locale locale;
                        if (FuDataPreferences.getInstance().getBoolean("use_english_key", false)) {
                            locale = new Locale("en", "");
                        } else {
                            locale = Locale.getDefault();
                        }
                        Configuration config = getResources().getConfiguration();
                        config.setLocale(locale);
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            config.setLocales(new LocaleList(locale));
                        }
                        onConfigurationChanged(config);
                        // LanguageHelper is called with a null bundle; the bus unregister comes
                        // before prepareContentView so the screen is not subscribed twice, and
                        // prepareContentView gets an empty Bundle rather than null.
                        LanguageHelper.onActivityCreated(this, null);
                        // prepareContentView registers this screen on the bus again
                        MainThreadBus.getInstance().unregister(this);
                        prepareContentView(new Bundle());
                    }
                }
                break;
            // Nothing is done for the select request code or for any unknown code.
            case REQUEST_CODE_ENTER_SELECT:
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        final long now = System.currentTimeMillis();
        // Taps less than 600 ms after the last accepted one are dropped; e.g. with taps at 1000,
        // 1400 and 1700 ms, the second is ignored and the third is handled and becomes the new
        // reference.
        if (now - mLastClickTime < 600) {
            return;
        }
        mLastClickTime = now;

        int id = v.getId();
        // Each branch either sets a mode, which opens the camera directly, or builds a task for
        // AdManager to run; an unmatched id leaves mode at -1 and task null, so nothing happens.
        Runnable task = null;
        int mode = -1;
        
        if (id == R.id.camera_beauty) {
            // Camera tiles only turn the interstitial flag on here; onResume later asks AdManager
            // to show an interstitial if the flag is enabled.
            AdManager.setInterstitialEnabled(true);
            mode = 10;
        } else if (id == R.id.camera_filter) {
            AdManager.setInterstitialEnabled(true);
            mode = 11;
        } else if (id == R.id.camera_stickers) {
            AdManager.setInterstitialEnabled(true);
            mode = 3;
        } else if (id == R.id.camera_ar_mesh) {
            AdManager.setInterstitialEnabled(true);
            mode = 4;
        } else if (id == R.id.camera_background) {
            AdManager.setInterstitialEnabled(true);
            mode = 6;
        } else if (id == R.id.camera_gesture) {
            AdManager.setInterstitialEnabled(true);
            mode = 7;
        } else if (id == R.id.main_item_gallery) {
            task = new Runnable() {
                @Override
                public void run() {
                    // The task stops when JPmsUtl.checkSdImg returns false; otherwise album data
                    // is prepared before the interstitial flag is set and the gallery opens.
                    if (!JPmsUtl.checkSdImg(MainActivity.this)) return;
                    AlbumManager.getInstance().prepare();
                    AdManager.setInterstitialEnabled(true);
                    AndroidUtil.start(MainActivity.this, com.tormero.gallery.activity.MainActivity.class);
                }
            };
        } else if (id == R.id.main_item_beautify) {
            task = new Runnable() {
                @Override
                public void run() {
                    if (!JPmsUtl.checkSdImg(MainActivity.this)) return;
                    AlbumManager.getInstance().prepare();
                    AdManager.setInterstitialEnabled(true);
                    // Beautify opens PhotoSelectActivity with request code 1, a maximum of 10, a
                    // minimum of 1 and a new PhotoSelectImp as the listener.
                    PhotoSelectActivity.openActivity(MainActivity.this, 1, new PhotoSelectParams()
                            .setMaxCount(10).setSelectListener(new PhotoSelectImp()).setMinCount(1));
                }
            };
        } else if (id == R.id.main_item_templates) {
            task = new Runnable() {
                @Override
                public void run() {
                    // Templates is the only picture task that opens without a storage check or
                    // album preparation.
                    AdManager.setInterstitialEnabled(true);
                    PhotoEditorManager.openPoster(MainActivity.this, 1, new PosterParams());
                }
            };
        } else if (id == R.id.main_item_edit) {
            task = new Runnable() {
                @Override
                public void run() {
                    if (!JPmsUtl.checkSdImg(MainActivity.this)) return;
                    AlbumManager.getInstance().prepare();
                    AdManager.setInterstitialEnabled(true);
                    // The remaining picker tasks share the same storage check and setup and differ
                    // only in the counts set on PhotoSelectParams; each passes request code 1 and
                    // a fresh PhotoSelectImp.
                    PhotoEditorManager.openPhotoSelect(MainActivity.this,
                            1, new PhotoSelectParams()
                                    .setMaxCount(0).setSelectListener(new PhotoSelectImp())
                                    .setMinCount(1));
                }
            };
        } else if (id == R.id.main_item_collage) {
            task = new Runnable() {
                @Override
                public void run() {
                    if (!JPmsUtl.checkSdImg(MainActivity.this)) return;
                    AlbumManager.getInstance().prepare();
                    AdManager.setInterstitialEnabled(true);
                    PhotoEditorManager.openPhotoSelect(MainActivity.this,
                            1, new PhotoSelectParams()
                                    .setMaxCount(1).setSelectListener(new PhotoSelectImp())
                                    .setMinCount(18));
                }
            };
        } else if (id == R.id.main_item_freestyle) {
            task = new Runnable() {
                @Override
                public void run() {
                    if (!JPmsUtl.checkSdImg(MainActivity.this)) return;
                    AlbumManager.getInstance().prepare();
                    AdManager.setInterstitialEnabled(true);
                    PhotoEditorManager.openPhotoSelect(MainActivity.this,
                            1, new PhotoSelectParams()
                                    .setMaxCount(2).setSelectListener(new PhotoSelectImp())
                                    .setMinCount(9));
                }
            };
        } else if (id == R.id.main_item_multi_fit) {
            task = new Runnable() {
                @Override
                public void run() {
                    if (!JPmsUtl.checkSdImg(MainActivity.this)) return;
                    AlbumManager.getInstance().prepare();
                    AdManager.setInterstitialEnabled(true);
                    PhotoEditorManager.openPhotoSelect(MainActivity.this,
                            1, new PhotoSelectParams()
                                    .setMaxCount(4).setSelectListener(new PhotoSelectImp())
                                    .setMinCount(9));
                }
            };
        } else if (id == R.id.main_item_pic_sew) {
            task = new Runnable() {
                @Override
                public void run() {
                    if (!JPmsUtl.checkSdImg(MainActivity.this)) return;
                    AlbumManager.getInstance().prepare();
                    AdManager.setInterstitialEnabled(true);
                    PhotoEditorManager.openPhotoSelect(MainActivity.this,
                            1, new PhotoSelectParams()
                                    .setMaxCount(3).setSelectListener(new PhotoSelectImp())
                                    .setMinCount(9));
                }
            };
        } else if (id == R.id.main_setting) {
            task = new Runnable() {
                @Override
                public void run() {
                    // Settings starts AboutActivity with plain startActivity and sets no
                    // interstitial flag.
                    startActivity(new Intent(MainActivity.this, AboutActivity.class));
                }
            };
        } else if (id == R.id.main_floating_action_bar) {
            // The floating button opens the camera with mode 0, after the same interstitial flag
            // as the other camera tiles.
            AdManager.setInterstitialEnabled(true);
            mode = 0;
        } else if (id == R.id.main_item_video_cut) {
            task = new Runnable() {
                @Override
                public void run() {
                    // Video cut checks with checkSdVid instead of checkSdImg before preparing
                    // albums and opening VideoSelectActivity.
                    if (!JPmsUtl.checkSdVid(MainActivity.this)) return;
                    AlbumManager.getInstance().prepare();
                    AdManager.setInterstitialEnabled(true);
                    VideoSelectActivity.open(MainActivity.this);
                }
            };
        }
        
        // A set mode takes priority and opens the camera immediately; a task is never run here
        // directly but only passed to showFeaturesInterstitial with true as its second argument.
        if(mode != -1){
            ActivityFuCamera.open(this, mode);
        }else if (task != null) {
            AdManager.showFeaturesInterstitial(this, true, task);
        }
    }

    private void loadGalleryThumb() {
        // The latest image path is read on BackgroundExecutor's executor, and mGalleryBtn is
        // touched only after switching back with runOnUiThread.
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final String imagePath = ImageRepository.getInstance().getLatestImagePath();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty path shows default_gallery_albums; any other path is
                        // loaded by Glide, center-cropped, with that same drawable as placeholder
                        // and error image.
                        if (TextUtils.isEmpty(imagePath)) {
                            mGalleryBtn.setImageResource(R.drawable.default_gallery_albums);
                        } else {
                            File file = new File(imagePath);
                            // The file's lastModified time serves as the cache signature, so an
                            // image changed at the same path gets a new cache key; a missing file
                            // yields 0.
                            Glide.with(MainActivity.this).load(imagePath)
                                    .error(R.drawable.default_gallery_albums)
                                    .placeholder(R.drawable.default_gallery_albums)
                                    .centerCrop()
                                    .signature(new LongSignature(file.lastModified()))
                                    .into(mGalleryBtn);
                        }
                    }
                });
            }
        });
    }

    @Subscribe
    public void onDataChanged(ImageRef image) {
        loadGalleryThumb();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows an interstitial if a click branch turned the flag on before the screen was left.
        AdManager.showInterstitialIfEnabled(this);
    }

    @Subscribe
    public void onDataChanged(EmptyImageHolderT emptyImageHolderT) {
        loadGalleryThumb();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is passed to StartActivity.onEventExit; every key, back included, returns false and
        // the superclass method is never called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            StartActivity.onEventExit(this);
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Pushes the given configuration into the resources with the current display metrics; this
        // is how the locale set in onActivityResult reaches later resource lookups.
        super.onConfigurationChanged(newConfig);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        getResources().updateConfiguration(newConfig, dm);
    }

}
