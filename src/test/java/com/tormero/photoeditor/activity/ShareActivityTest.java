/*
 * Drives the share screen under Robolectric: a saved 20x20 PNG is handed in through ShareParams,
 * the first entry of the app list is clicked, and the test checks what that click starts. The
 * started activity must be a chooser wrapping an ACTION_SEND whose stream URI uses the app's
 * file-provider authority. Storage is granted before the file is written, and the list is polled
 * until its first row is bound, because the row may not exist right after setup.
 */
package com.tormero.photoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.manager.params.ShareParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Test
    public void moreSharesTheSavedFileThroughTheFileProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EditorTestSupport.grantStorage();
        // The picture sits in the app's external files area under Saved, and its absolute path is
        // the only image the share screen is given.
        File saved = EditorTestSupport.writePng(app.getExternalFilesDir("Saved"), "saved.png", 20, 20);
        ShareParams params = new ShareParams().setImagePaths(Collections.singletonList(saved.getAbsolutePath()));
        Intent intent = new Intent(app, ShareActivity.class).putExtra(ShareParams.TAG, params);
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();

        RecyclerView apps = activity.findViewById(AppResources.IdRes.share_app_list);
        // Clicking before the first row is bound would fail on a null view holder.
        EditorTestSupport.waitUntil(() -> apps.findViewHolderForAdapterPosition(0) != null);
        // The first entry is "more", which opens the system chooser.
        apps.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent as EXTRA_INTENT. Only the stream's authority is
        // checked, so the file path inside the URI may change without breaking this test.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(stream);
        assertEquals(app.getPackageName() + ".authorities.fileprovider", stream.getAuthority());
    }
}
