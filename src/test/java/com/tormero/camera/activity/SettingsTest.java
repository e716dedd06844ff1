/*
 * Checks the settings screen and the folder picker. Switching the date stamp and timed burst
 * stores their booleans and disables the burst count row. Back returns result code 1, with extras
 * flagging which groups changed. Rate for us opens a RateDialog. A folder chosen and confirmed in
 * SelectFolderActivity comes back as the result data; the settings screen stores it as the
 * CameraStorage save path and reports a path change. setUp rebuilds the FuDataPreferences
 * singleton by reflection, clears it and reinitialises CameraStorage.
 */
package com.tormero.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.tormero.adv.dialog.RateDialog;
import com.tormero.beautycam.R;
import com.tormero.camera.model.storage.CameraStorage;
import com.tormero.camera.utils.FuDataPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Camera settings store what the user switches and report the changes back to the camera; the
 * folder chosen in the folder picker becomes the save folder.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        // The settings rows write through the activity's context, so the store singleton must
        // not keep the preferences of an earlier test's application.
        Field instance = FuDataPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The clear runs on the rebuilt singleton, so it empties the preferences of this test's
        // application.
        FuDataPreferences.getInstance().getPreferences().edit().clear().commit();
        CameraStorage.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void switchesAreStoredAndTheChangesReported() {
        FUSettingsActivity activity = Robolectric.buildActivity(FUSettingsActivity.class).setup().get();

        activity.findViewById(R.id.setting_time_stamp).performClick();
        // After the clear, one click stores true.
        assertTrue(FuDataPreferences.getInstance().getBoolean("photo_date_stamp", false));

        View count = activity.findViewById(R.id.setting_continuous_shooting_count);
        // The count row is enabled before the burst switch, so the change checked below comes from
        // that switch.
        assertTrue(count.isEnabled());
        activity.findViewById(R.id.setting_continuous_shooting).performClick();
        assertTrue(FuDataPreferences.getInstance().getBoolean("continuous_shooting", false));
        // Count and interval are fixed while timed burst is on.
        assertFalse(count.isEnabled());

        activity.onBackPressed();
        // Result code 1 is not RESULT_OK, which is -1.
        assertEquals(1, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("is_continuous_shooting_changed", false));
        // The default of true in these reads makes an absent extra fail the check, so the screen
        // must set false explicitly.
        assertFalse(result.getBooleanExtra("is_language_changed", true));
        assertFalse(result.getBooleanExtra("is_path_changed", true));
    }

    @Test
    public void rateForUsOpensTheRateDialog() {
        FUSettingsActivity activity = Robolectric.buildActivity(FUSettingsActivity.class).setup().get();
        activity.findViewById(R.id.setting_rate_for_us).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
    }

    @Test
    public void theChosenFolderBecomesTheSavePath() {
        File folder = new File(Environment.getExternalStorageDirectory(), "MyShots");
        // mkdirs returns false when the folder already exists, so this also requires a fresh
        // folder.
        assertTrue(folder.mkdirs());
        SelectFolderActivity picker = Robolectric.buildActivity(SelectFolderActivity.class).setup().get();
        ListView list = picker.findViewById(R.id.folder_select_list);
        // Finds the adapter row whose item equals the folder; -1 stays if no row matches.
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (folder.equals(list.getAdapter().getItem(i))) position = i;
        }
        // The row view is taken straight from the adapter and clicked, instead of being found in
        // the laid-out list.
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(R.id.folder_select_item_box).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button commits the choice, and idle runs whatever it posted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent data = shadowOf(picker).getResultIntent();
        assertEquals(folder.getAbsolutePath(), data.getData().getPath());

        FUSettingsActivity settings = Robolectric.buildActivity(FUSettingsActivity.class).setup().get();
        // The picker was not started from this settings instance, so onActivityResult is called
        // directly with request code 2 and the picker's result intent.
        settings.onActivityResult(2, Activity.RESULT_OK, data);
        assertEquals(folder.getAbsolutePath(), CameraStorage.getSavePath());
        settings.onBackPressed();
        // Unlike the first test, where no folder was chosen, Back now reports a path change.
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("is_path_changed", false));
    }
}
