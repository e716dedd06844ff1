/*
 * Gives every gallery screen a shared lifecycle. onCreate picks the day or night style from
 * ThemeManager, wraps the context for the chosen language, inflates the subclass layout, asks for
 * the storage permissions that fit the platform level, and applies the current theme. Subclasses
 * steer these steps by overriding small boolean hooks such as needRegisterAppBus,
 * needColorListener and autoCheckPermission, and they supply getLayoutId and bindView. onDestroy
 * undoes the registrations by asking the same hooks again, so a hook must give the same answer for
 * the life of the activity. Permission results pass through PermissionHelper into
 * onPermissionsGranted and onPermissionsDenied, where a still-missing permission leads to a
 * settings dialog.
 */
package com.tormero.gallery.base;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.lb.library.ActivityTracker;
import com.lb.library.StatusBarUtil;
import com.lb.library.dialog.CommenMaterialDialog;
import com.lb.library.permission.AppSettingsDialog;
import com.lb.library.permission.PermissionHelper;
import com.lb.library.permission.PermissionRequest;
import com.tormero.base.theme.OnThemeChangedListener;
import com.tormero.base.theme.Theme;
import com.tormero.base.theme.ThemeManager;
import com.tormero.beautycam.R;
import com.tormero.event.MainThreadBus;
import com.tormero.gallery.dialog.MaterialDialogs;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.image2.ConfigurationHolder;
import com.tormero.gallery.module.sharedElements.SharedElement;
import com.tormero.gallery.module.sharedElements.SharedElementCache;
import com.tormero.gallery.module.theme.AppTheme;
import com.tormero.gallery.popup.MenuItem;
import com.tormero.language.LanguageHelper;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements OnThemeChangedListener, PermissionHelper.PermissionCallbacks {
    protected View mContentView;
    public int mScrollIndex;
    /**
     * Set false in onCreate once past the intercept hook and true at the start of onDestroy, so
     * other code can tell whether this activity is being torn down.
     */
    public boolean isDestroy;

    /**
     * Request codes for results started from gallery screens; they stay below the permission codes
     * at 1999 and up, so the two kinds never collide.
     */
    public static final int REQUEST_CODE_CAMERA = 1;
    public static final int REQUEST_CODE_PUZZLE = 2;
    public static final int REQUEST_CODE_EDIT = 3;
    public static final int REQUEST_CODE_CUT = 4;
    public static final int REQUEST_CODE_PICK = 5;
    public static final int REQUEST_CODE_SHARE = 6;
    public static final int REQUEST_CODE_SET_AS = 7;
    public static final int REQUEST_CODE_ADD_TO = 8;

    /**
     * Permission request codes; only the camera and storage codes get special handling in
     * onPermissionsGranted and onPermissionsDenied.
     */
    public static final int REQUEST_CODE_CAMERA_PERMISSION = 1999;
    public static final int REQUEST_CODE_STROAGE_PERMISSION = 2000;
    public static final int REQUEST_CODE_PERMISSION_FOR_TRASH = 2001;
    public static final int REQUEST_CODE_PERMISSION_FOR_PRIVACY = 2002;
    public static final int REQUEST_CODE_PERMISSION_FOR_MOVE = 2003;

    /**
     * Storage set for API levels below 30.
     */
    private static final String[] STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * API 30 to 32 add ACCESS_MEDIA_LOCATION to the read/write pair.
     */
    private static final String[] STORAGE_PERMISSIONS_API30 = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_MEDIA_LOCATION};

    /**
     * From API 33 the per-media read permissions take the place of the broad storage ones.
     */
    public static final String[] PERMISSIONS_33 = new String[]{
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.ACCESS_MEDIA_LOCATION,
    };

    /**
     * Picks the array by platform level. For example, SDK 31 fails the first test and gets the
     * three-entry API 30 set, while SDK 29 gets the plain pair. The same method feeds both the
     * request and the recheck, so the two always agree.
     */
    public static String[] getStoragePermissions() {
        if (Build.VERSION.SDK_INT >= 33) {
            return PERMISSIONS_33;
        } else if (Build.VERSION.SDK_INT >= 30) {
            return STORAGE_PERMISSIONS_API30;
        } else {
            return STORAGE_PERMISSIONS;
        }
    }

    public static final String GROUP_ENTITY = "group_entity";
    public static final String DATA_TYPE = "data_type";

    static {
        // Runs once when the class loads, before any subclass instance exists, so vector resources
        // resolve through AppCompat on every screen.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Layout inflated in onCreate; its root becomes mContentView and is passed to bindView.
     */
    protected abstract int getLayoutId();

    /**
     * Called once after setContentView with the inflated root; it is skipped when inflation yields
     * null or the intercept hook stopped onCreate.
     */
    protected void bindView(View view, Bundle savedInstanceState) {
    }

    protected boolean isTranslucentStatusStyle() {
        return true;
    }

    protected boolean isCheckScroll() {
        return false;
    }

    protected boolean isShowNavigationIcon() {
        return true;
    }

    protected boolean needRegisterAppBus() {
        return false;
    }

    protected boolean needColorListener() {
        return true;
    }

    protected boolean autoCheckPermission() {
        return true;
    }

    protected boolean isTopActivity() {
        return ActivityTracker.getInstance().getCurrentActivity() == this;
    }

    /**
     * Returning true ends onCreate right after the tracker is set up. No layout, bus registration,
     * permission request, theme listener or theme pass runs.
     */
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        return false;
    }

    /**
     * The context exactly as passed in, kept before the language wrapper is applied.
     */
    public Context baseContext;

    /**
     * Theme lightness chosen at creation; onThemeChanged compares against it to decide whether to
     * recreate.
     */
    private boolean mLightTheme = true;

    @Override
    protected void attachBaseContext(Context newBase) {
        baseContext = newBase;
        // The wrapped context becomes the activity's base, so resources resolved later go through
        // it.
        super.attachBaseContext(LanguageHelper.wrapContext(newBase));
    }

    protected void onCreate(Bundle savedInstanceState) {
        // A dark theme (night mode) takes the gallery's night style before the window is made.
        mLightTheme = ThemeManager.getInstance().getTheme().isLightTheme();
        if (!mLightTheme) {
            setTheme(R.style.gallery_night_theme);
        }
        super.onCreate(savedInstanceState);
        LanguageHelper.onActivityCreated(this, savedInstanceState);

        ActivityTracker.getInstance().init(getApplication());
        if (interceptBeforeSetContentView(savedInstanceState)) {
            return;
        }

        if (needRegisterAppBus()) {
            MainThreadBus.getInstance().register(this);
        }
        isDestroy = false;
        // Inflated with a null parent, so the root's own layout_ attributes are ignored.
        mContentView = getLayoutInflater().inflate(getLayoutId(), null);
        if (mContentView != null) {
            // A view with this id, if the layout has one, is handed to StatusBarUtil so it fits
            // the status bar that changeStateBar makes transparent.
            View actionBar = mContentView.findViewById(R.id.action_bar_margin_top);
            if (actionBar != null) {
                StatusBarUtil.adjustViewForStatusBar(actionBar);
            }
        }

        if (!ActivityTracker.getInstance().isForeground()) {
            ActivityTracker.getInstance().setForeground(true);
        }
        // The request goes out only when some permission in the level's set is missing; the answer
        // comes back through onRequestPermissionsResult.
        if (autoCheckPermission()) {
            if (!PermissionHelper.hasPermissions(this, getStoragePermissions())) {
                PermissionHelper.requestPermissions(new PermissionRequest.Builder(this, REQUEST_CODE_STROAGE_PERMISSION, getStoragePermissions())
                        .setDialogParams(MaterialDialogs.createParams(this)).build());
            }
        }

        if (needColorListener()) {
            ThemeManager.getInstance().addListener(this);
        }
        if (mContentView != null) {
            // Content is set after the theme listener is added, and bindView sees the view already
            // attached to the window.
            setContentView(mContentView);
            bindView(mContentView, savedInstanceState);
        }

        // mLightTheme was just read from this same theme, so this first call never recreates; it
        // only applies the status and navigation bar colors.
        onThemeChanged(ThemeManager.getInstance().getTheme());
    }

    protected void onDestroy() {
        isDestroy = true;
        LanguageHelper.onActivityDestroyed(this);
        // A failed unregister is swallowed, which covers an activity that never registered, for
        // example when interceptBeforeSetContentView returned true.
        if (needRegisterAppBus()) {
            try {
                MainThreadBus.getInstance().unregister(this);
            } catch (Exception e) {
            }
        }
        if (needColorListener()) {
            ThemeManager.getInstance().removeListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the raw result to PermissionHelper, which calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // For camera and storage, a grant that still leaves a needed permission missing is
        // handled like a denial.
        if ((requestCode == REQUEST_CODE_CAMERA_PERMISSION && !PermissionHelper.hasPermissions(this, new String[]{Manifest.permission.CAMERA}))
                || (requestCode == REQUEST_CODE_STROAGE_PERMISSION && !PermissionHelper.hasPermissions(this, getStoragePermissions()))) {
            // Example: this callback runs on API 33 while READ_MEDIA_VIDEO is still missing, so
            // the recheck of the full set fails and the settings dialog is shown.
            onPermissionsDenied(requestCode, perms);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Every denied code gets the settings dialog; only the camera code swaps in its own
        // message, and other codes keep the default text from createParams.
        CommenMaterialDialog.DialogParams params = MaterialDialogs.createParams(this);
        if (requestCode == REQUEST_CODE_CAMERA_PERMISSION) {
            params.message = getString(R.string.camera_permission_ask_again);
        }
        new AppSettingsDialog.Builder(this)
                .setDialogParams(params)
                .setRequestCode(requestCode)
                .build()
                .show();
    }

    public View getContentView() {
        return mContentView;
    }

    @Override
    protected void onResume() {
        LanguageHelper.onActivityResumed(this);
        super.onResume();
        // Screens that opt in scroll to the entity SharedElementCache.take returns, if any;
        // scrollToItem does nothing unless overridden.
        if (isCheckScroll()) {
            ImageEntity entity = SharedElementCache.take();
            if (entity != null) {
                scrollToItem(entity);
            }
        }
    }

    public void scrollToItem(ImageEntity entity) {

    }

    /**
     * The popup item getters return null by default; a screen that shows a given popup overrides
     * the matching getter.
     */
    public List<MenuItem> getFirstSubPopupItem() {
        return null;
    }

    public List<MenuItem> getSecondSubPopupItem() {
        return null;
    }

    public List<MenuItem> getThirdSubPopupItem() {
        return null;
    }

    public List<MenuItem> getFourthSubPopupItem() {
        return null;
    }

    public List<MenuItem> getTopSubPopupItem() {
        return null;
    }

    public List<MenuItem> getBottomSubPopupItem() {
        return null;
    }

    public List<MenuItem> getMainPopupItem() {
        return null;
    }

    public List<MenuItem> getTopMorePopupItem() {
        return null;
    }

    public List<MenuItem> getBottomMorePopupItem() {
        return null;
    }

    public List<MenuItem> getMainTypePopupItem() {
        return null;
    }

    /**
     * Null by default, meaning no shared element.
     */
    public SharedElement getShareElement() {
        return null;
    }

    public void onActivityReenter(int requestCode, Intent data) {
        super.onActivityReenter(requestCode, data);

    }

    @Override
    public void onThemeChanged(Theme theme) {
        // A switch between day and night builds the screen again in the other style.
        if (mLightTheme != theme.isLightTheme()) {
            // recreate rebuilds the activity, and the new onCreate reads the theme again and picks
            // the other style. Bar colors are left to that new instance.
            recreate();
            return;
        }
        changeStateBar();
        if (needChangeNavigationBarColor()) {
            // The cast requires the theme manager to hand out AppTheme instances. The light-bar
            // flag, which gives dark navigation icons, is set only when blur is off.
            changeNavigationBarColor(((AppTheme) theme).getNavigationBarColor(), !theme.isBlurEnabled());
        }
    }

    public void changeStateBar() {
        if (isTranslucentStatusStyle()) {
            // Only screens with the translucent style get the transparent status bar; the theme's
            // accent setting is passed along.
            StatusBarUtil.setTransparentStatusBar(this, ThemeManager.getInstance().getTheme().isAccentEnabled());
        }
    }

    public boolean needChangeNavigationBarColor() {
        return true;
    }

    public void changeNavigationBarColor(int color, boolean light) {
        // Below Android O this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setNavigationBarColor(color);
            View view = getWindow().getDecorView();
            int systemUiVisibility = view.getSystemUiVisibility();
            // Example: light true ORs in SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR; false masks out only
            // that bit, so other flags such as fullscreen are left as they were.
            systemUiVisibility = light ? systemUiVisibility | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : systemUiVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            view.setSystemUiVisibility(systemUiVisibility);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The new configuration is posted on the main-thread bus first, then LanguageHelper gets
        // it, both before the framework handles the change.
        MainThreadBus.getInstance().post(ConfigurationHolder.create(newConfig));
        LanguageHelper.updateActivityConfiguration(this, newConfig);
        super.onConfigurationChanged(newConfig);
    }
}
