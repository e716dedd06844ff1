package com.tormero.photoeditor.view.doodle;

import android.graphics.Bitmap;

import com.tormero.photoeditor.view.doodle.core.DoodleItem;

public interface DoodleEventListener {

    /**
     * The doodle was saved into bitmap; callback may be run when the caller is done with it.
     */
    void onSaved(DoodleItem doodle, Bitmap bitmap, Runnable callback);

    /**
     * The doodle has its size and can be drawn on; its unit size is known from here on.
     */
    void onReady(DoodleItem doodle);
}
