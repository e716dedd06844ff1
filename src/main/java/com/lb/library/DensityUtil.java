/*
 * Delegates dp-to-pixel conversion to DensityUtils.dp2px.
 */
package com.lb.library;

import android.content.Context;

public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }
}
