/* Stand-in for the com.cody.supads VIP/billing library (called members only): the user is always unpaid. */
package com.cody.supads.activity;

import android.app.Activity;
import android.view.View;

public class MainActivity {
    /** No billing service here: every user is unpaid. */
    static boolean isVip(Activity activity) {
        return false;
    }

    public static void onMainLaunch(Activity activity) {
    }

    /** An unpaid user keeps the VIP entry visible. */
    public static void setupForVipIcon(Activity activity, int viewId) {
        showForUnpaid(activity, viewId);
    }

    public static void setupForVipBanner(Activity activity, int viewId) {
        showForUnpaid(activity, viewId);
    }

    private static void showForUnpaid(Activity activity, int viewId) {
        View view = activity.findViewById(viewId);
        if (view != null) {
            view.setVisibility(isVip(activity) ? View.GONE : View.VISIBLE);
        }
    }
}
