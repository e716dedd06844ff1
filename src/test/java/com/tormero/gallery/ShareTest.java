/*
 * Checks the share screen end to end against a fake chat app added to the package manager.
 * addShareTarget registers that one app for an action and a type. sendThroughTheOnlyApp builds the
 * share screen from the intent the host started, taps its single app row and returns the intent
 * the share screen then starts. The three tests cover one image from a preview, a photo with a
 * video, and two images where one has lost its media-store row. Each test checks the action, type
 * or streams of the outgoing intent.
 */
package com.tormero.gallery;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.beautycam.R;
import com.tormero.gallery.activity.MainActivity;
import com.tormero.gallery.activity.ShareActivity;
import com.tormero.gallery.album.SelectionManager;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.data.ImageRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void sendIntentCarriesTheChosenImage() throws Exception {
        GalleryTestSupport.setUp();
        GalleryTestSupport.addImage("Pictures/Trips", "a.png", 2000L);
        GalleryTestSupport.addImage("Pictures/Trips", "b.png", 1000L);
        GalleryTestSupport.scan(2);
        addShareTarget(Intent.ACTION_SEND, "image/*");
        List<ImageEntity> images = ImageRepository.getInstance().getAllImages();

        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The last argument, images.get(1), is the image being previewed. It is the one that must
        // be sent, not the first image in the list.
        ShareActivity.shareInPreview(host, images, null, images.get(1));
        Intent send = sendThroughTheOnlyApp(host);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.example.chat.SendActivity", send.getComponent().getClassName());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(stream);
        // The stream's last path segment is the image's id, so the Uri is built from the media
        // record and not from the file path.
        assertEquals(String.valueOf(images.get(1).getId()), stream.getLastPathSegment());
    }

    /** Installs one app, "Chat", that takes the given action for the given type. */
    private static void addShareTarget(String action, String type) {
        // Package name, class name, application package and label are filled in. The class name is
        // what the first test checks on the outgoing intent.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.chat";
        info.activityInfo.name = "com.example.chat.SendActivity";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = "com.example.chat";
        info.nonLocalizedLabel = "Chat";
        Intent intent = new Intent(action).setType(type).addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** Opens the share screen that the host started, taps its only app and returns what is sent. */
    private static Intent sendThroughTheOnlyApp(MainActivity host) {
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView apps = share.findViewById(R.id.app_recyclerview1);
        // The wait needs exactly one row, so any second matching app would keep the wait from
        // ending.
        GalleryTestSupport.waitFor(() -> apps.getChildCount() == 1);
        apps.getChildAt(0).performClick();
        // peek does not consume the started intent, so the following get still returns it.
        GalleryTestSupport.waitFor(() -> shadowOf(share).peekNextStartedActivity() != null);
        return shadowOf(share).getNextStartedActivity();
    }

    @Test
    public void photoAndVideoAreSharedTogetherToAnAppForAnyType() throws Exception {
        GalleryTestSupport.setUp();
        GalleryTestSupport.addImage("Pictures/Trips", "a.png", 2000L);
        GalleryTestSupport.addVideo("Pictures/Trips", "v.mp4", 5000L);
        GalleryTestSupport.scan(2);
        addShareTarget(Intent.ACTION_SEND_MULTIPLE, "*/*");
        List<ImageEntity> media = ImageRepository.getInstance().getAllImages();
        // The selection is reset from the whole list, and the two streams asserted below show that
        // both items count as chosen.
        SelectionManager selector = new SelectionManager();
        selector.resetSelection(media);

        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShareActivity.share(host, media, selector);
        Intent send = sendThroughTheOnlyApp(host);

        // A photo and a video go out together as any type, not as images only.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("*/*", send.getType());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void sendMultipleCarriesEveryChosenImageWhenOneHasNoMediaRow() throws Exception {
        GalleryTestSupport.setUp();
        GalleryTestSupport.addImage("Pictures/Trips", "a.png", 2000L);
        File unlisted = GalleryTestSupport.addImage("Pictures/Trips", "b.png", 1000L);
        GalleryTestSupport.scan(2);
        // The media store loses b.png's row after the gallery listed it.
        RuntimeEnvironment.getApplication().getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                "_data = ?", new String[]{unlisted.getAbsolutePath()});
        addShareTarget(Intent.ACTION_SEND_MULTIPLE, "image/*");
        List<ImageEntity> images = ImageRepository.getInstance().getAllImages();

        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        SelectionManager both = new SelectionManager();
        both.resetSelection(images);
        // Both images are chosen even though b.png no longer has a media row, and the send must
        // still carry two streams.
        ShareActivity.share(host, images, both);
        Intent send;
        try {
            // The try ensures the FileProvider cache below is cleared even when the wait or the
            // click throws.
            send = sendThroughTheOnlyApp(host);
        } finally {
            // FileProvider keeps the folders of the first application it served, for later tests too.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        }

        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Two streams show that b.png is not dropped for lacking a media row.
        assertEquals(2, streams.size());
    }
}
