/*
 * Robolectric test that the collage and freestyle editors start and that their draw and filter
 * menus open. The collage is opened through PhotoEditorManager and built from the for-result
 * intent it records; the freestyle screen is launched through a support helper with its params
 * under FreestyleParams.TAG. Two support classes are used: the one in this package for
 * passClickThrottle and grantStorage, and the ui package one for settle, photos and launch.
 */
package com.tormero.photoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.tormero.photoeditor.R;
import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.manager.PhotoEditorManager;
import com.tormero.photoeditor.manager.params.CollageParams;
import com.tormero.photoeditor.manager.params.FreestyleParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CollageFreestyleStartTest {

    /** Opens the draw and the filter menu, which find their title bar and seek rows in the screen. */
    private static void openDrawAndFilter(Activity screen, int drawTitleId) throws Exception {
        // Precedes each tap on a menu button.
        EditorTestSupport.passClickThrottle();
        screen.findViewById(R.id.btn_draw).performClick();
        com.tormero.photoeditor.ui.EditorTestSupport.settle();
        // The given title bar must be visible once the draw menu is open.
        assertEquals(View.VISIBLE, screen.findViewById(drawTitleId).getVisibility());
        // Back closes the draw menu before the filter button is tapped.
        screen.onBackPressed();
        EditorTestSupport.passClickThrottle();
        screen.findViewById(R.id.btn_filter).performClick();
        com.tormero.photoeditor.ui.EditorTestSupport.settle();
    }

    @Test
    public void collageOpensFromTheManagerWithItsMenus() throws Exception {
        List<Photo> photos = com.tormero.photoeditor.ui.EditorTestSupport.photos(2);
        // Storage is granted before the manager opens the collage.
        EditorTestSupport.grantStorage();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoEditorManager.openCollage(host, 18, new CollageParams().setPhotos(photos));
        // The manager starts the collage for a result, so the intent is read from the for-result
        // record.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        CollageActivity collage = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        // Lets the freshly built screen finish its pending work before the menus are tried.
        com.tormero.photoeditor.ui.EditorTestSupport.settle();

        openDrawAndFilter(collage, R.id.draw_title_layout);
    }

    @Test
    public void freestyleStartsWithItsMenus() throws Exception {
        List<Photo> photos = com.tormero.photoeditor.ui.EditorTestSupport.photos(2);
        // The params are handed over under FreestyleParams.TAG, the key the launch helper is
        // given.
        FreestyleActivity freestyle = com.tormero.photoeditor.ui.EditorTestSupport.launch(FreestyleActivity.class,
                FreestyleParams.TAG, new FreestyleParams().setPhotos(photos));

        openDrawAndFilter(freestyle, R.id.draw_title_layout);
    }
}
