/*
 * Callback through which a Bitmap is handed to an implementer.
 */
package com.tormero.photoeditor.model.callback;

import android.graphics.Bitmap;

public interface ImageBgListener {
    void setImageBg(Bitmap bitmap);
}
