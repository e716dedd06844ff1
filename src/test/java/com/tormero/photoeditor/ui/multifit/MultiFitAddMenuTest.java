/*
 * Drives the multi-fit add menu directly and reads the activity's selected-photo list. The first
 * test checks that additions append at the end and that a deletion closes the gap. The second
 * checks that the count stays between one and nine.
 */
package com.tormero.photoeditor.ui.multifit;

import static org.junit.Assert.assertEquals;

import com.tormero.photoeditor.activity.MultiFitActivity;
import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.manager.params.MultiFitParams;
import com.tormero.photoeditor.ui.EditorTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultiFitAddMenuTest {

    /** Multi-fit job: photos are added to and removed from the set that gets fitted and saved. */
    @Test
    public void addMenuAddsAndRemovesPhotos() throws Exception {
        List<Photo> photos = EditorTestSupport.photos(3);
        MultiFitActivity activity = EditorTestSupport.launch(MultiFitActivity.class, MultiFitParams.TAG,
                new MultiFitParams().setPhotos(photos.subList(0, 1)));
        // The menu works on the launched activity, whose selected list starts with the one photo
        // passed in the params, so two adds give 3.
        MultiFitAddMenu menu = new MultiFitAddMenu(activity);

        menu.add(photos.get(1));
        menu.add(photos.get(2));
        assertEquals(3, activity.getSelectPhotos().size());
        assertEquals(photos.get(2).getData(), activity.getSelectPhotos().get(2).getData());

        // Deleting the middle photo moves the third one down to index 1, so the order of the rest
        // is kept.
        menu.delete(photos.get(1));
        assertEquals(2, activity.getSelectPhotos().size());
        assertEquals(photos.get(2).getData(), activity.getSelectPhotos().get(1).getData());
    }

    /** At most nine photos, and the last one stays. */
    @Test
    public void addMenuKeepsBetweenOneAndNinePhotos() throws Exception {
        List<Photo> photos = EditorTestSupport.photos(1);
        MultiFitActivity activity = EditorTestSupport.launch(MultiFitActivity.class, MultiFitParams.TAG,
                new MultiFitParams().setPhotos(photos));
        MultiFitAddMenu menu = new MultiFitAddMenu(activity);

        // Deleting the only photo is refused and the size stays 1.
        menu.delete(photos.get(0));
        assertEquals(1, activity.getSelectPhotos().size());

        // One photo plus ten adds of that same photo would make 11, but the list stops at 9:
        // duplicates are accepted and only the cap limits them.
        for (int i = 0; i < 10; i++) {
            menu.add(photos.get(0));
        }
        assertEquals(9, activity.getSelectPhotos().size());
    }
}
