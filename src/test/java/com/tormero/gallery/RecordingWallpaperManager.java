package com.tormero.gallery;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test shadow of WallpaperManager that keeps a copy of the last bitmap set (Robolectric's own
 * shadow cannot load on SDK 35 here).
 */
@Implements(WallpaperManager.class)
public class RecordingWallpaperManager {

    static Bitmap lastBitmap;
    static int lastWhich;

    @Implementation
    protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
        lastBitmap = fullImage.copy(fullImage.getConfig(), false);
        lastWhich = which;
        return 1;
    }
}
