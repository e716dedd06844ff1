/*
 * Forwards both checks to NetworkUtils.isNetworkConnected, which needs the network-state
 * permission.
 */
package com.lb.library;

import android.content.Context;

public class NetworkUtil {

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtils.isNetworkConnected(context);
    }

    public static boolean isConnected(Context context) {
        return NetworkUtils.isNetworkConnected(context);
    }
}
