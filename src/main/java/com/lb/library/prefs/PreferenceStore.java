/*
 * A concrete PreferenceHelper that can be created directly; its constructor only forwards the
 * name.
 */
package com.lb.library.prefs;

import com.lb.library.preference.PreferenceHelper;

public class PreferenceStore extends PreferenceHelper {

    public PreferenceStore(String name) {
        super(name);
    }
}
