/*
 * Changing the template from inside the editor is checked here. Two photos are set up and the
 * first poster is picked from a list. The editor is filled, then it starts a second list for a
 * result. The second poster's result is handed back to the editor by hand, and the editor must
 * then show a square page holding only the first photo. Every screen goes through
 * TemplateTestSupport.open, so tearDown can destroy it after the test.
 */
package com.tormero.photoeditor.ui.template;

import static com.tormero.photoeditor.ui.template.TemplateTestSupport.open;
import static com.tormero.photoeditor.ui.template.TemplateTestSupport.pick;
import static com.tormero.photoeditor.ui.template.TemplateTestSupport.posters;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.TemplateActivity;
import com.tormero.photoeditor.activity.TemplateListActivity;
import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.ui.EditorTestSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.Collections;
import java.util.List;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TemplateChangeTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class; posters waits for this server's list of two posters, and
        // pick downloads templates from it.
        LocalServer.start();
    }

    @After
    public void tearDown() {
        // Destroys every activity opened through open, so no screen from this test is still on the
        // bus when the next test runs.
        TemplateTestSupport.closeScreens();
    }

    /** Another template chosen in the editor comes back to it; the list beneath opens no second editor. */
    @Test
    public void changingTheTemplateKeepsThePhotosThatFit() throws Exception {
        // Deletes downloaded templates and the cached list, so both posters have to be downloaded
        // again.
        List<Photo> photos = TemplateTestSupport.setUp();
        TemplateListActivity list = TemplateTestSupport.openList();
        // The first tap downloads and unzips poster1, and the second tap picks it.
        pick(posters(list), 0, "poster1");
        TemplateActivity editor = open(TemplateActivity.class, shadowOf(list).getNextStartedActivity());
        TemplateTestSupport.addPhotos(editor);

        // tap resets the app's click throttle first, or a click soon after an earlier one could be
        // dropped.
        TemplateTestSupport.tap(editor.findViewById(R.id.btn_choose_template));
        // The intent is kept because receiveResult below needs the same intent the editor started.
        Intent changeIntent = shadowOf(editor).getNextStartedActivity();
        TemplateListActivity change = open(TemplateListActivity.class, changeIntent);
        pick(posters(change), 1, "poster2");
        // Checked with peek, which leaves the queue unchanged: the first list must not have
        // started a second editor.
        assertNull(shadowOf(list).peekNextStartedActivity());
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());

        // Robolectric does not deliver activity results by itself, so the second list's result
        // intent is handed to the editor here.
        shadowOf(editor).receiveResult(changeIntent, Activity.RESULT_OK, shadowOf(change).getResultIntent());
        EditorTestSupport.settle();
        // The one-photo square template keeps the first photo.
        assertEquals(Collections.singletonList(photos.get(0)), editor.getSelectPhotos());
        View page = editor.findViewById(R.id.template_parent);
        // A width above zero shows the new page was laid out; width equal to height matches the
        // square template.
        assertTrue(page.getWidth() > 0);
        assertEquals(page.getWidth(), page.getHeight());
    }
}
