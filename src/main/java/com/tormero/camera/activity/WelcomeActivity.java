/*
 * Runs the app's launch sequence. First the privacy policy is shown if needed. Then the storage or
 * media permissions for this SDK level are checked or requested. Finally, after a delay posted to
 * a main-thread handler, the activity either forwards the launch intent to a named activity or
 * shows an interstitial and opens the camera or main screen. Each stage calls the next: bindView
 * leads to executeAfterPrivacyPolicySucceed, which reaches executeAfterPermissionSucceed directly
 * or through the permission callbacks and onActivityResult, and the handler message runs
 * executeAfterDataSucceed. The ActivityTracker foreground flag is shared with BaseActivity, so ad
 * setup and album loading are skipped when either has already set it.
 */
package com.tormero.camera.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.lb.library.ActivityTracker;
import com.lb.library.AndroidUtil;
import com.lb.library.CollectionUtil;
import com.lb.library.ContextUtil;
import com.lb.library.CutoutUtil;
import com.lb.library.DebugFlags;
import com.lb.library.dialog.CommenMaterialDialog;
import com.lb.library.permission.PermissionRequest;
import com.lb.library.permission.PermissionUtil;
import com.lb.library.permission.SettingsDialog;
import com.tormero.beautycam.R;
import com.tormero.camera.activity.base.App;
import com.tormero.camera.activity.base.BaseActivity;
import com.tormero.camera.utils.AdManager;
import com.tormero.camera.utils.DialogStyles;
import com.tormero.camera.utils.FuDataPreferences;
import com.tormero.gallery.module.data.AlbumManager;
import com.tormero.privacy.PrivacyPolicyHelper;
import com.tormero.privacy.PrivacyPolicyListener;
import com.tormero.privacy.PrivacyPolicyParams;

import java.util.List;

public class WelcomeActivity extends BaseActivity
{
    /**
     * Requested below API 30; getPermission picks one of the three arrays by SDK level.
     */
    public static final String[] PERMISSIONS = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * API 30 to 32 still request the storage pair, plus ACCESS_MEDIA_LOCATION.
     */
    public static final String[] PERMISSIONS_30 = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_MEDIA_LOCATION};
    /**
     * From API 33 the image and video read permissions replace the storage pair.
     */
    public static final String[] PERMISSIONS_33 = new String[] {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.ACCESS_MEDIA_LOCATION};

    /**
     * Code given to the permission request; onActivityResult acts only on results carrying this
     * code.
     */
    private static final int REQUEST_CODE_FOR_STORAGE = 1;
    /**
     * Delay in milliseconds between the end of startup work and leaving this screen.
     */
    private static final int INTERVAL_TIME = 1500;

    /**
     * Bound to the main looper so executeAfterDataSucceed can read the window and start
     * activities; message 0 is the only one acted on, and onDestroy clears it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 0)
            {
                executeAfterDataSucceed();
            }
        }
    };

    @Override
    protected boolean isFirstActivity()
    {
        return true;
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState)
    {
        // When the app is already in the foreground and this activity is not the task root, it
        // ends at once; returning true stops the base flow before setContentView, whereas
        // BaseActivity returns false to continue.
        if (!isTaskRoot() && ActivityTracker.getInstance().isForeground())
        {
            AndroidUtil.end(this);
            return true;
        }

        CutoutUtil.enableCutoutMode(this);

        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState)
    {
        // Refusal ends the activity; agreement continues to the permission step, as does the case
        // where no policy needs showing.
        if (PrivacyPolicyHelper.shouldShowPolicy(this))
        {
            PrivacyPolicyHelper.show(this, true, getResources().getColor(R.color.color_theme), new PrivacyPolicyListener()
            {
                @Override
                public void onAgreed()
                {
                    executeAfterPrivacyPolicySucceed();
                }

                @Override
                public void onRefused()
                {
                    AndroidUtil.end(WelcomeActivity.this);
                }

                @Override
                public PrivacyPolicyParams getParams()
                {
                    return new PrivacyPolicyParams()
                            .setUrl("https://policy.example/camera/AppPrivacy.html")
                            .setChineseUrl("https://policy.example/camera/AppPrivacy_cn.html");
                }
            });
        }
        else
        {
            executeAfterPrivacyPolicySucceed();
        }
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_welcome;
    }

    private void executeAfterPrivacyPolicySucceed()
    {
        if (DebugFlags.enabled)
        {
            Log.e("WelcomeActivity", "executeAfterPrivacyPolicySucceed");
        }

        // If every permission for this SDK level is already held, no request is made; otherwise
        // the answer returns through BaseActivity.onRequestPermissionsResult to
        // onPermissionsGranted or onPermissionsDenied below.
        if (PermissionUtil.hasPermissions(this, getPermission()))
        {
            executeAfterPermissionSucceed();
        }
        else
        {
            CommenMaterialDialog.DialogParams dialogParams = DialogStyles.createMaterialDialog(this);
            PermissionUtil.requestPermissions(new PermissionRequest.Builder(this, REQUEST_CODE_FOR_STORAGE, getPermission()).setDialogParams(dialogParams).build());
        }
    }

    private void executeAfterPermissionSucceed()
    {
        if (DebugFlags.enabled)
        {
            Log.e("WelcomeActivity", "executeAfterPermissionSucceed");
        }

        // Ads init and album loading run only while the flag is unset; the flag is set before
        // loadAlbums, so later activities and later calls here skip the block.
        if (!ActivityTracker.getInstance().isForeground())
        {
            AdManager.initAds(getApplication());
            ActivityTracker.getInstance().setForeground(true);
            AlbumManager.getInstance().loadAlbums();
        }

        // The delay applies even when the block above was skipped, so the screen always stays for
        // INTERVAL_TIME before message 0 triggers executeAfterDataSucceed.
        handler.sendEmptyMessageDelayed(0, INTERVAL_TIME);
    }

    private void executeAfterDataSucceed()
    {
        if (DebugFlags.enabled)
        {
            Log.e("WelcomeActivity", "executeAfterDataSucceed");
        }

        Intent intent = ContextUtil.copyIntent(getIntent());
        // The caller may name an activity in this extra; when the extra is null, target is null
        // and the default route below runs.
        String targetClassName = intent.getStringExtra(KEY_TARGET_CLASS_NAME);
        // Only an exported activity of this app, which any app may start directly, is opened for
        // the extra.
        ActivityInfo target = targetClassName == null ? null
                : intent.setClassName(this, targetClassName).resolveActivityInfo(getPackageManager(), 0);
        // Forwarding reuses the intent with all its extras and skips the interstitial; a name that
        // does not resolve, or an activity that is not exported, falls through to the default
        // route.
        if (target != null && target.exported)
        {
            startActivity(intent);
            AndroidUtil.end(this);
        }
        else
        {
            // Overwrites App.screenWidth with the measured decor view width; App also writes this
            // field from display metrics on a background thread, so the last writer wins.
            App.screenWidth = getWindow().getDecorView().getWidth();

            // The runnable is the continuation handed to the interstitial call; it opens the
            // camera directly when enter_camera is set, or else the main screen, and marks the
            // launch with IS_FIRST_ENTER_KEY.
            AdManager.showMainInterstitial(this, new Runnable()
            {
                @Override
                public void run()
                {
                    // BaseCapture.createForCamera reads continuous_shooting with a default of
                    // false, so removing it makes each launch start with single-photo capture.
                    FuDataPreferences.getInstance().removeKeys(new String[]{"EDIT_LOCATION"});
                    FuDataPreferences.getInstance().removeKeys(new String[]{"continuous_shooting"});
                    Intent intent;
                    if (FuDataPreferences.getInstance().getBoolean("enter_camera", false))
                    {
                        intent = new Intent(WelcomeActivity.this, ActivityFuCamera.class);
                    }
                    else
                    {
                        intent = new Intent(WelcomeActivity.this, MainActivity.class);
                    }
                    intent.putExtra("IS_FIRST_ENTER_KEY", true);

                    startActivity(intent);
                    AndroidUtil.end(WelcomeActivity.this);
                }
            });
        }
    }

    @Override
    protected void onDestroy()
    {
        // Drops a pending message 0, so a screen destroyed during the delay does not go on to
        // start another activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public static String[] getPermission()
    {
        // Checked from newest to oldest so each SDK level maps to exactly one array: 33 and up,
        // then 30 to 32, then everything older.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            return PERMISSIONS_33;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            return PERMISSIONS_30;
        }

        return PERMISSIONS;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A result for this code re-checks the whole set; the flow continues only if every
        // permission is now held, otherwise this screen finishes.
        if (requestCode == REQUEST_CODE_FOR_STORAGE)
        {
            if (PermissionUtil.hasPermissions(this, getPermission()))
            {
                executeAfterPermissionSucceed();
            }
            else
            {
                finish();
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms)
    {
        // Proceeds only when the whole set is held. The denial dialog is shown only when perms has
        // as many entries as the set. For example, on API 33 with three required permissions, a
        // callback listing two of them does neither.
        if (PermissionUtil.hasPermissions(this, getPermission()))
        {
            executeAfterPermissionSucceed();
        }
        else if (CollectionUtil.size(perms) == getPermission().length)
        {
            onPermissionsDenied(requestCode, perms);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms)
    {
        // The incoming request code is passed to the settings dialog, and onActivityResult
        // compares it with REQUEST_CODE_FOR_STORAGE.
        CommenMaterialDialog.DialogParams dialogParams = DialogStyles.createMaterialDialog(this);
        new SettingsDialog.Builder(this).setDialogParams(dialogParams).setRequestCode(requestCode).build().show();
    }

}
