/*
 * Robolectric tests of the photo picker, each backed by a test repository of freshly written PNGs
 * passed to PhotoEditorManager.init. The single-photo test taps a grid cell and checks that the
 * editor intent carries that file's path. The collage tests open the picker through
 * openCollagePicker, then add photos past the cap and open the collage, or read the all-photos
 * album count. Grid positions count the camera cell at 0, so photos start at position 1.
 */
package com.tormero.photoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.manager.PhotoEditorManager;
import com.tormero.photoeditor.manager.PhotoSelectListener;
import com.tormero.photoeditor.manager.params.CollageParams;
import com.tormero.photoeditor.manager.params.EditorParams;
import com.tormero.photoeditor.manager.params.PhotoSelectParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PhotoSelectActivityTest {

    @Test
    public void pickingAPhotoOpensTheSinglePhotoEditor() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        EditorTestSupport.grantStorage();
        File file = EditorTestSupport.writePng(new File(app.getCacheDir(), "pick"), "a.png", 40, 30);
        // The Photo wraps the written file, so the path checked at the end is this file's absolute
        // path.
        Photo photo = EditorTestSupport.photo(file);
        PhotoEditorManager.init(app, null, new EditorTestSupport.ListRepository(photo));

        // Type 0 (the single-photo editor) with a cap of one photo, as the home screen asks.
        PhotoSelectParams params = new PhotoSelectParams().setMaxCount(0).setMinCount(1)
                .setSelectListener(new PhotoSelectListener());
        Intent intent = new Intent(app, PhotoSelectActivity.class).putExtra(PhotoSelectParams.TAG, params);
        PhotoSelectActivity activity = Robolectric.buildActivity(PhotoSelectActivity.class, intent).setup().get();

        RecyclerView photos = activity.findViewById(AppResources.IdRes.rv_photo);
        // Two items are the camera cell and the one photo; waiting for position 1 to be bound lets
        // the click reach a real view.
        EditorTestSupport.waitUntil(() -> photos.getAdapter().getItemCount() == 2
                && photos.findViewHolderForAdapterPosition(1) != null);
        EditorTestSupport.passClickThrottle();
        // Position 0 is the camera cell; the first photo follows it.
        photos.findViewHolderForAdapterPosition(1).itemView.performClick();

        // The tap itself starts the editor; no next button is pressed in this mode.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(PhotoEditorActivity.class.getName(), next.getComponent().getClassName());
        EditorParams editorParams = next.getParcelableExtra(EditorParams.TAG);
        assertEquals(file.getAbsolutePath(), editorParams.getPath());
    }

    @Test
    public void aPickBeyondTheCapIsRefusedAndNextOpensTheCollage() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        EditorTestSupport.grantStorage();
        File dir = new File(app.getCacheDir(), "multi");
        Photo a = EditorTestSupport.photo(EditorTestSupport.writePng(dir, "a.png", 40, 30));
        Photo b = EditorTestSupport.photo(EditorTestSupport.writePng(dir, "b.png", 30, 40));
        PhotoEditorManager.init(app, null, new EditorTestSupport.ListRepository(a, b));

        PhotoSelectActivity activity = openCollagePicker(app);

        // addPhoto is called directly rather than through the grid; the third call goes past the
        // cap of two.
        activity.addPhoto(a);
        activity.addPhoto(b);
        activity.addPhoto(a);
        // The expected toast is the max-count tip with its %d placeholder filled by hand with the
        // cap, 2.
        assertEquals(activity.getString(AppResources.StringRes.select_max_count_tip).replace("%d", "2"),
                ShadowToast.getTextOfLatestToast());

        EditorTestSupport.passClickThrottle();
        // Next, after the refused third pick, starts the collage with the two accepted photos.
        activity.findViewById(AppResources.IdRes.btn_next).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CollageActivity.class.getName(), next.getComponent().getClassName());
        CollageParams collage = next.getParcelableExtra(CollageParams.TAG);
        assertEquals(2, collage.getPhotos().size());
    }

    @Test
    public void theAllPhotosAlbumShowsHowManyPhotosThereAre() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        EditorTestSupport.grantStorage();
        File dir = new File(app.getCacheDir(), "albums");
        EditorTestSupport.ListRepository repository = new EditorTestSupport.ListRepository(
                EditorTestSupport.photo(EditorTestSupport.writePng(dir, "a.png", 40, 30)),
                EditorTestSupport.photo(EditorTestSupport.writePng(dir, "b.png", 30, 40)));
        // The all-photos entry (bucket -100) comes first, as the media store's album list has it.
        repository.album.setBucketId(-100L);
        repository.album.setBucketDisplayName("All");
        PhotoEditorManager.init(app, null, repository);

        PhotoSelectActivity activity = openCollagePicker(app);

        // Tapping the album name opens the album list, whose first row is the all-photos entry set
        // up above.
        activity.findViewById(AppResources.IdRes.layout_album_name).performClick();
        RecyclerView albums = activity.findViewById(AppResources.IdRes.rv_album);
        EditorTestSupport.waitUntil(() -> albums.findViewHolderForAdapterPosition(0) != null);
        TextView count = albums.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.album_count);
        // The count shows 2, the number of photos in the repository.
        assertEquals("2", count.getText().toString());
    }

    /** Opens the picker as type 1 (collage) with a cap of two photos and waits for its grid. */
    private static PhotoSelectActivity openCollagePicker(android.app.Application app) throws Exception {
        PhotoSelectParams params = new PhotoSelectParams().setMaxCount(1).setMinCount(2)
                .setSelectListener(new PhotoSelectListener());
        Intent intent = new Intent(app, PhotoSelectActivity.class).putExtra(PhotoSelectParams.TAG, params);
        PhotoSelectActivity activity = Robolectric.buildActivity(PhotoSelectActivity.class, intent).setup().get();
        RecyclerView photos = activity.findViewById(AppResources.IdRes.rv_photo);
        // Position 2 is the second photo after the camera cell, so its binding means both photos
        // are on the grid.
        EditorTestSupport.waitUntil(() -> photos.findViewHolderForAdapterPosition(2) != null);
        return activity;
    }
}
