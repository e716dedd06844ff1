package com.tormero.photoeditor.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.photoeditor.entity.Album;
import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.manager.PhotoEditorManager;
import com.tormero.photoeditor.manager.PhotoRepository;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Photos on disk, a repository over them, and helpers to start an editor screen and wait for its
 * background work.
 */
public final class EditorTestSupport {

    private EditorTestSupport() {
    }

    /** Writes count JPEG files in different colours and sizes and returns them as photos. */
    public static List<Photo> photos(int count) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The editors' filter renderer needs a device that reports OpenGL ES 2.0.
        ConfigurationInfo gles = new ConfigurationInfo();
        gles.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles);
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA};
        List<Photo> photos = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int w = 200 + 40 * i, h = 300 - 20 * i;
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i % colors.length]);
            File file = new File(context.getFilesDir(), "photo" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            Photo photo = new Photo();
            photo.setId(i + 1);
            photo.setData(file.getAbsolutePath());
            photo.setWidth(w);
            photo.setHeight(h);
            photo.setBucketId(1);
            photo.setBucketName("test");
            photo.setDateTaken(1000L * (count - i));
            photo.setLastModify(1000L * (count - i));
            photos.add(photo);
        }
        final List<Photo> all = photos;
        PhotoEditorManager.init(context, null, new PhotoRepository() {
            @Override
            public List<Photo> getAllPhotos() {
                return new ArrayList<>(all);
            }

            @Override
            public List<Photo> getPhotosByAlbum(Album album) {
                return new ArrayList<>(all);
            }

            @Override
            public void insertPhoto(Photo newPhoto) {
                all.add(newPhoto);
            }

            @Override
            public List<Album> getAlbums() {
                return new ArrayList<>();
            }
        });
        return photos;
    }

    /** Starts the activity with the params under the key and runs it to resumed and laid out. */
    public static <T extends Activity> T launch(Class<T> cls, String key, Parcelable params) {
        // The user has granted storage access; without it an editor restarts the app's launcher.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra(key, params);
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /** Lets background threads and the main looper finish their queued work. */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays out a detached menu view so its lists bind rows. */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /** Clicks the row at position of a list that has been laid out. */
    public static void clickRow(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new AssertionError("row " + position + " not bound; rows=" + ((ViewGroup) list).getChildCount());
        }
        holder.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The keyboard takes the lower half of the window while it shows, and the window lays out again. */
    public static void halfScreenKeyboard(Activity activity) {
        ViewRootImpl root = (ViewRootImpl) activity.getWindow().getDecorView().getParent();
        int height = ShadowDisplay.getDefaultDisplay().getHeight();
        shadowOf(activity.getSystemService(InputMethodManager.class)).setSoftInputVisibilityHandler(visible -> {
            shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(visible ? height / 2 : height);
            ((ShadowViewRootImpl) Shadow.extract(root)).callDispatchResized();
            root.requestLayout();
        });
    }
}
