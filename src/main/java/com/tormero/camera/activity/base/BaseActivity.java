/*
 * Base for the app's activities. It wraps the context for language handling and checks every
 * incoming intent with AdManager. It starts ads and sets the foreground flag on the first activity
 * that is not the launch screen. It registers with the event bus from onContentViewReady until
 * onDestroy when asked to. Permission results go to PermissionUtil, which calls back
 * onPermissionsGranted or onPermissionsDenied. Subclasses change behaviour through boolean hooks
 * that all default to false.
 */
package com.tormero.camera.activity.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.lb.library.ActivityTracker;
import com.lb.library.StatusBarUtil;
import com.lb.library.permission.PermissionUtil;
import com.tormero.base.activity.BActivity;
import com.tormero.camera.utils.AdManager;
import com.tormero.event.MainThreadBus;
import com.tormero.language.LanguageHelper;

import java.util.List;

public abstract class BaseActivity extends BActivity implements PermissionUtil.PermissionCallbacks
{
    /**
     * Extra holding an activity class name; WelcomeActivity forwards to it when it resolves to an
     * exported activity.
     */
    protected static final String KEY_TARGET_CLASS_NAME = "KEY_TARGET_CLASS_NAME";

    /**
     * The context as received, before LanguageHelper wraps it for the superclass.
     */
    protected Context mBaseContext;

    @Override
    protected void attachBaseContext(Context base)
    {
        mBaseContext = base;
        super.attachBaseContext(LanguageHelper.wrapContext(base));
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState)
    {
        LanguageHelper.onActivityCreated(this, savedInstanceState);

        AdManager.checkExternalIntent(getIntent());

        // The launch screen (isFirstActivity true) does this itself after permissions; any other
        // activity does it here when the flag is not yet set.
        if (!isFirstActivity() && !ActivityTracker.getInstance().isForeground())
        {
            AdManager.initAds(getApplication());
            ActivityTracker.getInstance().setForeground(true);
        }

        // false lets setContentView proceed; a subclass returns true to stop there.
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        newConfig = LanguageHelper.updateActivityConfiguration(this, newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy()
    {
        // Unregisters only when isBusNeeded is true, matching the registration in
        // onContentViewReady, so the hook must give the same answer at both points.
        if (isBusNeeded())
        {
            MainThreadBus.getInstance().unregister(this);
        }

        LanguageHelper.onActivityDestroyed(this);

        super.onDestroy();
    }

    protected boolean isCameraActivity()
    {
        return false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Activities that return true from isCameraActivity skip the language update on resume.
        if (!isCameraActivity())
        {
            LanguageHelper.onActivityResumed(this);
        }
    }

    protected boolean isBlackStatusText()
    {
        return false;
    }

    @Override
    protected void onContentViewReady()
    {
        super.onContentViewReady();

        if (isBusNeeded())
        {
            MainThreadBus.getInstance().register(this);
        }

        if (isBlackStatusText())
        {
            StatusBarUtil.setLightStatusBar(this, true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes this activity as the callback target, so results reach the empty handlers below
        // unless a subclass overrides them.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms)
    {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms)
    {

    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // Checks each new intent before the superclass handles it, just as
        // interceptBeforeSetContentView checks the first one.
        AdManager.checkExternalIntent(intent);
        super.onNewIntent(intent);
    }

    protected boolean isBusNeeded()
    {
        return false;
    }

    public void showDescription(String title)
    {

    }
}
