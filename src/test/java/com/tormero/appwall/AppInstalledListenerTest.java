/*
 * Checks that the app wall list follows package broadcasts. With two stored gifts, installing one
 * package and broadcasting ACTION_PACKAGE_ADDED removes that gift from the wall query. Deleting
 * the package and broadcasting ACTION_PACKAGE_REMOVED brings it back. The shadow package manager
 * is changed before each broadcast, so the install state already matches when the broadcast is
 * handled.
 */
package com.tormero.appwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.tormero.appwall.model.finder.selector.WallSelector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppInstalledListenerTest {

    private static List<GiftEntity> wall() {
        // Queries the model afresh on every call, so each check sees the state after the last
        // broadcast.
        return AppWallManager.getInstance().getGiftModel().query(new WallSelector());
    }

    @Test
    public void installingAndRemovingAGiftAppUpdatesItsState() throws Exception {
        Application app = AppWallTestSupport.freshApp();
        AppWallTestSupport.storeGifts(AppWallTestSupport.gift("com.example.music", "music"),
                AppWallTestSupport.gift("com.example.weather", "weather"));
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals(2, wall().size());

        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.music";
        // The package is installed in the shadow package manager before the broadcast, so the
        // install state matches the event.
        shadowOf(app.getPackageManager()).installPackage(info);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.music")));
        // Running the main looper delivers the broadcast before the wall is queried.
        ShadowLooper.idleMainLooper();
        assertEquals(1, wall().size());
        assertEquals("com.example.weather", wall().get(0).getPackageName());

        shadowOf(app.getPackageManager()).deletePackage("com.example.music");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.music")));
        ShadowLooper.idleMainLooper();
        assertEquals(2, wall().size());
        // contains relies on GiftEntity equality to match a newly built gift with the same fields.
        assertTrue(wall().contains(AppWallTestSupport.gift("com.example.music", "music")));
    }
}
