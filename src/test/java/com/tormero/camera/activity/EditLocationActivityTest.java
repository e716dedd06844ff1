/*
 * Exercises the editor that sets the watermark's place. Typed entries are stored under
 * EDIT_LOCATION and listed back behind a header row, and typing filters that history. A simulated
 * GPS position near a cached coordinate resolves to the cached address, which appears in the
 * header. setUp clears the preferences and nulls LocationHelper's static instance by reflection,
 * so each test gets a new helper. idle() drains asynchronous work, and list() lays out the
 * RecyclerView so that view holders exist.
 */
package com.tormero.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.beautycam.R;
import com.tormero.camera.utils.FuDataPreferences;
import com.tormero.gallery.LocationHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/**
 * The watermark location: an entered place becomes the watermark's location and joins the
 * history, which the next visit lists newest first and filters as the user types.
 */
@RunWith(RobolectricTestRunner.class)
public class EditLocationActivityTest {

    @Before
    public void setUp() throws Exception {
        FuDataPreferences.getInstance().getPreferences().edit().clear().commit();
        // The helper lives for the process: an earlier test's listeners would count as requesting.
        Field instance = LocationHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static EditLocationActivity open() throws Exception {
        EditLocationActivity activity = Robolectric.buildActivity(EditLocationActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() throws Exception {
        // Ten rounds of a 20 ms real sleep followed by a looper idle give roughly 200 ms for
        // asynchronous work to post its results. A single idle would miss anything posted after it
        // returned.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static RecyclerView list(EditLocationActivity activity) {
        RecyclerView list = activity.findViewById(R.id.location_recycler_view);
        // A RecyclerView binds no view holders until it is measured and laid out. Without this,
        // findViewHolderForAdapterPosition would return null.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static void enter(String place) throws Exception {
        EditLocationActivity activity = open();
        ((EditText) activity.findViewById(R.id.location_edit_view)).setText(place);
        // Position 0 is the header row; clicking its enter_location_layout commits the typed text
        // and finishes the activity, as the assertion checks.
        list(activity).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.enter_location_layout).performClick();
        assertTrue(activity.isFinishing());
        // Idling after the finish lets pending work of this instance settle before the next open
        // reads the history.
        idle();
    }

    @Test
    public void enteredPlacesAreChosenKeptAndFiltered() throws Exception {
        enter("Rome");
        // A typed place becomes the watermark location as soon as it is entered.
        assertEquals("Rome", FuDataPreferences.getInstance().getString("EDIT_LOCATION", null));
        enter("Paris");

        EditLocationActivity activity = open();
        RecyclerView list = list(activity);
        // The header row, then the history, newest first.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Paris", ((TextView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.location_text_view)).getText().toString());

        ((EditText) activity.findViewById(R.id.location_edit_view)).setText("ro");
        list = list(activity);
        // The filter "ro" keeps Rome and drops Paris, leaving the header plus one row. Since the
        // query is lower case and the entry starts with a capital R, the match ignores case.
        assertEquals(2, list.getAdapter().getItemCount());
        // Tapping a history row chooses it again as the location.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Rome", FuDataPreferences.getInstance().getString("EDIT_LOCATION", null));
    }

    @Test
    public void aGpsFixIsTurnedIntoThePlaceAndCanBeChosenAgain() throws Exception {
        // A typed place is stored first so the test can see choosing the GPS row clear it.
        FuDataPreferences.getInstance().putString("EDIT_LOCATION", "Rome");
        // The address looked up last time, reused for fixes within 3 km.
        FuDataPreferences.getInstance().putString("last_location", "43.77,11.25,Italy, Florence, Centro");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // With both location permissions granted and the GPS provider enabled, the request can go
        // on to listen for positions.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        EditLocationActivity activity = open();
        activity.findViewById(R.id.request_location).performClick();
        // The locate request shows a progress dialog, and its message switches to the success text
        // once the address is known.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // The point 43.771, 11.251 is about 0.14 km from the cached 43.77, 11.25 (0.001° of
        // latitude ≈ 111 m, 0.001° of longitude ≈ 80 m here). That is inside the 3 km reuse
        // radius, so no new lookup is needed.
        fix.setLatitude(43.771);
        fix.setLongitude(11.251);
        shadowOf(manager).simulateLocation(fix);
        String found = activity.getString(R.string.request_location_locating_success);
        // The message update is asynchronous, so this polls up to 100 times 20 ms apart, about 2
        // s, before the assertion.
        for (int i = 0; i < 100 && !found.equals(shadowOf(dialog).getMessage().toString()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(found, shadowOf(dialog).getMessage().toString());
        View header = list(activity).findViewHolderForAdapterPosition(0).itemView;
        // Of the cached address "Italy, Florence, Centro", the header shows the Florence part.
        assertEquals("Florence", ((TextView) header.findViewById(R.id.location_text)).getText().toString());

        // Choosing the GPS row drops the typed place, so the watermark follows the GPS again.
        header.findViewById(R.id.gps_location_layout).performClick();
        assertNull(FuDataPreferences.getInstance().getString("EDIT_LOCATION", null));
        assertTrue(activity.isFinishing());
    }
}
