/*
 * Opens the camera activity in sticker mode and waits for the sticker catalogue to load, with
 * LocalServer running. It then clicks the first sticker of the group at index 1. It expects that
 * sticker to be saved to a non-empty file, set as the sticker of set 0 in the beauty data
 * singleton, and shown with the download dialog fragment. Setup clears preferences, adds one back
 * camera and grants the camera permission; tearDown removes the camera info. The group and item
 * adapters are driven through their create and bind methods instead of layout, and waitFor polls
 * the asynchronous steps.
 */
package com.tormero.camera.activity.camera.bottom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.lb.library.ClickThrottle;
import com.tormero.beautycam.R;
import com.tormero.camera.activity.ActivityFuCamera;
import com.tormero.camera.activity.camera.adapter.EffectGroupAdapter;
import com.tormero.camera.dialog.DialogStickerDownload;
import com.tormero.camera.utils.FuDataPreferences;
import com.tormero.face.beauty.FuDataHelper;
import com.tormero.face.entity.StickerItem;
import com.tormero.face.sticker.StickerLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import localserver.LocalServer;

/**
 * The sticker panel loads the catalogue from the server; a tapped sticker is downloaded, with the
 * download dialog shown, and then handed to the renderer.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerDownloadTest {

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        FuDataPreferences.getInstance().getPreferences().edit().clear().commit();
    }

    @After
    public void tearDown() {
        com.faceunity.a.d.b_2.a_5.a().a();
        ShadowCamera.clearCameraInfo();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        // Up to 200 polls 25 ms apart, each with a main-looper drain, about five seconds; a
        // timeout falls through to the assertions.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aTappedStickerIsDownloadedAndApplied() throws Exception {
        ActivityFuCamera activity = Robolectric.buildActivity(ActivityFuCamera.class, new Intent()
                .putExtra(ActivityFuCamera.KEY_START_FOR, ActivityFuCamera.START_FOR_STICKER)).setup().get();
        // The download dialog waits out the click throttle, whose last click may be an earlier test's.
        Field lastClick = ClickThrottle.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // The field is static and set through reflection; zero puts the last click far enough back
        // for the dialog to pass the throttle.
        lastClick.setLong(null, 0L);
        // Advances the looper clock one second, so a throttle window counted from the clock's
        // start has also passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        EffectGroupAdapter groups = (EffectGroupAdapter) ((ViewPager2) activity
                .findViewById(R.id.effect_view_pager)).getAdapter();
        // Both the group list and the local catalogue path must be ready; the path alone is
        // asserted next, so a timeout fails on null.
        waitFor(() -> groups.getItemCount() > 0 && StickerLoader.getLocalConfigPath() != null);
        assertNotNull(StickerLoader.getLocalConfigPath());

        // The first sticker of the first configured group, as its page binds it.
        EffectGroupAdapter.EffectGroupHolder page = groups.createGroupHolder(new FrameLayout(activity), 0);
        // Position 1 is bound here and index 1 of getGroups is read below, so the clicked row and
        // the expected item belong to the same group.
        groups.bindGroup(page, 1);
        RecyclerView.Adapter items = ((RecyclerView) page.itemView.findViewById(R.id.effect_item_recycler)).getAdapter();
        // A holder of view type 1 is created and then filled with position 0.
        RecyclerView.ViewHolder first = items.createViewHolder(new FrameLayout(activity), 1);
        items.bindViewHolder(first, 0);
        StickerItem item = groups.getGroups().get(1).getStickers().get(0);
        first.itemView.performClick();

        // The download is taken as finished once the sticker of set 0 equals the clicked item.
        waitFor(() -> FuDataHelper.getInstance().getSticker(0).equals(item));
        assertEquals(item, FuDataHelper.getInstance().getSticker(0));
        assertTrue(new File(item.getPath()).length() > 0);
        DialogStickerDownload dialog = null;
        // Every fragment is scanned; the last DialogStickerDownload found is kept, and if none is
        // found, dialog stays null.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogStickerDownload) {
                dialog = (DialogStickerDownload) fragment;
            }
        }
        assertNotNull(dialog);
    }
}
