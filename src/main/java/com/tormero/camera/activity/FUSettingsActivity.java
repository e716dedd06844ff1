/*
 * Runs the camera settings screen. bindView wires each preference row and syncs dependent rows to
 * the stored values, and one onClick dispatches every tap. Before the layout is set,
 * interceptBeforeSetContentView snapshots five settings. onBackPressed compares them with the
 * current values and returns one changed-flag per setting to the caller. SD-card saving may need
 * folder access picked through the system document-tree picker and kept as a persisted URI grant;
 * onResume and setSdcardEnable re-derive the SD and storage-path rows from that. Because recreate
 * is disabled, a language switch rebuilds the content view in place and restores the scroll
 * offset.
 */
package com.tormero.camera.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.lb.library.StatusBarUtil;
import com.lb.library.ThreadUtils;
import com.lb.library.ToastUtils;
import com.lb.library.VersionUtil;
import com.lb.library.ViewBackgroundUtil;
import com.lb.library.dialog.CommenMaterialDialog;
import com.lb.library.permission.PermissionRequest;
import com.lb.library.permission.PermissionSettingsDialog;
import com.lb.library.permission.PermissionUtils;
import com.tormero.adv.dialog.RateDialog;
import com.tormero.appwall.AppWallManager;
import com.tormero.appwall.model.GiftDataSource.DataChangeListener;
import com.tormero.beautycam.R;
import com.tormero.camera.activity.base.BaseActivity;
import com.tormero.camera.model.storage.CameraStorage;
import com.tormero.camera.model.ui.preference.PreferenceItemView;
import com.tormero.camera.state.EmptyState;
import com.tormero.camera.utils.DialogStyles;
import com.tormero.camera.utils.FuDataPreferences;
import com.tormero.camera.view.AppWallSettingCountView;
import com.tormero.camera.view.SettingScrollView;
import com.tormero.event.MainThreadBus;
import com.tormero.file.util.FileUtils;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.util.DateGroupUtils;
import com.tormero.language.LanguageHelper;
import com.tormero.privacy.PrivacyPolicyActivity;
import com.tormero.privacy.PrivacyPolicyParams;
import com.tormero.update.UpdateManager2;

import java.util.List;
import java.util.Locale;

/**
 * Acts as its own click, gift-count and preference-change listener, so onClick, onDataChanged and
 * onPreferenceChanged are also called from the views and AppWallManager.
 */
public class FUSettingsActivity extends BaseActivity
        implements View.OnClickListener, DataChangeListener,
        PreferenceItemView.PreferenceChangedListener {

    /**
     * The request codes are kept distinct so onActivityResult and the permission callbacks can
     * tell the folder picker, the location request and the SD-card grant apart.
     */
    private static final int REQUEST_CODE_FOR_LOCATION = 1;
    private static final int REQUEST_CODE_FOR_SELECT_FOLDER = 2;
    public static final int REQUEST_CODE_FOR_SD_CARD_PERMISSION = 4;

    private PreferenceItemView mLocationItemView;
    private PreferenceItemView mTimeStampItemView;
    private PreferenceItemView mSdcardItemView;
    private PreferenceItemView mStorageItemView;
    private PreferenceItemView mContinuousShootingItemView;
    private PreferenceItemView mHideUpdateReminderItemView;

    private PreferenceItemView mContinuousShootingCountItemView;
    private PreferenceItemView mContinuousShootingTimeItemView;


    /**
     * Values from before the screen opened, captured in interceptBeforeSetContentView and compared
     * only in onBackPressed to build the result flags.
     */
    private boolean oldVibrationFeedbackBtn;
    private boolean oldFloatingShutterBtn;
    private boolean oldUseEnglish;
    private PreferenceItemView mLanguageOptionsItemView;
    private AppWallSettingCountView mAppNum;
    private SettingScrollView mContentScrollView;
    /**
     * Scroll offset saved just before the language branch rebuilds the layout; bindView restores
     * it only when it is non-zero, so a first open starts at the top.
     */
    private int scrollTopPosition;
    private boolean oldContinuousShootingBtn;
    private String oldRootPath;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fu_setting;
    }

    @Override
    protected void bindView(View container, Bundle savedInstanceState) {
        // Dark status-bar icons; from Android O the navigation bar is also made white with dark
        // icons to match.
        StatusBarUtil.setStatusBarLightMode(this, true);
        Toolbar mToolbar = findViewById(R.id.setting_toolbar);
        mToolbar.setNavigationOnClickListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setNavigationBarColor(Color.WHITE);
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }

        mLocationItemView = (PreferenceItemView) findViewById(R.id.setting_location_photo);
        mLocationItemView.setOnClickListener(this);
        onPreferenceChanged(mLocationItemView, mLocationItemView.getPreference().isOn());

        mTimeStampItemView = (PreferenceItemView) findViewById(R.id.setting_time_stamp);
        mTimeStampItemView.setOnPreferenceChangedListener(this);
        onPreferenceChanged(mTimeStampItemView, mTimeStampItemView.getPreference().isOn());

        mContinuousShootingItemView = (PreferenceItemView) findViewById(R.id.setting_continuous_shooting);
        mContinuousShootingCountItemView = (PreferenceItemView) findViewById(R.id.setting_continuous_shooting_count);
        mContinuousShootingTimeItemView = (PreferenceItemView) findViewById(R.id.setting_continuous_shooting_time);

        mContinuousShootingItemView.setOnPreferenceChangedListener(this);
        // Syncing once at bind time greys out the shot-count and interval rows when continuous
        // shooting is already on, before the user touches anything.
        onPreferenceChanged(mContinuousShootingItemView, mContinuousShootingItemView.getPreference().isOn());

        // The SD row uses both listeners: taps go through onClick so access can be checked first,
        // and value changes go to onPreferenceChanged to show or hide the storage-path row.
        mSdcardItemView = (PreferenceItemView) findViewById(R.id.setting_sd_card);
        mSdcardItemView.setOnClickListener(this);
        mSdcardItemView.setOnPreferenceChangedListener(this);

        mStorageItemView = (PreferenceItemView) findViewById(R.id.setting_storage_path);
        // On Android 11 and later the storage-path row is hidden and gets no click listener, so
        // the folder picker can never be opened there.
        if (VersionUtil.isAndroid11OrLater()) {
            mStorageItemView.setVisibility(View.GONE);
        } else {
            // The stored folder path is shown as the summary, or FuDataPreferences.defaultKey if
            // none was ever picked.
            mStorageItemView.setSummary(FuDataPreferences.getInstance().getString("storage_path",
                    FuDataPreferences.defaultKey));
            mStorageItemView.setOnClickListener(this);
        }

        mLanguageOptionsItemView = (PreferenceItemView) findViewById(R.id.setting_language_options);
        mLanguageOptionsItemView.setOnClickListener(this);

        findViewById(R.id.setting_location_photo).setOnClickListener(this);
        findViewById(R.id.setting_hot_app).setOnClickListener(this);
        findViewById(R.id.setting_rate_for_us).setOnClickListener(this);
        findViewById(R.id.setting_privacy_policy).setOnClickListener(this);
        mAppNum = findViewById(R.id.setting_gift_count);

        mContentScrollView = findViewById(R.id.content_scroll_view);
        // After a language rebuild the list is dimmed to 0.1 alpha and restored in a posted
        // runnable, so the jump to the old offset happens after the new views are laid out.
        if (scrollTopPosition != 0) {
            mContentScrollView.setAlpha(0.1f);
            mContentScrollView.post(new Runnable() {
                @Override
                public void run() {
                    mContentScrollView.setAlpha(1);
                    mContentScrollView.scrollTo(0, scrollTopPosition);
                }
            });
        }
        // Fills the gift badge now because mAppNum has just been found; earlier calls skip it
        // while it is still null.
        onDataChanged();

        mHideUpdateReminderItemView = (PreferenceItemView) findViewById(R.id.setting_item_hide_update_reminder);
        mHideUpdateReminderItemView.setOnClickListener(this);
        mHideUpdateReminderItemView.getSelectBox().setSelected(UpdateManager2.getInstance().isUpdateReminderHidden());

        findViewById(R.id.setting_item_new_version).setOnClickListener(this);
        // Update check runs asynchronously, and the "new version" label is shown only if the
        // result flag is true.
        UpdateManager2.getInstance().checkUpdateForResult(this, result -> {
            boolean hasNewVersion = result.getFlag();
            findViewById(R.id.new_version_text).setVisibility(hasNewVersion ? View.VISIBLE : View.GONE);
        });

    }

    /**
     * The snapshot must be read before the content view is set and before any toggle can write
     * preferences; otherwise onBackPressed would compare against already-changed values.
     */
    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        oldUseEnglish = FuDataPreferences.getInstance().getBoolean("use_english_key", false);
        oldFloatingShutterBtn = FuDataPreferences.getInstance().getBoolean("float_shutter_button", false);
        oldVibrationFeedbackBtn = FuDataPreferences.getInstance().getBoolean("vibration_feedback", false);
        oldContinuousShootingBtn = FuDataPreferences.getInstance().getBoolean("continuous_shooting", false);
        oldRootPath = CameraStorage.getRootPath();
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    /**
     * Left empty, so recreate on this activity does nothing; the language branch in onClick
     * rebuilds the views itself instead.
     */
    @Override
    public void recreate() {

    }

    /**
     * Un-hides, in ImageRepository and on a background thread, the album folder that holds the
     * current root path, so photos saved to a new storage location show in the gallery.
     */
    private void updateAlbumHide() {
        ThreadUtils.BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String dehiddenPath = FileUtils.getFolderPath(CameraStorage.getRootPath());
                ImageRepository.getInstance().setAlbumHidden(dehiddenPath, false);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CODE_FOR_SELECT_FOLDER == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getData() != null) {
                    // Only the URI's path part is stored; an empty path leaves the old setting and
                    // summary unchanged, and an EmptyState is posted on the main-thread bus only
                    // after a real change.
                    String path = data.getData().getPath();
                    if (!TextUtils.isEmpty(path)) {
                        FuDataPreferences.getInstance().putString("storage_path", path);
                        mStorageItemView.setSummary(path);
                        MainThreadBus.getInstance().post(new EmptyState());
                    }
                }
            }
        } else if (REQUEST_CODE_FOR_LOCATION == requestCode) {
            // Reached when the user returns from the system settings page opened by the
            // denied-permission dialog; location is switched on only if both permissions are now
            // held.
            if (PermissionUtils.hasPermissions(this, LOCATION_PERMISSION)) {
                mLocationItemView.getPreference().onClick();
            }
        } else if (REQUEST_CODE_FOR_SD_CARD_PERMISSION == requestCode) {
            // A null intent means the picker was cancelled, so nothing changes and no toast is
            // shown.
            if (data != null) {
                Uri uri = data.getData();
                try {
                    // Any failure after this point, for example takePersistableUriPermission
                    // throwing because the URI carries no grant, falls into the catch and shows
                    // the failure toast.
                    if(!CameraStorage.isValidSdcardUri(uri)){
                        //选择外部sd卡的uri无效,未授权,需要重新授权
                        return;
                    }
                    ContentResolver resolver = getContentResolver();
                    // The grant is persisted so access survives restarts; setSdcardEnable later
                    // treats an empty persisted-permission list as no SD access.
                    resolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    // Either way the SD switch is turned on; the album is un-hidden only when the
                    // card is actually writable.
                    if (CameraStorage.isSdcardWritable()) {
                        mSdcardItemView.getPreference().setValue(Boolean.valueOf(true));
                        ToastUtils.showLong(this, R.string.sdcard_path_tip_success);
                        updateAlbumHide();
                    } else {
                        mSdcardItemView.getPreference().setValue(Boolean.valueOf(true));
                        ToastUtils.showLong(this, R.string.failed);
                    }
                } catch (Exception e) {
                    ToastUtils.showLong(this, R.string.sdcard_path_tip_failed);
                }
            }
        }
    }

    /**
     * The listener is registered only while attached, and the count is refreshed first so changes
     * missed while detached are shown.
     */
    @Override
    public void onAttachedToWindow() {
        onDataChanged();
        AppWallManager.getInstance().addAppWallListener(this);
        super.onAttachedToWindow();
    }


    @Override
    public void onDetachedFromWindow() {
        AppWallManager.getInstance().removeAppWallListener(this);
        super.onDetachedFromWindow();
    }

    /**
     * Each flag is true when the stored value differs from the snapshot. For example, if English
     * was off on entry and on now, is_language_changed is true. Toggling a setting twice leaves
     * its flag false.
     */
    @Override
    public void onBackPressed() {
        boolean isLanguageChanged = false;
        if (oldUseEnglish != FuDataPreferences.getInstance().getBoolean("use_english_key", false)) {
            isLanguageChanged = true;
        }

        boolean isFloatBtnChanged = false;
        if (oldFloatingShutterBtn != FuDataPreferences.getInstance().getBoolean("float_shutter_button", false)) {
            isFloatBtnChanged = true;
        }

        boolean isVibrationChanged = false;
        if (oldVibrationFeedbackBtn != FuDataPreferences.getInstance().getBoolean("vibration_feedback", false)) {
            isVibrationChanged = true;
        }

        boolean isContinuousShootingChanged = false;
        if (oldContinuousShootingBtn != FuDataPreferences.getInstance().getBoolean("continuous_shooting", false)) {
            isContinuousShootingChanged = true;
        }
        boolean pathChaged = !CameraStorage.getRootPath().equals(oldRootPath);

        Intent intent = new Intent();
        intent.putExtra("is_language_changed", isLanguageChanged);
        intent.putExtra("is_floating_button_changed", isFloatBtnChanged);
        intent.putExtra("is_vibration_feedback_changed", isVibrationChanged);
        intent.putExtra("is_continuous_shooting_changed", isContinuousShootingChanged);
        intent.putExtra("is_path_changed", pathChaged);
        // Result code 1 is fixed, not RESULT_OK, so the caller must test for 1 and then read the
        // extras.
        setResult(1, intent);
        super.onBackPressed();
    }

    /**
     * Both fine and coarse location are requested and checked together as one group.
     */
    public static final String[] LOCATION_PERMISSION = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Every branch matches a view given this listener in bindView; the final else catches the
     * toolbar navigation icon and behaves like back.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.setting_storage_path) {
            SelectFolderActivity.start(this, REQUEST_CODE_FOR_SELECT_FOLDER);
        } else if (v.getId() == R.id.setting_sd_card) {
            // Turning the switch off, running on Android 11+, or already having a writable card
            // toggles directly; only turning it on without write access goes through the grant
            // flow.
            if (mSdcardItemView.getPreference().isOn() || VersionUtil.isAndroid11OrLater() || CameraStorage.isSdcardWritable()) {
                mSdcardItemView.getPreference().onClick();
                updateAlbumHide();
            } else {
                // need_permission makes setSdcardEnable also require a persisted URI grant before
                // it shows the switch as on.
                FuDataPreferences.getInstance().putBoolean("need_permission", true);
                grantSdcardPermission();
            }
        } else if (v.getId() == R.id.setting_location_photo) {
            boolean enable = mLocationItemView.getPreference().isOn();
            // Only the off-to-on change needs permission; the result comes back through
            // onPermissionsGranted or onPermissionsDenied, which switch it on or show the settings
            // dialog.
            if (!enable && !PermissionUtils.hasPermissions(this, LOCATION_PERMISSION)) {
                CommenMaterialDialog.DialogParams params = DialogStyles.createMaterialDialog(this);
                params.message = getString(R.string.m_permissions_location_ask);
                PermissionRequest request = new PermissionRequest.RequestBuilder(this, REQUEST_CODE_FOR_LOCATION, LOCATION_PERMISSION)
                        .setDialogParams(params).build();
                PermissionUtils.requestPermissions(request);
            } else {
                mLocationItemView.getPreference().setValue(Boolean.valueOf(!enable));
            }
        } else if (v.getId() == R.id.setting_language_options) {
            // The new language flag is stored before LanguageHelper runs so it reads the updated
            // choice.
            boolean selected = mLanguageOptionsItemView.getPreference().isOn();
            //1.设置即将更改的语言
            selected = !selected;
            mLanguageOptionsItemView.getPreference().setValue(Boolean.valueOf(selected));
            //2.更改语言
            LanguageHelper.recreateIfLanguageChanged(this);
            // Selected forces English with no country; unselected means the system default locale.
            Locale changeLocale = selected ? new Locale("en", "") : Locale.getDefault();
            // On Android N and later the locale list is also replaced by that single locale.
            Configuration configuration = getResources().getConfiguration();
            configuration.setLocale(changeLocale);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleList localeList = new LocaleList(changeLocale);
                configuration.setLocales(localeList);
            }
            // Routed through the override below, which pushes the configuration into the
            // activity's resources so later getString calls use the new language.
            onConfigurationChanged(configuration);
            LanguageHelper.onActivityCreated(this, (Bundle) null);

            //3.重新创建视图
            int oldTopPadding = mContentView.getPaddingTop();
            scrollTopPosition = mContentScrollView.getScrollTopPosition();
            prepareContentView(new Bundle());
            mContentView.setPadding(0, oldTopPadding, 0, 0);
            // The rebuilt views start from layout defaults, so the SD row's visibility and value
            // are re-derived just as onResume does.
            setSdcardEnable(!TextUtils.isEmpty(CameraStorage.sdcardPath) && VersionUtil.isLollipopOrLater());
            DateGroupUtils.reset();

        } else if (v.getId() == R.id.setting_hot_app) {
            AppWallManager.getInstance().openGiftWall((Context) this);
        } else if (v.getId() == R.id.setting_rate_for_us) {
            // Opens the rating dialog with every boolean option off.
            RateDialog.showRateDialog(this, null, false, false, false, false);
        } else if (v.getId() == R.id.setting_privacy_policy) {
            // Separate policy pages are given for Chinese and other locales; PrivacyPolicyActivity
            // chooses which one to show.
            PrivacyPolicyParams params = new PrivacyPolicyParams()
                    .setTitle(getString(R.string.privacy_policy_title))
                    .setUrl("https://privacy.example/camera/AppPrivacy.html")
                    .setChineseUrl("https://privacy.example/camera/AppPrivacy_cn.html");
            PrivacyPolicyActivity.open(this, params);
        } else if (v.getId() == R.id.setting_item_hide_update_reminder) {
            // currentState is the new hidden state, the opposite of the stored one, and is written
            // to the manager and the select box so both stay in step.
            boolean currentState = !UpdateManager2.getInstance().isUpdateReminderHidden();
            UpdateManager2.getInstance().setHideUpdateReminder(currentState);
            mHideUpdateReminderItemView.getSelectBox().setSelected(currentState);
        } else if (v.getId() == R.id.setting_item_new_version) {
            UpdateManager2.getInstance().checkUpdate(this);
        } else {
            onBackPressed();
        }
    }

    /**
     * updateConfiguration applies the new locale to this activity's resources, which the language
     * branch relies on before it inflates the new layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        getResources().updateConfiguration(newConfig, dm);
    }

    /**
     * Null-guarded because AppWallManager and onAttachedToWindow can call this before bindView has
     * found the badge. A count of zero or less hides the badge, and for example 3 shows "3".
     */
    @Override
    public void onDataChanged() {
        if (mAppNum != null) {
            int num = AppWallManager.getInstance().getGiftCount();
            if (num > 0) {
                mAppNum.setText(String.valueOf(num));
                mAppNum.setVisibility(View.VISIBLE);
            } else {
                mAppNum.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only the location request is handled here; a grant that still lacks either location
     * permission is treated as a denial.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (REQUEST_CODE_FOR_LOCATION == requestCode) {
            if (PermissionUtils.hasPermissions(this, LOCATION_PERMISSION)) {
                mLocationItemView.getPreference().onClick();
            } else {
                onPermissionsDenied(requestCode, perms);
            }
        }
    }

    /**
     * Always shows the location message whatever the request code, since location is the only
     * runtime permission this screen asks for. The request code is passed on so the return from
     * system settings reaches onActivityResult.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        CommenMaterialDialog.DialogParams params = DialogStyles.createMaterialDialog(this);
        params.message = getString(R.string.m_permissions_location_ask_again);
        new PermissionSettingsDialog.Builder(this)
                .setDialogParams(params).setRequestCode(requestCode).build().show();
    }

    /**
     * For example, switching SD saving on before Android 11 hides the storage-path row, and
     * switching continuous shooting on disables the shot-count and interval rows. Changes from any
     * other row are ignored.
     */
    @Override
    public void onPreferenceChanged(PreferenceItemView preferenceView, Object value) {
        if (mSdcardItemView == preferenceView) {
            if (!VersionUtil.isAndroid11OrLater()) {
                boolean isUseSetCard = (Boolean) value;
                mStorageItemView.setVisibility(isUseSetCard ? View.GONE : View.VISIBLE);
            }
        } else if (mContinuousShootingItemView == preferenceView) {
            boolean isChecked = (Boolean) value;
            ViewBackgroundUtil.setViewEnabled(mContinuousShootingCountItemView, !isChecked);
            ViewBackgroundUtil.setViewEnabled(mContinuousShootingTimeItemView, !isChecked);
        }
    }

    /**
     * Shows an explanation dialog; only its confirm button opens the system folder-tree picker,
     * whose result is handled in onActivityResult under the SD-card request code.
     */
    public void grantSdcardPermission() {
        LayoutInflater factory = getLayoutInflater();
        View dialogView = factory.inflate(R.layout.libfile_activity_accredit, null);

        AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).show();
        // The title and both message lines are aligned to the view's start edge, so right-to-left
        // languages align correctly.
        dialogView.findViewById(R.id.libfile_guide_dialog_title).setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        dialogView.findViewById(R.id.libfile_guide_dialog_message1).setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        dialogView.findViewById(R.id.libfile_guide_dialog_message2).setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);

        TextView confirm = dialogView.findViewById(R.id.libfile_dialog_button_confirm);
        int themeColor = getResources().getColor(R.color.colorAccent);
        confirm.setTextColor(themeColor);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent;
                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                startActivityForResult(intent, REQUEST_CODE_FOR_SD_CARD_PERMISSION);
            }
        });
        TextView cancel = dialogView.findViewById(R.id.libfile_dialog_button_cancel);
        cancel.setTextColor(themeColor);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Re-checked on every resume because the card or the persisted grants may have changed while
     * the screen was hidden, for example after the document picker returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setSdcardEnable(!TextUtils.isEmpty(CameraStorage.sdcardPath) && VersionUtil.isLollipopOrLater());
    }


    /**
     * When enabled, the switch shows save_sd. Before Android 11, if need_permission was set, it
     * also needs at least one persisted URI grant: save_sd true but no grants shows it off. enable
     * then becomes that effective value, which decides whether the storage-path row is hidden.
     */
    public void setSdcardEnable(boolean enable) {
        if (enable) {
            mSdcardItemView.setVisibility(View.VISIBLE);
            boolean sCardPath = FuDataPreferences.getInstance().getBoolean("save_sd", false);
            if (!VersionUtil.isAndroid11OrLater() &&
                    FuDataPreferences.getInstance().getBoolean("need_permission", false)) {
                List<UriPermission> permissions = getContentResolver().getPersistedUriPermissions();
                sCardPath = sCardPath && !permissions.isEmpty();
            }
            mSdcardItemView.getPreference().setValue(Boolean.valueOf(sCardPath));
            enable = sCardPath;
        } else {
            // With no card path the switch is forced off and hidden, and the dependent rows are
            // resynced to that off value.
            mSdcardItemView.getPreference().setValue(Boolean.valueOf(false));
            mSdcardItemView.setVisibility(View.GONE);
            onPreferenceChanged(mSdcardItemView, mSdcardItemView.getPreference().isOn());
        }

        if (!VersionUtil.isAndroid11OrLater()) {
            int visibility = enable ? View.GONE : View.VISIBLE;
            mStorageItemView.setVisibility(visibility);
        }
    }


}
