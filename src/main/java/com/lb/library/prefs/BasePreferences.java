/*
 * Abstract base that only forwards a preferences name to PreferenceHelper, adding nothing else.
 */
package com.lb.library.prefs;

import com.lb.library.preference.PreferenceHelper;

public abstract class BasePreferences extends PreferenceHelper {

    public BasePreferences(String name) {
        super(name);
    }
}
