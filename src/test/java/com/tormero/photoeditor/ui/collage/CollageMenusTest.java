/*
 * Exercises the collage editor's menus directly. The tests add a photo through CollageAddMenu,
 * pick a template from CollageLayoutPager and take back a single Google Photos pick. Two more
 * reopen the add menu or the album list while a close is still running. Each test writes its own
 * photos and launches a fresh CollageActivity, and timed steps are run by idling the main looper
 * for a second.
 */
package com.tormero.photoeditor.ui.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.CollageActivity;
import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.manager.params.CollageParams;
import com.tormero.photoeditor.ui.EditorTestSupport;
import com.tormero.photoeditor.utils.PhotoIntents;
import com.tormero.photoeditor.view.collage.CollageView;
import com.tormero.photoeditor.view.collage.template.Template;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageMenusTest {

    /** Collage job: a photo is added to the collage, then another template is chosen for it. */
    @Test
    public void addPhotoThenChangeTemplate() throws Exception {
        List<Photo> photos = EditorTestSupport.photos(3);
        CollageActivity activity = EditorTestSupport.launch(CollageActivity.class, CollageParams.TAG,
                new CollageParams().setPhotos(photos.subList(0, 2)));
        CollageView collageView = activity.findViewById(R.id.collage_view);
        // The activity starts with the two photos from the params.
        assertEquals(2, collageView.getCollagePhotos().size());

        // Adds the third photo directly, without going through the menu's list.
        new CollageAddMenu(activity, collageView).add(photos.get(2));
        EditorTestSupport.settle();
        assertEquals(3, activity.getPhotoSize());

        CollageLayoutPager pager = new CollageLayoutPager(activity, collageView);
        // The pager's view is detached, so it is laid out by hand before its rows can be found.
        EditorTestSupport.layout(pager.getContentView());
        Template before = collageView.getTemplate();
        assertNotNull(before);
        RecyclerView list = pager.getContentView().findViewById(R.id.rv_layout);
        // The assertion relies on row 1 being a template other than the current one; the photo
        // count must survive the change.
        EditorTestSupport.clickRow(list, 1);
        assertNotEquals(before, collageView.getTemplate());
        assertEquals(3, collageView.getCollagePhotos().size());
    }

    /** Collage job: a single photo picked in Google Photos comes back as the data URI, with no clip data. */
    @Test
    public void aSingleGooglePhotosPickIsAdded() throws Exception {
        List<Photo> photos = EditorTestSupport.photos(3);
        CollageActivity activity = EditorTestSupport.launch(CollageActivity.class, CollageParams.TAG,
                new CollageParams().setPhotos(photos.subList(0, 2)));
        // The add menu is open when the pick result arrives.
        activity.showAddMenu(0);
        EditorTestSupport.settle();

        PhotoIntents.pickFromGooglePhotos(activity);
        // The pick is started for a result, and that same intent is answered below.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Only setData is filled, with a file URI to photo 2, so the activity must take the single
        // pick from the data URI.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(photos.get(2).getData()))));
        EditorTestSupport.settle();
        assertEquals(3, activity.getPhotoSize());
    }

    /** Collage job: the add menu, closed and at once opened again, stays on screen. */
    @Test
    public void addMenuReopenedWhileClosingStaysShown() throws Exception {
        List<Photo> photos = EditorTestSupport.photos(2);
        CollageActivity activity = EditorTestSupport.launch(CollageActivity.class, CollageParams.TAG,
                new CollageParams().setPhotos(photos));
        activity.showAddMenu(0);
        // One second lets the opening animation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Hide and show follow with no idle in between, so the show lands while the hide is still
        // running.
        activity.hideMenu();
        activity.showAddMenu(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_container).getVisibility());
    }

    /** Collage job: the album list, closed and at once opened again, stays on screen. */
    @Test
    public void albumListReopenedWhileClosingStaysShown() throws Exception {
        List<Photo> photos = EditorTestSupport.photos(2);
        CollageActivity activity = EditorTestSupport.launch(CollageActivity.class, CollageParams.TAG,
                new CollageParams().setPhotos(photos));
        CollageAddMenu menu = new CollageAddMenu(activity, (CollageView) activity.findViewById(R.id.collage_view));
        // The menu is built but not attached; clicking its title toggles the album list.
        View title = menu.getView().findViewById(R.id.album_title_layout);
        title.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The second and third clicks close and reopen the list with no time in between.
        title.performClick();
        title.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, menu.getView().findViewById(R.id.album_recycler_view).getVisibility());
    }
}
