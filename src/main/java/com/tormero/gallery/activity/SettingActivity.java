/*
 * Shows the gallery settings screen and turns each tap into a change in the app's preferences and
 * in-memory flags. bindView finds the views, attaches this activity as the click listener, then
 * fills each control from AppPrefs, AppConfig and PlayerPreferences. onClick flips a switch,
 * writes the new value to both stores and repaints it, or opens a dialog whose callback updates
 * the matching label. Values read when the screen opened are compared again in onDestroy, so other
 * screens are told through MainThreadBus to reload only what actually changed. Changing the trash
 * retention time also runs this activity as a Runnable on a background executor, which reads the
 * trashed images and passes them to ImageActions.trashExpiredImages on the UI thread.
 */
package com.tormero.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lb.library.AndroidUtil;
import com.lb.library.FileUtils;
import com.lb.library.BackgroundExecutor;
import com.tormero.base.theme.Theme;
import com.tormero.base.theme.ThemeManager;
import com.tormero.beautycam.R;
import com.tormero.event.MainThreadBus;
import com.tormero.file.media2.FileConfig;
import com.tormero.file.permission.ManageAllFileLauncher;
import com.tormero.gallery.base.BaseGalleryActivity;
import com.tormero.gallery.dialog.ConfirmDialog;
import com.tormero.gallery.dialog.SlideAnimDialog;
import com.tormero.gallery.dialog.SlideTimeDialog;
import com.tormero.gallery.dialog.TrashTimeDialog;
import com.tormero.gallery.dialog.VideoLoopDialog;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.module.image2.ImageRef;
import com.tormero.gallery.module.image2.SelectionBuilderJ;
import com.tormero.gallery.module.image2.SelectionBuilderS;
import com.tormero.gallery.module.image2.SelectionBuilder;
import com.tormero.gallery.module.hide.database.HideImageDao;
import com.tormero.gallery.module.slide.viewpager.SlideController;
import com.tormero.gallery.module.theme.AppTheme;
import com.tormero.gallery.module.theme.ThemeSet;
import com.tormero.gallery.module.video.play.PlayerPreferences;
import com.tormero.gallery.module.video.play.view.VideoOverlayView;
import com.tormero.gallery.util.AppConfig;
import com.tormero.gallery.util.AppPrefs;
import com.tormero.gallery.util.ImageActions;
import com.tormero.gallery.util.UiUtils;

import java.util.List;

/**
 * Implements Runnable so saveTrashTime can hand this same instance to BackgroundExecutor to load
 * the trashed images off the main thread.
 */
public class SettingActivity extends BaseGalleryActivity implements View.OnClickListener, Runnable {

    private ImageView backButton;

    private ImageView dayNightModeSwitch;
    private LinearLayout autoSlideView;

    private ImageView hidePicSwitch;
    private ImageView hideVideoSwitch;
    private ImageView enableTrashSwitch;
    private ImageView hideTrashSwitch;

    private ImageView showPicTimeSwitch;
    private ImageView showPicAddrSwitch;
    private ImageView showLocationAlbumSwitch;
    private ImageView showSDLogoSwitch;

    private ImageView autoPlayVideoSwitch;
    private ImageView slideShuffleSwitch;
    private ImageView autoSlideSwitch;

    private TextView mTrashTime;
    private TextView videoLoopText;
    private TextView slideAnimText;
    private TextView playTimeText;
    private TextView autoTimeText;

    private LinearLayout similarPicView;

    private ScrollView mScrollView;

    /**
     * Values captured in initData when the screen opens; onDestroy compares them with the current
     * settings to decide which refresh events to post.
     */
    private boolean isHidePic;
    private boolean isHideVideo;
    private boolean isShowLocation;
    private boolean isShowSDLogo;

    /**
     * Returns true when the package manager reports the ARC system feature; a null context yields
     * false instead of a crash.
     */
    public static boolean isChromeOS(Context context) {
        if (context == null) return false;
        PackageManager packageManager = context.getPackageManager();
        return packageManager.hasSystemFeature("org.chromium.arc.device_management");
    }

    /**
     * Launches the settings screen from any context with a plain explicit intent and no extras.
     */
    public static void openSetting(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gallery_setting;
    }

    @Override
    protected void bindView(View contentView, Bundle savedInstanceState) {
        super.bindView(contentView, savedInstanceState);
        mScrollView = (ScrollView) findViewById(R.id.setting_scroll_view);
        // On ChromeOS the vertical scroll bar is turned off; scrolling itself still works.
        if (isChromeOS(this)) {
            mScrollView.setVerticalScrollBarEnabled(false);
        }

        backButton = (ImageView) findViewById(R.id.back);

        TextView titleName = (TextView) findViewById(R.id.title_name);
        titleName.setText(R.string.setting);

        dayNightModeSwitch = (ImageView) findViewById(R.id.day_night_mode_switch);

        autoSlideView = (LinearLayout) findViewById(R.id.auto_slide_view);

        hidePicSwitch = (ImageView) findViewById(R.id.hide_pic_switch);
        hideVideoSwitch = (ImageView) findViewById(R.id.hide_video_switch);
        enableTrashSwitch = (ImageView) findViewById(R.id.enable_trash_switch);
        // The trash switch starts deselected; its click branch in onClick returns without doing
        // anything, and checkTrashView hides its row in both cases.
        enableTrashSwitch.setSelected(false);
        hideTrashSwitch = (ImageView) findViewById(R.id.hide_trash_bin_switch);

        showPicTimeSwitch = (ImageView) findViewById(R.id.show_pic_time_switch);
        showPicAddrSwitch = (ImageView) findViewById(R.id.show_pic_addr_switch);
        showLocationAlbumSwitch = (ImageView) findViewById(R.id.show_location_album_switch);
        showSDLogoSwitch = (ImageView) findViewById(R.id.show_sd_logo_switch);
        // 如果没有挂载外部sd卡，不显示SD卡专区设置项,
        // 或运行在ChromeOS上
        if (FileUtils.getStorageVolumes(this).size() < 2 || isChromeOS(this)) {
            // Fewer than two storage volumes means only the built-in storage is present, so the SD
            // card logo row and its divider are hidden.
            findViewById(R.id.show_sd_logo_view).setVisibility(View.GONE);
            findViewById(R.id.show_sd_logo_divider).setVisibility(View.GONE);
        }

        autoPlayVideoSwitch = (ImageView) findViewById(R.id.auto_play_video_switch);

        slideShuffleSwitch = (ImageView) findViewById(R.id.slide_shuffle_switch);
        autoSlideSwitch = (ImageView) findViewById(R.id.auto_slide_switch);

        mTrashTime = (TextView) findViewById(R.id.trash_time_text);
        videoLoopText = (TextView) findViewById(R.id.video_loop_text);
        slideAnimText = (TextView) findViewById(R.id.slide_anim_text);
        playTimeText = (TextView) findViewById(R.id.play_time_text);
        autoTimeText = (TextView) findViewById(R.id.auto_play_time_text);

        similarPicView = (LinearLayout) findViewById(R.id.similar_pic_view);
        // The auto-slide interval row and its divider are made visible only when auto-play of
        // slides is on; the auto_slide_switch branch in onClick shows or hides them later.
        if (AppPrefs.getInstance().isAutoPlaySlide()) {
            autoSlideView.setVisibility(View.VISIBLE);
            findViewById(R.id.auto_slide_view_divider).setVisibility(View.VISIBLE);
        }

        // Listeners are attached before initData fills the controls; both steps need the fields
        // assigned above, so they must come after every findViewById.
        initListener();
        initData();

        // Restores the scroll position saved by onSaveInstanceState as a fraction of the content
        // height, so it still fits when the screen size has changed.
        if (savedInstanceState != null) {
            float scrollPercent = savedInstanceState.getFloat("scrollPercent", 0);
            // Posted to the view's queue so it runs after layout, when getHeight and the child's
            // height are real values instead of zero.
            mScrollView.post(new Runnable() {
                @Override
                public void run() {
                    int height = mScrollView.getHeight();
                    int scrollHeight = mScrollView.getChildAt(0).getHeight();
                    // Undoes the save formula: with a fraction of 0.5, a 2000px child and a 500px
                    // viewport it scrolls to 0.5*2000-500 = 500.
                    mScrollView.scrollTo(0, (int) (scrollPercent * scrollHeight - height));
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Skipped when bindView has not run yet; the fraction is stored only when the child has a
        // height, which avoids dividing by zero.
        if (mScrollView != null) {
            int scrollPosition = mScrollView.getScrollY();
            int height = mScrollView.getHeight();
            int scrollHeight = mScrollView.getChildAt(0).getHeight();
            if (scrollHeight > 0) {
                // Stores the bottom edge of the visible area as a fraction; for example scrollY
                // 300 with an 800px viewport over 2200px of content gives (300+800)/2200 = 0.5.
                float scrollPercent = (float) (scrollPosition + height) / scrollHeight;
                outState.putFloat("scrollPercent", scrollPercent);
            }
        }
    }

    private void initListener() {
        backButton.setOnClickListener(this);
        findViewById(R.id.trash_time_view).setOnClickListener(this);
        findViewById(R.id.video_loop_view).setOnClickListener(this);
        findViewById(R.id.slide_anim_view).setOnClickListener(this);
        findViewById(R.id.slide_time_view).setOnClickListener(this);

        dayNightModeSwitch.setOnClickListener(this);
        autoSlideView.setOnClickListener(this);

        hidePicSwitch.setOnClickListener(this);
        hideVideoSwitch.setOnClickListener(this);
        enableTrashSwitch.setOnClickListener(this);
        hideTrashSwitch.setOnClickListener(this);

        showPicTimeSwitch.setOnClickListener(this);
        showPicAddrSwitch.setOnClickListener(this);
        showLocationAlbumSwitch.setOnClickListener(this);
        showSDLogoSwitch.setOnClickListener(this);

        autoPlayVideoSwitch.setOnClickListener(this);

        slideShuffleSwitch.setOnClickListener(this);
        autoSlideSwitch.setOnClickListener(this);

        similarPicView.setOnClickListener(this);
    }

    private void initData() {
        // These snapshots come from AppConfig and AppPrefs before the user can change anything,
        // and onDestroy relies on them being taken exactly once here.
        isHidePic = AppConfig.hidePic;
        isHideVideo = AppConfig.hideVideo;

        dayNightModeSwitch.setSelected(AppPrefs.getInstance().isNightMode());

        isShowLocation = AppPrefs.getInstance().isShowLocationAlbum();

        isShowSDLogo  = AppConfig.showSDLogo;

        // The saved slide animation type and video loop type are used as indexes into the title
        // arrays, so each must stay within the bounds of its array.
        slideAnimText.setText(getString(SlideController.animTitleIds[AppPrefs
                .getInstance().getSlideAnimType()]));

        videoLoopText
                .setText(getString(VideoOverlayView.loopString[PlayerPreferences
                        .getInstance().getLoopType()]));

        // The saved retention time is shown as "immediately" when it is zero or below; otherwise
        // it is a count passed to the singular or plural string.
        mTrashTime.setText(getTrashTimeText(AppConfig.trashTime));
        // Both slide durations are formatted as text through the same resource string; the
        // auto-slide value uses the identical pattern two lines below.
        playTimeText.setText(String.format(getString(R.string.setting_slide_time_value), AppConfig.slidePlayTime
                + ""));
        autoTimeText.setText(String.format(getString(R.string.setting_slide_time_value), AppConfig.autoSlideTime
                + ""));

        hidePicSwitch.setSelected(AppConfig.hidePic);
        hideVideoSwitch.setSelected(AppConfig.hideVideo);
        hideTrashSwitch.setSelected(AppConfig.hideTrash);

        showPicTimeSwitch.setSelected(AppPrefs.getInstance().isShowPicTime());
        showPicAddrSwitch.setSelected(AppPrefs.getInstance().isShowPicAddr());
        showLocationAlbumSwitch.setSelected(isShowLocation);
        showSDLogoSwitch.setSelected(AppConfig.showSDLogo);

        autoPlayVideoSwitch.setSelected(AppPrefs.getInstance().isAutoPlayVideo());

        slideShuffleSwitch.setSelected(AppPrefs.getInstance().isSuffleSlide());
        autoSlideSwitch.setSelected(AppPrefs.getInstance().isAutoPlaySlide());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume because the all-files permission can be granted or revoked in
        // system settings while this screen is in the background.
        checkTrashView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs when the user comes back from the permission screen opened for the trash feature;
        // nothing changes unless all-files access was actually granted on Android R or later.
        if (requestCode == REQUEST_CODE_PERMISSION_FOR_TRASH) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) {
                AppConfig.hideTrash = false;
                // On a fresh grant the trash bin is unhidden and the retention time is reset to 30
                // before both values are saved.
                AppConfig.trashTime = 30;
                AppPrefs.getInstance().setHideTrash(AppConfig.hideTrash);
                AppPrefs.getInstance().setTrashTime(AppConfig.trashTime);
                // Posts a new selection so screens that listen on the bus reload their content
                // with the trash settings now turned on.
                MainThreadBus.getInstance().post(SelectionBuilder.create());
                if (mTrashTime != null) {
                    mTrashTime.setText(getTrashTimeText(AppConfig.trashTime));
                }
                checkTrashView();
            }
        }
    }

    private void checkTrashView() {
        // On Android R and later, without all-files access, every trash row and divider is hidden;
        // otherwise the hide-trash and retention rows are shown and the switch is synced again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !ManageAllFileLauncher.isManageAllFilesGranted()) {
            findViewById(R.id.enable_trash_view_line).setVisibility(View.GONE);
            findViewById(R.id.enable_trash_view).setVisibility(View.GONE);
            findViewById(R.id.hide_trash_bin_view).setVisibility(View.GONE);
            findViewById(R.id.trash_time_divider).setVisibility(View.GONE);
            findViewById(R.id.trash_time_view).setVisibility(View.GONE);
        } else {
            // The enable-trash row stays hidden in this branch as well, so only the hide-bin and
            // retention-time controls are ever shown.
            findViewById(R.id.enable_trash_view).setVisibility(View.GONE);
            findViewById(R.id.hide_trash_bin_view).setVisibility(View.VISIBLE);
            findViewById(R.id.trash_time_divider).setVisibility(View.VISIBLE);
            findViewById(R.id.trash_time_view).setVisibility(View.VISIBLE);
            hideTrashSwitch.setSelected(AppConfig.hideTrash);
        }
    }

    @Override
    protected void onDestroy() {
        // Each setting captured in initData is compared with its current value; a refresh event is
        // posted only for settings that changed while the screen was open.
        if (isShowSDLogo != AppConfig.showSDLogo) {
            MainThreadBus.getInstance().post(SelectionBuilderS.create());
        }

        if (isHidePic != AppConfig.hidePic || isHideVideo != AppConfig.hideVideo) {
            // A change to either hide flag triggers a single index-0 ImageRef event, even when
            // both flags changed.
            MainThreadBus.getInstance().post(ImageRef.ofIndex(0));
        }

        if (isShowLocation != AppPrefs.getInstance().isShowLocationAlbum()) {
            MainThreadBus.getInstance().post(SelectionBuilderJ.create());
        }
        // The events are posted before the superclass teardown, while the activity is still valid.
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by resource id; any id that matches no branch, or the enable-trash
        // switch, does nothing.
        int id = v.getId();
        if (id == R.id.back) {
            AndroidUtil.end(this);
        } else if (id == R.id.day_night_mode_switch) {
            // The new state is the opposite of what the view currently shows; the theme is then
            // applied from the provider, which this code casts to ThemeSet.
            boolean selected = !dayNightModeSwitch.isSelected();
            dayNightModeSwitch.setSelected(selected);
            ThemeSet themeSet = (ThemeSet) ThemeManager.getInstance().getProvider();
            ThemeManager.getInstance().applyTheme(selected ? themeSet.getNightTheme() : themeSet.getDayTheme());
        } else if (id == R.id.video_loop_view) {
            new VideoLoopDialog(this, new VideoLoopDialog.OnLoopSelectedListener() {

                @Override
                public void onLoopSelected(String title) {
                    videoLoopText.setText(title);
                }
            }).show();
        } else if (id == R.id.slide_anim_view) {
            new SlideAnimDialog(this, new SlideAnimDialog.OnAnimSelectedListener() {

                @Override
                public void onAnimSelected(String title) {
                    slideAnimText.setText(title);
                }
            }).show();
        } else if (id == R.id.trash_time_view) {
            new TrashTimeDialog(this, new TrashTimeDialog.OnTrashTimeSelectedListener() {

                @Override
                public void onTrashTimeSelected(int time) {
                    // Choosing 0 while the trash still holds items asks for confirmation first,
                    // because saveTrashTime will then run the expiry step on those items;
                    // cancelling leaves the old time in place.
                    List<ImageEntity> list = HideImageDao.getInstance().getTrashedImages();
                    if (time == 0 && list != null && !list.isEmpty()) {
                        new ConfirmDialog(SettingActivity.this, getString(R.string.trash_empty),
                                getString(R.string.empty_trash_msg),
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        saveTrashTime(time);
                                    }
                                }).show();
                    } else {
                        saveTrashTime(time);
                    }
                }
            }).show();
        } else if (id == R.id.auto_slide_view) {
            showSetTimeDialog(true);
        } else if (id == R.id.slide_time_view) {
            showSetTimeDialog(false);
        } else if (id == R.id.similar_pic_view) {
            // The scan screen opens 100 ms after the tap instead of at once.
            similarPicView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(SettingActivity.this, SimilarPhotoScanActivity.class);
                    startActivity(intent);
                }
            }, 100);
        } else if (id == R.id.hide_pic_switch) {
            boolean selected = !hidePicSwitch.isSelected();
            // Persists only when the toggled value differs from the in-memory flag, so the flag,
            // the stored preference and the switch image stay in step.
            if (AppConfig.hidePic != selected) {
                AppConfig.hidePic = selected;
                AppPrefs.getInstance().setHidePic(selected);
                hidePicSwitch.setSelected(selected);
            }
        } else if (id == R.id.hide_video_switch) {
            boolean selected = !hideVideoSwitch.isSelected();
            if (AppConfig.hideVideo != selected) {
                AppConfig.hideVideo = selected;
                AppPrefs.getInstance().setHideVideo(selected);
                hideVideoSwitch.setSelected(selected);
            }
        } else if (id == R.id.enable_trash_switch) {
            // The enable-trash switch is ignored here; its row is never shown by checkTrashView.
            return;
        } else if (id == R.id.hide_trash_bin_switch) {
            boolean selected = !hideTrashSwitch.isSelected();
            if (AppConfig.hideTrash != selected) {
                AppConfig.hideTrash = selected;
                AppPrefs.getInstance().setHideTrash(selected);
                hideTrashSwitch.setSelected(selected);
                // Unlike the other hide flags, this one posts its refresh event right away instead
                // of waiting for onDestroy.
                MainThreadBus.getInstance().post(ImageRef.ofIndex(0));
            }
        } else if (id == R.id.show_pic_time_switch) {
            boolean selected = !showPicTimeSwitch.isSelected();
            if (AppPrefs.getInstance().isShowPicTime() != selected) {
                AppPrefs.getInstance().setShowPicTime(selected);
                showPicTimeSwitch.setSelected(selected);
            }
        } else if (id == R.id.show_pic_addr_switch) {
            boolean selected = !showPicAddrSwitch.isSelected();
            if (AppPrefs.getInstance().isShowPicAddr() != selected) {
                AppPrefs.getInstance().setShowPicAddr(selected);
                showPicAddrSwitch.setSelected(selected);
            }
        } else if (id == R.id.show_location_album_switch) {
            boolean selected = !showLocationAlbumSwitch.isSelected();
            if (AppPrefs.getInstance().isShowLocationAlbum() != selected) {
                AppPrefs.getInstance().setShowLocationAlbum(selected);
                showLocationAlbumSwitch.setSelected(selected);
                // Turning location albums off removes the album named by the address string from
                // the repository at once; turning them on only saves the preference, and onDestroy
                // posts the reload event.
                if (!selected) {
                    ImageRepository.getInstance().removeAlbum(getString(R.string.address));
                }
            }
        } else if (id == R.id.show_sd_logo_switch) {
            boolean selected = !showSDLogoSwitch.isSelected();
            if (AppConfig.showSDLogo != selected) {
                AppConfig.showSDLogo = selected;
                AppPrefs.getInstance().setShowSdLogo(selected);
                showSDLogoSwitch.setSelected(selected);
            }
        } else if (id == R.id.auto_play_video_switch) {
            boolean selected = !autoPlayVideoSwitch.isSelected();
            // No comparison with the stored value is made here, so every tap writes the
            // preference.
            autoPlayVideoSwitch.setSelected(selected);
            AppPrefs.getInstance().setAutoPlayVideo(selected);
        } else if (id == R.id.slide_shuffle_switch) {
            boolean selected = !slideShuffleSwitch.isSelected();
            if (AppPrefs.getInstance().isSuffleSlide() != selected) {
                AppPrefs.getInstance().setSuffleSlide(selected);
                slideShuffleSwitch.setSelected(selected);
            }
        } else if (id == R.id.auto_slide_switch) {
            boolean selected = !autoSlideSwitch.isSelected();
            if (AppPrefs.getInstance().isAutoPlaySlide() != selected) {
                AppPrefs.getInstance().setAutoPlaySlide(selected);
                autoSlideSwitch.setSelected(selected);
                // Shows or hides the interval row and its divider together with the switch, the
                // same way bindView sets them up.
                autoSlideView.setVisibility(selected ? View.VISIBLE : View.GONE);
                findViewById(R.id.auto_slide_view_divider).setVisibility(selected ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Opens the duration dialog for either the auto-slide interval or the slideshow play time,
     * chosen by autoSlide; this callback only updates the label.
     */
    private void showSetTimeDialog(final boolean autoSlide) {
        new SlideTimeDialog(this, autoSlide, new SlideTimeDialog.OnTimeSelectedListener() {
            @Override
            public void onTimeSelected(String time) {
                // Empty values and values that start with "0", such as "0" or "05", leave the
                // label unchanged.
                if (!TextUtils.isEmpty(time) && !time.startsWith("0")) {
                    if (autoSlide) {
                        autoTimeText.setText(String.format(getString(R.string.setting_slide_time_value), time));
                    } else {
                        playTimeText.setText(String.format(getString(R.string.setting_slide_time_value), time));
                    }
                }
            }
        }).show();
    }

    /**
     * Saves the new retention time to memory and preferences, refreshes the label, then starts the
     * background run that expires trashed images under the new rule.
     */
    private void saveTrashTime(int time) {
        AppConfig.trashTime = time;
        AppPrefs.getInstance().setTrashTime(time);
        mTrashTime.setText(getTrashTimeText(time));
        BackgroundExecutor.getInstance().execute(this);
    }

    private String getTrashTimeText(int time) {
        // AppConfig.trashTime is set before each call, so 1 picks the singular string and 30 the
        // plural one; the number itself always comes from time.
        if (time <= 0) {
            return getString(R.string.trash_time_immediately);
        } else {
            return getString(AppConfig.trashTime < 2 ? R.string.setting_trash_time_value : R.string.setting_trash_times_value,
                    String.valueOf(time));
        }
    }

    @Override
    public void run() {
        final List<ImageEntity> list = HideImageDao.getInstance().getTrashedImages();
        // trashExpiredImages receives this activity and is called from the main thread, so the
        // list is passed through runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadTrashFinish(list);
            }
        });
    }

    private void loadTrashFinish(List<ImageEntity> list) {
        // Passes the full trashed list, which may be null or empty, to ImageActions, which applies
        // the retention time already saved.
        ImageActions.trashExpiredImages(this, list);
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        AppTheme appTheme = (AppTheme) theme;
        // Each setter returns the FileConfig instance, which is why the calls can be chained:
        // progress drawable first, then the accent, secondary text, divider and icon colours.
        FileConfig.getInstance()
                .setProgressDrawable(
                        UiUtils.getProgressDrawable(this))
                .setAccentColor(appTheme.getAccentColor())
                .setSecondaryTextColor(appTheme.getSecondaryTextColor()).setDividerColor(appTheme.getDividerColor()).setIconColor(appTheme.getIconColor());

    }
}
