package com.tormero.gallery;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lb.library.ActivityTracker;
import com.tormero.appwall.AppWallManager;
import com.tormero.base.theme.ThemeManager;
import com.tormero.event.MainThreadBus;
import com.tormero.gallery.base.BaseActivity;
import com.tormero.gallery.module.data.AlbumManager;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.module.hide.database.HideImageDao;
import com.tormero.gallery.module.video.play.PlaybackManager;
import com.tormero.gallery.module.theme.ThemeSet;
import com.tormero.gallery.util.AppConfig;
import com.tormero.gallery.util.AppPrefs;
import com.tormero.gallery.util.StoragePaths;
import com.tormero.gallery.util.UiUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Sets the gallery up as the app does (tracker, theme provider, settings) over a test media
 * provider, and puts real image files into it.
 */
public final class GalleryTestSupport {

    private GalleryTestSupport() {
    }

    public static Application setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The app's crash handler ends the process on an uncaught exception; a test reports it.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> error.printStackTrace());
        // Singletons keep the previous test's application and data; each test starts afresh.
        reset(ImageRepository.class);
        reset(AlbumManager.class);
        reset(HideImageDao.class);
        reset(PlaybackManager.class);
        reset(MainThreadBus.class);
        // An earlier camera screen loaded the app wall, whose gifts would stand in for the missing interstitials.
        reset(AppWallManager.class);
        try {
            // A tap of the previous test must not count as a double tap here.
            Field lastClick = UiUtils.class.getDeclaredField("lastClickTime");
            lastClick.setAccessible(true);
            lastClick.set(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ActivityTracker.getInstance().init(app);
        ThemeManager.getInstance().setProvider(new ThemeSet(), true);
        AppConfig.loadConfig();
        Robolectric.setupContentProvider(com.tormero.file.FakeMediaProvider.class, MediaStore.AUTHORITY);
        // The all-files access check needs the storage volume listed.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        shadowOf(app).grantPermissions(BaseActivity.getStoragePermissions());
        // Mounted storage with about 400 MB free.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // The editor's storage check and the gallery's album folder keep the storage root of the
        // first test that loaded them.
        ShadowStatFs.registerStats(com.tormero.photoeditor.utils.StoragePaths.externalRootPath, 100000, 100000, 100000);
        ShadowStatFs.registerStats(new File(StoragePaths.getAlbumDir()).getParentFile().getParentFile(), 100000, 100000, 100000);
        return app;
    }

    /** Turns the trash on (30 days, as the settings dialog stores it) with all-files access. */
    public static void enableTrash() {
        AppPrefs.getInstance().setTrashTime(30);
        AppConfig.trashTime = 30;
        grantAllFilesAccess();
    }

    /** Grants the all-files access that moving files to the trash relies on. */
    public static void grantAllFilesAccess() {
        Application app = RuntimeEnvironment.getApplication();
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid,
                app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /** The last text view (a dialog's button comes after its title) below the view that shows the text. */
    public static View findText(View view, String text) {
        View found = null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            found = view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = findText(((ViewGroup) view).getChildAt(i), text);
                if (child != null) {
                    found = child;
                }
            }
        }
        return found;
    }

    /** The first text field below the view (a dialog's name input). */
    public static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void reset(Class<?> singleton) {
        try {
            Field field = singleton.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Writes a small PNG under external storage and lists it in the media provider. */
    public static File addImage(String folder, String name, long dateTaken) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put("bucket_id", dir.getAbsolutePath().toLowerCase().hashCode());
        values.put("bucket_display_name", dir.getName());
        values.put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        values.put("datetaken", dateTaken);
        values.put("width", 8);
        values.put("height", 6);
        values.put("_size", file.length());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
        return file;
    }

    /** Writes a file named as a video and lists it in the media provider. */
    public static File addVideo(String folder, String name, long duration) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[1024]);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put("bucket_id", dir.getAbsolutePath().toLowerCase().hashCode());
        values.put("bucket_display_name", dir.getName());
        values.put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        values.put("datetaken", 1000L);
        values.put("duration", duration);
        values.put("_size", file.length());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
        return file;
    }

    /** Starts the gallery's scan as the app does and waits until it has listed the files. */
    public static void scan(int expectedCount) {
        AlbumManager.getInstance().prepare();
        waitFor(() -> AlbumManager.getInstance().isLoaded()
                && ImageRepository.getInstance().getImages().size() == expectedCount);
    }

    /** Runs the main looper's due work, frames (layout) included. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Lets background work and the main looper run until the condition holds (5 s at most). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 5000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not reached");
                }
                idle();
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        idle();
    }
}
