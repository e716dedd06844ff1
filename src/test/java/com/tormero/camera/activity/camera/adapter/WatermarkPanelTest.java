/*
 * Drives the camera activity from the more popup to the watermark overlay. It checks that the
 * watermark list arrives from the server and that the saved location is shown, then that a tapped
 * watermark shows as waiting while it downloads and is finally laid over the preview with the
 * location text. Setup starts LocalServer, registers one back-facing camera, grants camera and
 * location permissions and stores a location in freshly cleared preferences; tearDown clears the
 * camera info. The pager and item adapters are driven through their create and bind methods rather
 * than through layout, and waitFor polls their asynchronous results.
 */
package com.tormero.camera.activity.camera.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tormero.beautycam.R;
import com.tormero.camera.activity.ActivityFuCamera;
import com.tormero.camera.activity.camera.overlay.WatermarkBottomOverlay;
import com.tormero.camera.activity.camera.popup.PopupCameraMore;
import com.tormero.camera.model.download.DownloadProgressView;
import com.tormero.camera.utils.FuDataPreferences;
import com.tormero.camera.watermarks.WaterMarkLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;

import localserver.LocalServer;

/**
 * The watermark panel of the camera lists the watermarks, downloads the tapped one from the
 * server and lays it over the preview with the chosen location.
 */
@RunWith(RobolectricTestRunner.class)
public class WatermarkPanelTest {

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        FuDataPreferences.getInstance().getPreferences().edit().clear().commit();
        // Stored after the clear, so both the location label and the formatted watermark read this
        // value.
        FuDataPreferences.getInstance().putString("EDIT_LOCATION", "Rome");
    }

    @After
    public void tearDown() {
        com.faceunity.a.d.b_2.a_5.a().a();
        ShadowCamera.clearCameraInfo();
    }

    /**
     * Polls up to 200 times with a 25 ms sleep and a main-looper drain each, about five seconds;
     * it returns silently on timeout, so the assertion after it reports the failure.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aTappedWatermarkIsDownloadedAndShownWithTheLocation() throws Exception {
        ActivityFuCamera activity = Robolectric.buildActivity(ActivityFuCamera.class,
                new Intent().putExtra(ActivityFuCamera.KEY_START_FOR, 0)).setup().get();
        // The popup does not reopen within 200 ms of the last close (or of the clock's start); the
        // close time is static and may come from an earlier test's clock.
        java.lang.reflect.Field dismissed = PopupCameraMore.class.getDeclaredField("sDismissTime");
        dismissed.setAccessible(true);
        // The field is static, so null is passed as the target; zero puts the last close far in
        // the past.
        dismissed.setLong(null, 0L);
        // Advancing the looper clock one second also passes the 200 ms window counted from the
        // clock's start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PopupCameraMore.show(activity, activity.findViewById(R.id.camera_more));
        View watermarkEntry = new View(activity);
        // Only the id of this detached view is set before onClick receives it as the watermark
        // entry.
        watermarkEntry.setId(R.id.camera_watermark);
        PopupCameraMore.getShowingPopup().onClick(watermarkEntry);
        // 10 is the top overlay type after the tap; the same number is used below to look up the
        // watermark overlay.
        assertEquals(10, activity.getCameraBottomController().getTopOverlayType());

        WatermarkBottomOverlay overlay = activity.getCameraBottomController().findOverlay(10);
        WatermarkPagerAdapter pages = (WatermarkPagerAdapter) overlay.getWatermarkViewPager().getAdapter();
        waitFor(() -> pages.getItemCount() > 0);
        assertEquals(2, pages.getItemCount());
        assertEquals("Rome", ((TextView) activity.findViewById(R.id.current_location_text_view))
                .getText().toString().replace(activity.getString(R.string.current_location), ""));

        // The first page's grid, as the pager binds it.
        FrameLayout parent = new FrameLayout(activity);
        WatermarkPagerAdapter.WatermarkPageViewHolder page = pages.createPageViewHolder(parent, 0);
        pages.bindPage(page, 0);
        WatermarkItemAdapter items = (WatermarkItemAdapter) ((androidx.recyclerview.widget.RecyclerView)
                page.itemView).getAdapter();
        WatermarkItemAdapter.WatermarkHolder first = items.createWatermarkHolder(parent, 0);
        items.bindWatermark(first, 0);
        // The click starts the download; the second holder below is bound before that download
        // finishes.
        first.itemView.performClick();
        // The same row bound again while the download waits shows it as waiting.
        WatermarkItemAdapter.WatermarkHolder again = items.createWatermarkHolder(parent, 0);
        items.bindWatermark(again, 0);
        assertEquals(1, ((DownloadProgressView) again.itemView.findViewById(R.id.watermark_progress)).getState());

        WaterMarkLayout layout = activity.getWaterMarkLayout();
        waitFor(() -> layout.getChildCount() > 0);
        assertEquals(1, layout.getChildCount());
        // The laid-over watermark has a single text child whose text is the stored location, so
        // the location was filled in.
        assertEquals("Rome", ((TextView) layout.getChildAt(0)).getText().toString());
        assertTrue(pages.getSelectedWatermark().isFormat());
    }
}
