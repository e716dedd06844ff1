package com.tormero.photoeditor.ui.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.FileUtils;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.TemplateActivity;
import com.tormero.photoeditor.activity.TemplateListActivity;
import com.tormero.photoeditor.entity.Album;
import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.manager.PhotoEditorManager;
import com.tormero.photoeditor.manager.PhotoRepository;
import com.tormero.photoeditor.manager.params.PosterParams;
import com.tormero.photoeditor.model.config.ArtConfig;
import com.tormero.photoeditor.model.download.DownloadUrls;
import com.tormero.photoeditor.ui.EditorTestSupport;
import com.tormero.photoeditor.utils.StoragePaths;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The user's photos on a device without templates, and the steps a user takes through the template screens. */
final class TemplateTestSupport {

    private static final List<ActivityController<?>> screens = new ArrayList<>();

    private TemplateTestSupport() {
    }

    /** Returns the user's two photos, in one album; no template and no copy of the server's list are on the device. */
    static List<Photo> setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        ShadowStatFs.registerStats(StoragePaths.externalRootPath, 100000, 100000, 100000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File config = new File(ArtConfig.templateLocalPath);
        FileUtils.delete(new File(DownloadUrls.templatePath));
        FileUtils.delete(config);
        FileUtils.delete(new File(config.getParentFile(), "template_new_version_art.txt"));
        List<Photo> all = EditorTestSupport.photos(2);
        Album album = new Album();
        album.setBucketDisplayName("test");
        PhotoEditorManager.init(RuntimeEnvironment.getApplication(), null, new PhotoRepository() {
            public List<Photo> getAllPhotos() { return new ArrayList<>(all); }
            public List<Photo> getPhotosByAlbum(Album a) { return new ArrayList<>(all); }
            public void insertPhoto(Photo photo) { all.add(photo); }
            public List<Album> getAlbums() { return Collections.singletonList(album); }
        });
        return new ArrayList<>(all);
    }

    /** The screens leave the app's bus and activity list, as when the user closes them. */
    static void closeScreens() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        screens.clear();
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** The template list as the app opens it for a new poster. */
    static TemplateListActivity openList() {
        return open(TemplateListActivity.class, new Intent(RuntimeEnvironment.getApplication(), TemplateListActivity.class)
                .putExtra(PosterParams.TAG, new PosterParams()));
    }

    /** The first poster from the list in the editor, filled with both photos (photo i in cell i), its add menu closed. */
    static TemplateActivity openFilledPoster() throws Exception {
        TemplateListActivity list = openList();
        pick(posters(list), 0, "poster1");
        TemplateActivity editor = open(TemplateActivity.class, shadowOf(list).getNextStartedActivity());
        addPhotos(editor);
        editor.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return editor;
    }

    /** Runs the main looper on (its clock moves with it) until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(30);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The list's row of "Poster" templates, once it shows the server's list (two posters; the app ships one). */
    static RecyclerView posters(TemplateListActivity list) throws Exception {
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        waitFor(() -> rows.findViewHolderForAdapterPosition(3) != null && ((RecyclerView) rows
                .findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 2);
        return rows.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.recycler_view);
    }

    /** The first tap on a template downloads it, a tap on the downloaded template picks it. */
    static void pick(RecyclerView templates, int position, String name) throws Exception {
        EditorTestSupport.layout(templates);
        EditorTestSupport.clickRow(templates, position);
        File unzipped = new File(DownloadUrls.templatePath, name);
        waitFor(() -> unzipped.list() != null && unzipped.list().length > 0);
        EditorTestSupport.layout(templates);
        EditorTestSupport.clickRow(templates, position);
    }

    /** The editor opens its photo picker; the user picks both photos (row 0 is the camera). */
    static void addPhotos(TemplateActivity editor) throws Exception {
        waitFor(() -> editor.findViewById(R.id.photo_recycler_view) != null);
        RecyclerView grid = editor.findViewById(R.id.photo_recycler_view);
        EditorTestSupport.layout(grid);
        EditorTestSupport.clickRow(grid, 1);
        EditorTestSupport.clickRow(grid, 2);
        EditorTestSupport.settle();
    }

    /** Taps past the app's click throttle, whose last click time outlives a test's clock. */
    static void tap(View view) throws Exception {
        com.tormero.photoeditor.activity.EditorTestSupport.passClickThrottle();
        view.performClick();
    }
}
