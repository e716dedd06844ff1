/*
 * Sets up the application process. MultiDex is installed in attachBaseContext before other classes
 * load. onCreate then wires activity tracking, crash handling, theme, image size limits, the photo
 * editor, the English-language switch and the face render. Its last step hands screen metrics,
 * camera storage setup and config loading to a background thread. screenWidth and screenHeight are
 * shared statics that the background task overwrites and that WelcomeActivity also writes.
 */
package com.tormero.camera.activity.base;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import androidx.multidex.MultiDex;

import com.lb.library.ActivityTracker;
import com.lb.library.AndroidUtil;
import com.lb.library.CrashHandler;
import com.lb.library.DebugFlags;
import com.lb.library.ScreenUtils;
import com.lb.library.setup.LibrarySetup;
import com.lb.library.BackgroundExecutor;
import com.tormero.base.activity.BApplication;
import com.tormero.base.theme.ThemeManager;
import com.tormero.camera.model.storage.CameraStorage;
import com.tormero.camera.photosource.CameraPhotoAction;
import com.tormero.camera.photosource.GalleryPhotoSource;
import com.tormero.camera.utils.FuDataPreferences;
import com.tormero.face.beauty.FuDataHelper;
import com.tormero.gallery.ReceiverManager;
import com.tormero.gallery.module.image.ImageLoader;
import com.tormero.gallery.module.theme.ThemeSet;
import com.tormero.gallery.util.AppConfig;
import com.tormero.language.LanguageHelper;
import com.tormero.photoeditor.manager.PhotoEditorManager;

public class App extends BApplication
{
    /**
     * Start at 1 rather than 0, so a read before the background task finishes still gets a
     * non-zero size.
     */
    public static int screenWidth = 1;
    public static int screenHeight = 1;

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        try
        {
            // A failed install ends the process with status 0 instead of letting startup continue.
            MultiDex.install(this);
        }
        catch (Exception e)
        {
            System.exit(0);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Lets LanguageHelper reapply the chosen language after a system configuration change.
        LanguageHelper.onApplicationConfigurationChanged(this, newConfig);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Turns off debug logging for every class that checks this flag; with the flag false, the
        // crash handler below is installed.
        DebugFlags.enabled = false;

        ActivityTracker.getInstance().setDebug(DebugFlags.enabled);
        ActivityTracker.getInstance().addActivityCountListener(new ReceiverManager());
        LibrarySetup.init();

        if (!DebugFlags.enabled)
        {
            CrashHandler.getInstance().init(this);
        }

        AndroidUtil.checkSignature(this, -1095973162);

        ThemeManager.getInstance().setProvider(new ThemeSet(), true);

        ImageLoader.initMaxSize(this);

        PhotoEditorManager.enabled = true;
        PhotoEditorManager.init(this, new CameraPhotoAction(), new GalleryPhotoSource());

        // The provider reads use_english_key each time it is called, with false as the default.
        LanguageHelper.setUseEnglishProvider(App::isUseEnglish);

        FuDataHelper.getInstance().registerRender();

        killIfReplaced();
    }

    private void killIfReplaced()
    {
        // Screen metrics, storage setup and config loading finish after onCreate returns, so
        // readers of screenWidth and screenHeight may see 1 until then.
        BackgroundExecutor.getInstance().execute(new Runnable()
        {
            @Override
            public void run()
            {
                DisplayMetrics dm = ScreenUtils.getDisplayMetrics(App.this, true);
                screenWidth = dm.widthPixels;
                screenHeight = dm.heightPixels;

                CameraStorage.init(App.this.getApplicationContext());

                AppConfig.loadConfig();
            }
        });
    }

    private static boolean isUseEnglish()
    {
        return FuDataPreferences.getInstance().getBoolean("use_english_key", false);
    }
}
