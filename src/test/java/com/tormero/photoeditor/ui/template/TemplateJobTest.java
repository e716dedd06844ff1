/*
 * Covers the whole template path against the local server. The path runs from list to categories,
 * a category's dialog, the download and pick, filling the editor, saving, and the share screen.
 * Screens opened in order hand on through their started intents, each taken with
 * getNextStartedActivity and opened with open. The test ends by decoding the saved file and
 * checking its shape.
 */
package com.tormero.photoeditor.ui.template;

import static com.tormero.photoeditor.ui.template.TemplateTestSupport.addPhotos;
import static com.tormero.photoeditor.ui.template.TemplateTestSupport.open;
import static com.tormero.photoeditor.ui.template.TemplateTestSupport.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.ShareActivity;
import com.tormero.photoeditor.activity.TemplateActivity;
import com.tormero.photoeditor.activity.TemplateCategoryActivity;
import com.tormero.photoeditor.activity.TemplateListActivity;
import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.manager.params.ShareParams;
import com.tormero.photoeditor.ui.EditorTestSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TemplateJobTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Serves the template list and zip files for each test in the class.
        LocalServer.start();
    }

    @After
    public void tearDown() {
        // Destroys the activities the test opened, in the order they were opened.
        TemplateTestSupport.closeScreens();
    }

    /** Templates job: the server's list -> categories -> download and pick a template -> fill it -> save -> share. */
    @Test
    public void aTemplateFromTheServerIsFilledWithPhotosAndSaved() throws Exception {
        // Starts with no downloaded template, so the pick in the dialog must download poster1
        // first.
        List<Photo> photos = TemplateTestSupport.setUp();
        TemplateListActivity list = TemplateTestSupport.openList();
        // Called for its wait only: it returns once the list shows the server's two posters, so
        // more is clicked on a loaded list.
        TemplateTestSupport.posters(list);
        list.findViewById(R.id.more).performClick();
        TemplateCategoryActivity category = open(TemplateCategoryActivity.class, shadowOf(list).getNextStartedActivity());
        // Row 1 of the category list opens a dialog whose recycler holds that category's
        // templates.
        EditorTestSupport.clickRow(category.findViewById(R.id.recycler_view), 1);
        pick(ShadowDialog.getLatestDialog().findViewById(R.id.recycler), 0, "poster1");
        // The pick closes the categories and opens the editor from the list.
        assertTrue(category.isFinishing());
        // The editor is started by the list under the categories, not by the categories
        // themselves.
        TemplateActivity editor = open(TemplateActivity.class, shadowOf(list).getNextStartedActivity());
        addPhotos(editor);
        // Both photos picked in addPhotos (grid rows 1 and 2) are now in the editor.
        assertTrue(editor.getSelectPhotos().containsAll(photos));

        // Saving finishes later, so waitFor idles the main looper in 50 ms steps, up to 300 times,
        // until an activity start is queued.
        TemplateTestSupport.tap(editor.findViewById(R.id.save));
        TemplateTestSupport.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The ShareParams extra carries the saved file's path, and the first path is the poster
        // just saved.
        ShareParams params = share.getParcelableExtra(ShareParams.TAG);
        Bitmap saved = BitmapFactory.decodeFile(params.getImagePaths().get(0));
        assertNotNull(saved);
        // The 1200x1600 template keeps its shape.
        assertEquals(0.75f, saved.getWidth() / (float) saved.getHeight(), 0.01f);
    }
}
