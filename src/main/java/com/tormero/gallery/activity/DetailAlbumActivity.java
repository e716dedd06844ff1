/*
 * Reuses DetailActivity's rows for a GroupEntity passed as a parcelable extra. The album's size is
 * the sum of fileSize over its images.
 */
package com.tormero.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.tormero.beautycam.R;
import com.tormero.gallery.entity.GroupEntity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.util.AppConfig;

import java.util.List;

/**
 * Details of an album: its name, item count, total size and (for a folder album) its path.
 */
public class DetailAlbumActivity extends DetailActivity {

    private static final String ALBUM = "group_entity";
    private static final String SHOW_PATH = "show_path";

    public static void openDetailAlbumActivity(Activity activity, GroupEntity album, boolean showPath) {
        Intent intent = new Intent(activity, DetailAlbumActivity.class);
        intent.putExtra(ALBUM, album);
        intent.putExtra(SHOW_PATH, showPath);
        activity.startActivity(intent);
    }

    @Override
    protected void fillDetails() {
        GroupEntity album = getIntent().getParcelableExtra(ALBUM);
        // Without an album the screen closes at once.
        if (album == null) {
            finish();
            return;
        }
        // An album whose id is 6 and which carries its own images is measured from those. Any
        // other album is loaded from ImageRepository with AppConfig.lastVersion.
        List<ImageEntity> images = album.getId() == 6 && !album.getImages().isEmpty()
                ? album.getImages() : ImageRepository.getInstance().getImages(album, AppConfig.lastVersion);
        long size = 0;
        for (ImageEntity image : images) {
            size += fileSize(image);
        }
        addRow(R.string.gallery_detail_name, album.getBucketName());
        addRow(R.string.gallery_detail_count, String.valueOf(images.size()));
        addRow(R.string.gallery_detail_size, Formatter.formatFileSize(this, size));
        // The path row appears only when the caller asked for it (true if the extra is missing)
        // and the album's path is not empty.
        if (getIntent().getBooleanExtra(SHOW_PATH, true) && !TextUtils.isEmpty(album.getAlbumPath())) {
            addRow(R.string.gallery_detail_path, album.getAlbumPath());
        }
    }
}
