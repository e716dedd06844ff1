/*
 * Shows detail rows for a list of images handed over through ObjectCache. fillDetails decides
 * which rows to add, and addRow appends each one as a label and value pair of TextViews to the
 * container. Subclasses override fillDetails to take their data from the intent instead, reusing
 * addImageRows, fileSize and addRow.
 */
package com.tormero.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lb.library.ObjectCache;
import com.tormero.beautycam.R;
import com.tormero.gallery.base.BaseActivity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.util.DateGroupUtils;
import com.tormero.gallery.view.CustomToolbarLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Details of the chosen images: one image's name, time, size, resolution, duration, path and
 * place; for several, their count and total size.
 */
public class DetailActivity extends BaseActivity {

    private static final String DATA = "detail_data";

    private LinearLayout container;

    public static void openDetailActivity(Activity activity, List<ImageEntity> images) {
        ObjectCache.put(DATA, new ArrayList<>(images));
        activity.startActivity(new Intent(activity, DetailActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail;
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        super.bindView(rootView, savedInstanceState);
        CustomToolbarLayout toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.attachToActivity(this, R.string.gallery_details);
        container = findViewById(R.id.detail_container);
        // Runs after the container is found, since every row is added to it.
        fillDetails();
    }

    @SuppressWarnings("unchecked")
    protected void fillDetails() {
        List<ImageEntity> images = (List<ImageEntity>) ObjectCache.get(DATA, true);
        // With no images there is nothing to show, so the screen closes itself.
        if (images == null || images.isEmpty()) {
            finish();
            return;
        }
        if (images.size() == 1) {
            addImageRows(images.get(0));
            return;
        }
        // For several images, only the count and the summed size are shown; e.g. files of 1 MB and
        // 2 MB add up to 3 MB.
        long size = 0;
        for (ImageEntity image : images) {
            size += fileSize(image);
        }
        addRow(R.string.gallery_detail_count, String.valueOf(images.size()));
        addRow(R.string.gallery_detail_size, Formatter.formatFileSize(this, size));
    }

    protected void addImageRows(ImageEntity image) {
        addRow(R.string.gallery_detail_name, image.getDisplayName());
        addRow(R.string.gallery_detail_time, DateGroupUtils.formatFullDate(image.getDate()));
        addRow(R.string.gallery_detail_size, Formatter.formatFileSize(this, fileSize(image)));
        // The resolution row is skipped when either side is unknown or zero.
        if (image.getWidth() > 0 && image.getHeight() > 0) {
            addRow(R.string.gallery_detail_resolution, image.getWidth() + " x " + image.getHeight());
        }
        // Anything for which isImage() is false also gets a duration row.
        if (!image.isImage()) {
            addRow(R.string.gallery_detail_duration, DateGroupUtils.formatDuration(image.getDuration()));
        }
        addRow(R.string.gallery_detail_path, image.getPath());
        if (!TextUtils.isEmpty(image.getAddress())) {
            addRow(R.string.gallery_detail_location, image.getAddress());
        }
    }

    protected static long fileSize(ImageEntity image) {
        // Uses the stored size when it is positive, otherwise the length of the file on disk.
        // File.length reports 0 when the file does not exist.
        return image.getSize() > 0 ? image.getSize() : new File(image.getPath()).length();
    }

    protected void addRow(int label, String value) {
        TextView labelView = new TextView(this);
        labelView.setText(label);
        container.addView(labelView);
        TextView valueView = new TextView(this);
        valueView.setText(value);
        // A bottom padding of 12 dp, converted to pixels (36 px at density 3), separates one pair
        // from the next.
        valueView.setPadding(0, 0, 0, (int) (getResources().getDisplayMetrics().density * 12));
        container.addView(valueView);
    }
}
