/*
 * Checks the runtime permission flow under Robolectric. A request built with PermissionRequest
 * goes through PermissionUtil, which may show a rationale dialog before it asks the system. The
 * activity then hands the results back to PermissionUtil, which splits them into granted and
 * denied callbacks. AskingActivity records both lists and opens a SettingsDialog on denial. The
 * tests drive button clicks, the main looper and fake results against the shadow activity and
 * package manager. Dialogs left open by one test are dismissed after it.
 */
package com.lb.library.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.lb.library.dialog.CommenBaseDialog;
import com.lb.library.dialog.CommenMaterialDialog;
import com.tormero.base.HostActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {

    private static final String CAMERA = Manifest.permission.CAMERA;
    /**
     * The value 7 has no meaning of its own. The tests check that it comes back unchanged in the
     * system request and in the settings intent.
     */
    private static final int REQUEST = 7;

    /**
     * Wired as the app's base activities are: results go to PermissionUtil, a denial opens the
     * SettingsDialog.
     */
    public static class AskingActivity extends HostActivity implements PermissionUtil.PermissionCallbacks {
        /**
         * The lists only grow, and the tests compare them to exact lists, so a permission reported
         * twice would make them fail.
         */
        final List<String> granted = new ArrayList<>();
        final List<String> denied = new ArrayList<>();

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // PermissionUtil runs after the framework's own handling and maps each grantResults
            // entry onto onPermissionsGranted or onPermissionsDenied of this activity.
            PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }

        @Override
        public void onPermissionsGranted(int requestCode, List<String> perms) {
            granted.addAll(perms);
        }

        @Override
        public void onPermissionsDenied(int requestCode, List<String> perms) {
            denied.addAll(perms);
            // The settings dialog carries the same request code, and the denial test later finds
            // that code on the started settings activity.
            new SettingsDialog.Builder(this).setDialogParams(CommenMaterialDialog.DialogParams.createDefault(this))
                    .setRequestCode(requestCode).build().show();
        }
    }

    @After
    public void closeDialogs() {
        // Closes every dialog a test opened, so none is still showing when the next test starts.
        CommenBaseDialog.dismissAll();
    }

    private static View button(Dialog dialog, String text) {
        // Finds a view by its visible text anywhere in the dialog's decor view, so the tests
        // depend on the labels "OK", "CANCEL", "SETTINGS" and on the message text.
        return HostActivity.findText(dialog.getWindow().getDecorView(), text);
    }

    private static AskingActivity askWithRationale() {
        AskingActivity activity = Robolectric.setupActivity(AskingActivity.class);
        // Because the rationale flag is true for the camera, the request is expected to show the
        // rationale dialog instead of asking the system at once.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        CommenMaterialDialog.DialogParams params = CommenMaterialDialog.DialogParams.createDefault(activity);
        params.message = "The camera needs this.";
        PermissionUtil.requestPermissions(new PermissionRequest.Builder(activity, REQUEST, CAMERA).setDialogParams(params).build());
        // Running the main looper lets posted work show the dialog before the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void rationaleThenGrantReachesOnPermissionsGranted() {
        AskingActivity activity = askWithRationale();
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertNotNull(button(rationale, "The camera needs this."));
        // No system request has been made yet: the rationale has to be answered first.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        button(rationale, "OK").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(REQUEST, request.requestCode);
        assertEquals(Arrays.asList(CAMERA), Arrays.asList(request.requestedPermissions));

        // The grant goes into the shadow application so that hasPermissions sees it; the fake
        // result below only drives the callbacks.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        // The outcome is delivered by hand through the same method the framework would call.
        activity.onRequestPermissionsResult(REQUEST, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList(CAMERA), activity.granted);
        assertTrue(activity.denied.isEmpty());
        assertTrue(PermissionUtil.hasPermissions(activity, CAMERA));
    }

    @Test
    public void denialOpensTheSettingsDialogWhichStartsAppSettingsForResult() {
        AskingActivity activity = askWithRationale();
        button(ShadowDialog.getLatestDialog(), "OK").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A denied result with no grant recorded: CAMERA should reach only the denied list.
        activity.onRequestPermissionsResult(REQUEST, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList(CAMERA), activity.denied);
        assertTrue(activity.granted.isEmpty());

        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        button(settings, "SETTINGS").performClick();
        // Pressing SETTINGS is expected to start the app-details settings screen for a result with
        // the original request code, and to close the dialog.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.intent.getAction());
        assertEquals(REQUEST, started.requestCode);
        assertFalse(settings.isShowing());
    }

    @Test
    public void cancellingTheRationaleCountsAsDenialWithoutAsking() {
        AskingActivity activity = askWithRationale();
        // Cancelling the rationale must not reach the system request, yet CAMERA is still reported
        // as denied.
        button(ShadowDialog.getLatestDialog(), "CANCEL").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(Arrays.asList(CAMERA), activity.denied);
    }

    @Test
    public void withoutRationaleTheSystemRequestIsMadeAtOnceAndMixedResultsAreSplit() {
        // No rationale flag is set here, so the system request is expected straight away, without
        // idling the looper.
        AskingActivity activity = Robolectric.setupActivity(AskingActivity.class);
        String[] perms = {CAMERA, Manifest.permission.RECORD_AUDIO};
        PermissionUtil.requestPermissions(new PermissionRequest.Builder(activity, REQUEST, perms).build());
        assertEquals(REQUEST, shadowOf(activity).getLastRequestedPermission().requestCode);

        // The results pair up with the permissions by index. Index 0 is granted, so CAMERA goes to
        // granted; index 1 is denied, so RECORD_AUDIO goes to denied.
        activity.onRequestPermissionsResult(REQUEST, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList(CAMERA), activity.granted);
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), activity.denied);
    }
}
