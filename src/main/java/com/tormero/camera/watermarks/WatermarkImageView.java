/*
 * An image view for watermarks that adds nothing to ImageView except a constructor that takes only
 * a context.
 */
package com.tormero.camera.watermarks;

import android.content.Context;
import android.widget.ImageView;

public class WatermarkImageView extends ImageView {
    public WatermarkImageView(Context context) {
        super(context);
    }
}
