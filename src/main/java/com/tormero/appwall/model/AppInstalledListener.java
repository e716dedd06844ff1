/*
 * Tracks a total taken from lifecycle snapshots and keeps a package install/remove broadcast
 * receiver registered only while that total is above zero. When the total rises from zero, it asks
 * the gift data source for an expiry check and registers the receiver. On each rise after the
 * first, it also rechecks install states. When the total falls to zero, it unregisters the
 * receiver, which hands each package name and added/removed flag to the gift data source.
 */
package com.tormero.appwall.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.lb.library.LifecycleListener;
import com.lb.library.LifecycleSnapshot;
import com.tormero.appwall.AppWallManager;
import com.tormero.appwall.util.AppWallDebug;

public class AppInstalledListener implements LifecycleListener {
    /**
     * Single shared listener; the private constructor keeps all of this state in one object.
     */
    public static final AppInstalledListener instance = new AppInstalledListener();

    private Context context;
    private PackageReceiver receiver;
    /**
     * Cleared on the first registration, so checkInstallState runs only on later rises from zero.
     */
    private boolean firstRun = true;
    /**
     * Last seen total; each snapshot is compared with it to detect moves between zero and
     * non-zero.
     */
    private int installedCount;

    private AppInstalledListener() {
    }

    @Override
    public void onLifecycleEvent(LifecycleSnapshot snapshot) {
        // Sum of both snapshot counts. For example, 1 and 0 give 1, so a stored 0 moving to 1
        // registers the receiver, and a later 0 and 0 unregisters it.
        int total = snapshot.getActivityCount() + snapshot.getStartedCount();
        if (installedCount != total) {
            if (installedCount == 0 && total > 0) {
                if (AppWallDebug.isDebug()) {
                    Log.e("AppInstalledListener", "checkUpdate");
                }

                GiftDataSource model = AppWallManager.getInstance().getGiftModel();
                model.checkUpdate();

                if (receiver == null) {
                    receiver = new PackageReceiver();
                }
                if (context == null) {
                    // The application context is cached, so the later unregister uses the same
                    // context that registered the receiver.
                    context = snapshot.getContext().getApplicationContext();
                }

                IntentFilter packageFilter = new IntentFilter();
                // Package broadcasts carry a package: data URI, so the filter needs this scheme to
                // match them.
                packageFilter.addDataScheme("package");
                packageFilter.addAction("android.intent.action.PACKAGE_ADDED");
                packageFilter.addAction("android.intent.action.PACKAGE_REMOVED");

                context.registerReceiver(receiver, packageFilter);
                if (firstRun) {
                    firstRun = false;
                } else {
                    model.checkInstallState();
                }
                if (AppWallDebug.isDebug()) {
                    Log.e("AppInstalledListener", "registerReceiver");
                }
            } else if (installedCount > 0 && total == 0) {
                if (receiver != null && context != null) {
                    context.unregisterReceiver(receiver);
                    if (AppWallDebug.isDebug()) {
                        Log.e("AppInstalledListener", "unregisterReceiver");
                    }
                }
            }
            // Updated only when the total changes, so repeated snapshots with the same total do
            // nothing.
            installedCount = total;
        }
    }

    private static class PackageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String packageName = intent.getDataString();
            if (packageName == null) {
                return;
            }

            // 去掉package:  应用包名称位于packageName.substring("package:".length())
            if (packageName.startsWith("package:")) {
                // 8 is the length of that prefix; for example, package:a.b becomes a.b.
                packageName = packageName.substring(8);
            }

            // Any action other than PACKAGE_ADDED, including PACKAGE_REMOVED, counts as not
            // installed.
            boolean installed = Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction());
            GiftDataSource model = AppWallManager.getInstance().getGiftModel();
            model.onInstallStateChanged(packageName, installed);
        }
    }
}
