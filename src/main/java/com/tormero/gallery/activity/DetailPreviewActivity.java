/*
 * Shows the full detail rows of a single ImageEntity passed as a parcelable extra. It reuses
 * DetailActivity's addImageRows instead of reading ObjectCache.
 */
package com.tormero.gallery.activity;

import android.app.Activity;
import android.content.Intent;

import com.tormero.gallery.entity.ImageEntity;

/**
 * Details of the image shown in a preview.
 */
public class DetailPreviewActivity extends DetailActivity {

    private static final String IMAGE = "image_entity";

    public static void openDetailActivity(Activity activity, ImageEntity image) {
        Intent intent = new Intent(activity, DetailPreviewActivity.class);
        intent.putExtra(IMAGE, image);
        activity.startActivity(intent);
    }

    @Override
    protected void fillDetails() {
        ImageEntity image = getIntent().getParcelableExtra(IMAGE);
        // A missing extra closes the screen.
        if (image == null) {
            finish();
            return;
        }
        addImageRows(image);
    }
}
