/*
 * Robolectric tests that open the single-photo editor on a 40 by 30 PNG, pick a downloadable frame
 * or fit border served by the local test server, and wait until the editor shows it applied. Each
 * test starts from openEditor and passes the click throttle before its first tool tap. It then
 * drives RecyclerView rows by adapter position, waiting for each holder to be bound before
 * clicking it.
 */
package com.tormero.photoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.photoeditor.R;
import com.tormero.photoeditor.manager.PhotoEditorManager;
import com.tormero.photoeditor.manager.params.EditorParams;
import com.tormero.photoeditor.view.editor.fit.FitView;
import com.tormero.photoeditor.view.editor.frame.FrameView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FrameDownloadTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class, before any test; both tests fetch their zips from this
        // server.
        LocalServer.start();
    }

    private static PhotoEditorActivity openEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EditorTestSupport.grantStorage();
        // The manager is initialised before the activity is built, with a test repository and null
        // as its second argument.
        PhotoEditorManager.init(app, null, new EditorTestSupport.ListRepository());
        File source = EditorTestSupport.writePng(new File(app.getCacheDir(), "edit"), "source.png", 40, 30);
        Intent intent = new Intent(app, PhotoEditorActivity.class)
                .putExtra(EditorParams.TAG, new EditorParams().setPath(source.getAbsolutePath()));
        PhotoEditorActivity activity = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        ImageView image = activity.findViewById(R.id.layout_image_current);
        // The editor loads the photo asynchronously; returning before the current image has a
        // drawable would let a test tap tools on an empty editor.
        EditorTestSupport.waitUntil(() -> image.getDrawable() != null);
        return activity;
    }

    @Test
    public void aDownloadedFrameIsUnzippedAndApplied() throws Exception {
        PhotoEditorActivity activity = openEditor();
        EditorTestSupport.passClickThrottle();
        activity.findViewById(R.id.btn_frame).performClick();
        // Idling the main looper lets the frame tool's fragment transaction run, so rv_frame
        // exists for the lookup below.
        shadowOf(Looper.getMainLooper()).idle();
        // Rows: a title and a strip per frame type; the downloadable "Wood" strip is the last.
        RecyclerView types = activity.findViewById(R.id.rv_frame);
        // Four rows means two frame types with a title and a strip each, so position 3 is the Wood
        // strip.
        EditorTestSupport.waitUntil(() -> types.getAdapter() != null && types.getAdapter().getItemCount() == 4);
        // Scrolling makes the RecyclerView bind the last row; until then its holder lookup returns
        // null.
        types.scrollToPosition(3);
        EditorTestSupport.waitUntil(() -> types.findViewHolderForAdapterPosition(3) != null);
        RecyclerView wood = types.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.recycler_view);
        EditorTestSupport.waitUntil(() -> wood.findViewHolderForAdapterPosition(0) != null);
        wood.findViewHolderForAdapterPosition(0).itemView.performClick();

        // Downloaded from the server, unzipped and put on the photo.
        FrameView frameView = activity.findViewById(R.id.frame_view);
        EditorTestSupport.waitUntil(() -> frameView.getFrame() != null);
        // The applied frame keeps the server-relative zip path it came from.
        assertEquals("frame/wood.zip", frameView.getFrame().getFrame());
        // A non-null decode shows that a file named frame was extracted into the unzip folder and
        // is a readable image.
        assertNotNull(BitmapFactory.decodeFile(frameView.getFrame().getUnzipPath() + "/frame"));
    }

    @Test
    public void aDownloadedFitBorderIsUnzippedAndApplied() throws Exception {
        PhotoEditorActivity activity = openEditor();
        EditorTestSupport.passClickThrottle();
        activity.findViewById(R.id.btn_fit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.layout_border).performClick();
        RecyclerView styles = activity.findViewById(R.id.rv_border_style);
        // Waits for the first border style to be bound; clicking it starts that style's download.
        EditorTestSupport.waitUntil(() -> styles.findViewHolderForAdapterPosition(0) != null);
        styles.findViewHolderForAdapterPosition(0).itemView.performClick();

        // Downloaded from the server, unzipped, and its frame and mask laid over the photo.
        FitView fitView = activity.findViewById(R.id.fit_view);
        // The border type switches to BORDER_STYLE once the downloaded border is applied, so this
        // wait is the test's only check.
        EditorTestSupport.waitUntil(() -> fitView.getBorderType() == FitView.BORDER_STYLE);
    }
}
