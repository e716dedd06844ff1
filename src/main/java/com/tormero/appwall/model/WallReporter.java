/*
 * Static entry points for reporting wall events by numeric id or by name, each with a sub id.
 */
package com.tormero.appwall.model;

import android.content.Context;

public class WallReporter {
    public static void logEventWithId(Context context, int eventId, int subId) {
    }

    public static void logEventWithName(Context context, String eventName, int subId) {
    }
}
