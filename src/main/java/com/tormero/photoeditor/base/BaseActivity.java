/*
 * Base for the app's activities: it wraps the context for the chosen language, styles the system
 * bars through overridable hooks, and owns the camera flow. openCamera asks for camera permission
 * when needed, the permission callbacks and onActivityResult start the capture once it is granted,
 * and a captured photo is copied, stored in the repository, announced to media listeners and
 * passed to onCameraResult. setContentView wires an optional loading view used by processing and
 * registers on the main thread bus when isRegisterAppBus is true, which onDestroy undoes. Fragment
 * helpers add, show and remove fragments in fragment_container, committing with state loss
 * allowed.
 */
package com.tormero.photoeditor.base;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lb.library.ActivityTracker;
import com.lb.library.DebugFlags;
import com.lb.library.StatusBarUtil;
import com.lb.library.VersionUtil;
import com.lb.library.dialog.CommenMaterialDialog;
import com.lb.library.permission.PermissionHelper;
import com.lb.library.permission.PermissionRequest;
import com.lb.library.permission.PermissionSettingsDialog;
import com.tormero.base.activity.BActivity;
import com.tormero.event.MainThreadBus;
import com.tormero.language.LanguageHelper;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.CropActivity;
import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.manager.PhotoEditorManager;
import com.tormero.photoeditor.manager.media.PhotoMediaLoader;
import com.tormero.photoeditor.ui.drawable.CircleLoadingDrawable;
import com.tormero.photoeditor.utils.ImmersiveModeHelper;
import com.tormero.photoeditor.utils.PhotoIntents;
import com.tormero.photoeditor.utils.StorageUtils;

import java.util.Iterator;
import java.util.List;

import unnamed.JPmsUtl;

public abstract class BaseActivity extends BActivity implements PermissionHelper.PermissionCallbacks {
    /**
     * Shared by the camera permission request, the settings dialog shown on denial, and
     * onActivityResult when the user returns from that dialog.
     */
    public final static int REQUEST_CAMERA_PERMISSIONS = 80;
    /**
     * Chosen once when the class loads: the image read permission on Android 13 and later, the
     * external storage write permission before that.
     */
    public final static String[] STORAGE_PERMISSIONS = {
            VersionUtil.isAndroid13OrLater() ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public final static String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};

    /**
     * Created only when the content view has a layout_loading_view; while it stays null,
     * processing does nothing.
     */
    private CircleLoadingDrawable loadingDrawable;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every activity context is wrapped so resources resolve in the app's chosen language.
        super.attachBaseContext(LanguageHelper.wrapContext(newBase));
    }

    /**
     * Removes every fragment the manager holds in one transaction; when there are none, nothing is
     * committed.
     */
    public void clearFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction f = fm.beginTransaction();
        List<Fragment> list = fm.getFragments();
        Iterator<Fragment> iterator;
        if (list != null && list.size() > 0) {
            for (iterator = list.iterator(); iterator.hasNext(); ) {
                f.remove(iterator.next());
            }
            f.commitAllowingStateLoss();
        }
    }


    /**
     * Runs before the content view is set. A non-first activity, started while the app is not
     * marked foreground and without storage permission, relaunches the launcher activity in a new
     * task and passes on this intent's data. Returning true skips normal setup. CropActivity is
     * exempt.
     */
    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstance) {
        if (!isFirstActivity() && !ActivityTracker.getInstance().isForeground()
                && !(this instanceof CropActivity)) {
            if (!PermissionHelper.hasPermissions(this, STORAGE_PERMISSIONS)) {
                // Get the launcher Activity of the application
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setPackage(getPackageName());
                List<ResolveInfo> resolves = getPackageManager().queryIntentActivities(intent, 0);
                // Only the first launcher activity of this package is used; if none resolves, the
                // activity goes on with its normal setup.
                if (resolves.size() > 0 && resolves.get(0) != null) {
                    // An Intent that restarts the app
                    Intent intentRestart = new Intent();
                    ResolveInfo resolveInfo = resolves.get(0);
                    intentRestart.setComponent(new ComponentName(this, resolveInfo.activityInfo.name));
                    intentRestart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (getIntent() != null) {
                        intentRestart.setData(getIntent().getData());
                    }

                    startActivity(intentRestart);
                    finish();
                    return true;
                }
            }
            // On the path that continues, the app is marked foreground before the host callback's
            // onReady runs.
            if (PhotoEditorManager.getCallback() != null) {
                ActivityTracker.getInstance().setForeground(true);
                PhotoEditorManager.getCallback().onReady();
            }
        }
        // Reached on every path that does not relaunch, including first activities and
        // CropActivity.
        LanguageHelper.onActivityCreated(this, savedInstance);
        return false;
    }

    protected boolean isBlackNavigationIcon() {
        return true;
    }

    protected boolean isBlackStatusIcon() {
        return true;
    }

    protected boolean isFullScreen() {
        return false;
    }

    protected boolean isRegisterAppBus() {
        return false;
    }

    protected int navigationColor() {
        return Color.WHITE;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Reached when coming back from the permission settings dialog; capture starts only if
        // camera permission is now granted.
        if (requestCode == REQUEST_CAMERA_PERMISSIONS) {
            // Return after permission to capture
            if (PermissionHelper.hasPermissions(this, CAMERA_PERMISSIONS)) {
                PhotoIntents.captureFromCamera(this);
            }
        } else if (requestCode == 16 && resultCode == RESULT_OK) {
            // Return after photo
            Photo photo = PhotoIntents.copyCameraPhoto();
            // A null copy skips all follow-up. Otherwise the photo is stored, media listeners are
            // notified, subclasses get onCameraResult, and finally the file is handed to the media
            // scanner with an image MIME type.
            if (photo != null) {
                PhotoEditorManager.getRepository().insertPhoto(photo);
                PhotoMediaLoader.getInstance().notifyListeners();
                onCameraResult(photo);
                ActivityTracker tracker = ActivityTracker.getInstance();
                MediaScannerConnection.scanFile(tracker.getApplication(),
                        new String[]{photo.getData()}, new String[]{"image/jpg"}, null);
            }
        }
    }

    /**
     * Hook for subclasses; empty by default.
     */
    public void onCameraResult(Photo photo) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reapplies the chosen language to the new configuration before the framework handles it.
        LanguageHelper.updateActivityConfiguration(this, newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        LanguageHelper.onActivityDestroyed(this);
        // Mirrors the registration made in setContentView; unregister errors are swallowed and
        // printed only in debug builds.
        if (isRegisterAppBus()) {
            try {
                MainThreadBus.getInstance().unregister(this);
            } catch (Exception e) {
                if (DebugFlags.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
        super.onDestroy();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        CommenMaterialDialog.DialogParams builder = StorageUtils.createStyledDialogBuilder(this);
        builder.message = getString(R.string.camera_permission_denied_message);
        new PermissionSettingsDialog.Builder(this).setDialogParams(builder).setRequestCode(REQUEST_CAMERA_PERMISSIONS).build().show();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // Rechecks the camera permission itself rather than relying on list; if it is still
        // missing, the denied dialog is shown.
        if (PermissionHelper.hasPermissions(this, CAMERA_PERMISSIONS)) {
            PhotoIntents.captureFromCamera(this);
        } else {
            onPermissionsDenied(requestCode, list);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to PermissionHelper with this activity as callbacks, which leads to
        // onPermissionsGranted or onPermissionsDenied.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        LanguageHelper.onActivityResumed(this);
        super.onResume();
    }

    /**
     * Stops at once when JPmsUtl.checkCam returns false. With camera permission it captures
     * directly; otherwise it requests it with a rationale dialog, and the answer comes back
     * through onRequestPermissionsResult.
     */
    public void openCamera() {
        if (!JPmsUtl.checkCam(this)){
            return;
        }
        if (PermissionHelper.hasPermissions(this, CAMERA_PERMISSIONS)) {
            PhotoIntents.captureFromCamera(this);
        } else {
            CommenMaterialDialog.DialogParams builder = StorageUtils.createStyledDialogBuilder(this);
            builder.message = getString(R.string.camera_permission_rationale);
            PermissionHelper.requestPermissions(new PermissionRequest.Builder(this, REQUEST_CAMERA_PERMISSIONS, CAMERA_PERMISSIONS).setDialogParams(builder).build());
        }
    }

    /**
     * Shows or hides the loading indicator; touches are blocked while it is shown.
     */
    public void processing(boolean show) {
        if (loadingDrawable == null) {
            return;
        }
        if (show) {
            loadingDrawable.start();
            // FLAG_NOT_TOUCHABLE stops the window receiving touches, so each show must be paired
            // with a hide to restore input.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            loadingDrawable.stop();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    public void removeFragment(BaseFragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(fragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        StatusBarUtil.adjustViewForStatusBar(mContentView.findViewById(R.id.status_bar_view));
        if (isRegisterAppBus()) {
            // Registration happens only for activities that set their content through this method,
            // and is paired with the unregister in onDestroy.
            MainThreadBus.getInstance().register(this);
        }
        View loadingLayout = findViewById(R.id.layout_loading_view);
        if (loadingLayout != null) {
            loadingDrawable = new CircleLoadingDrawable();
            loadingLayout.setBackground(loadingDrawable);
        }
    }

    @Override
    protected void setSystemUiFlags(Bundle savedInstanceState) {
        // The status bar is made transparent with icon colours from the hooks; full-screen
        // activities also enter immersive mode.
        StatusBarUtil.setTransparentStatusBar(this);
        StatusBarUtil.setStatusBarStyle(this, isBlackStatusIcon(), 0, isBlackNavigationIcon(), navigationColor());
        if (isFullScreen()) {
            ImmersiveModeHelper.enterImmersiveMode(this);
        }
    }

    /**
     * The fragment is added under its simple class name only when it is neither added nor present
     * under that tag, with pending transactions executed just before the add; it is then shown in
     * the same transaction.
     */
    public void startFragment(BaseFragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (!fragment.isAdded() && fm.findFragmentByTag(fragment.getClass().getSimpleName()) == null) {
            fm.executePendingTransactions();
            transaction.add(R.id.fragment_container, fragment, fragment.getClass().getSimpleName());
        }
        transaction.show(fragment);
        transaction.commitAllowingStateLoss();
    }
}
