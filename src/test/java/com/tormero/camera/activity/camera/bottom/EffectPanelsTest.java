/*
 * Opens the camera activity straight into its filter or beauty panel. It checks that a row tap or
 * a seek bar move lands in the beauty data singleton, which holds the selected effects per group.
 * Each test starts from cleared preferences and one back-facing camera with the camera permission
 * granted; tearDown removes the camera info. open builds the activity with the start-mode extra
 * and drains the looper. row lays the list out so a view holder exists for the requested position.
 */
package com.tormero.camera.activity.camera.bottom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.beautycam.R;
import com.tormero.camera.activity.ActivityFuCamera;
import com.tormero.camera.model.ui.seekbar.BeautySeekBar;
import com.tormero.camera.utils.FuDataPreferences;
import com.tormero.face.beauty.FuDataHelper;
import com.tormero.face.entity.BeautyItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/**
 * The beauty and filter panels of the camera hand the chosen effect and its strength to the
 * beauty data the renderer reads; back returns to the main panel.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectPanelsTest {

    @Before
    public void setUp() {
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

    private ActivityFuCamera open(int mode) {
        ActivityFuCamera activity = Robolectric.buildActivity(ActivityFuCamera.class,
                new Intent().putExtra(ActivityFuCamera.KEY_START_FOR, mode)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // The 1080 by 300 layout must reach the requested position, or
        // findViewHolderForAdapterPosition returns null.
        list.measure(1080, 300);
        list.layout(0, 0, 1080, 300);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void aFilterTappedInTheFilterPanelBecomesTheSelectedFilter() {
        ActivityFuCamera activity = open(ActivityFuCamera.START_FOR_FILTER);
        RecyclerView list = activity.findViewById(R.id.beauty_recycler);
        // Read before the tap so the test can tell that the tap changed the selection, rather than
        // row 2 already being selected.
        BeautyItem before = FuDataHelper.getInstance().getSelectedBeauty(0);

        row(list, 2).itemView.performClick();

        BeautyItem selected = FuDataHelper.getInstance().getSelectedBeauty(0);
        assertNotEquals(before, selected);
        // Row 2 of the filter list must be item 2 of the fourth group of set 0.
        assertEquals(FuDataHelper.getInstance().getFourthGroup(0).get(2), selected);

        // Back from the filter panel must leave the main overlay on top.
        activity.onBackPressed();
        assertEquals(BottomOverlayManager.OVERLAY_TYPE_MAIN,
                activity.getCameraBottomController().getTopOverlayType());
    }

    @Test
    public void theSeekBarSetsTheStrengthOfTheChosenBeautyItem() {
        ActivityFuCamera activity = open(ActivityFuCamera.START_FOR_BEAUTY);
        RecyclerView list = activity.findViewById(R.id.beauty_recycler);
        row(list, 1).itemView.performClick();
        BeautySeekBar seekBar = activity.findViewById(R.id.fu_seek_bar);

        // 0.3 is checked below against item 1 of the first group, the row tapped above, within
        // 0.01.
        seekBar.setProgressF(0.3f, true);

        BeautyItem item = FuDataHelper.getInstance().getFirstGroup(0).get(1);
        assertEquals(0.3f, item.getValue(), 0.01f);
    }
}
