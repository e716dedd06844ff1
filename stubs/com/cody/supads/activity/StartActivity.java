/* Stand-in for the com.cody.supads library (called members only): the exit event finishes the activity. */
package com.cody.supads.activity;

import android.app.Activity;

public class StartActivity {
    public static void onEventExit(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
