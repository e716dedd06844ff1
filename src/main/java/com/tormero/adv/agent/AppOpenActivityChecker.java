/*
 * Lets the app decide, per activity, whether an app-open ad may appear there.
 */
package com.tormero.adv.agent;

import android.app.Activity;

public interface AppOpenActivityChecker {
    boolean canShowAppOpenAdInActivity(Activity activity);
}
