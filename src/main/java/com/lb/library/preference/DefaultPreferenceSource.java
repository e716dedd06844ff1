package com.lb.library.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 应用的默认 SharedPreferences 文件。
 */
public class DefaultPreferenceSource {

    @SuppressWarnings("deprecation")
    public SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
