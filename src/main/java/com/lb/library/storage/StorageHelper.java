/*
 * Returns storage paths for a context by passing the call straight to FileUtils.getStoragePaths.
 */
package com.lb.library.storage;

import android.content.Context;

import com.lb.library.FileUtils;

import java.util.List;

public class StorageHelper {

    public static List<String> getStoragePaths(Context context) {
        return FileUtils.getStoragePaths(context);
    }
}
