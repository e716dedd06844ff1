/*
 * Keeps a local cache of photo records in the photo table created by PhotoDatabaseHelper and
 * builds the album list from it. Photos are written one at a time or in a transaction, read newest
 * first either all together or per bucket, and deleted by file path. queryAlbums groups the same
 * rows by bucket into Album entries and adds a synthetic entry for all photos and, when the app is
 * installed, one for Google Photos. Every method opens the database through the shared
 * DatabaseHelperWrapper, closes it in finally and logs errors instead of throwing.
 */
package com.tormero.photoeditor.model.photo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lb.library.ActivityTracker;
import com.lb.library.DbUtil;
import com.lb.library.DebugFlags;
import com.lb.library.database.DatabaseHelperWrapper;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.entity.Album;
import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.utils.ListUtils;
import com.tormero.photoeditor.utils.RtlUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PhotoDao {

    private final static String TAG = "d";
    private final DatabaseHelperWrapper dbManager;
    private static PhotoDao instance;

    private PhotoDao() {
        dbManager = new DatabaseHelperWrapper(new PhotoDatabaseHelper(ActivityTracker
                .getInstance().getApplication()));
    }

    /**
     * Creates the single instance lazily; the second null check inside the lock stops two threads
     * that both saw null from each building a DAO.
     */
    public static PhotoDao getInstance() {
        if (instance == null) {
            synchronized (PhotoDao.class) {
                if (instance == null) {
                    instance = new PhotoDao();
                }
            }
        }
        return instance;
    }

    /**
     * Maps every column including _id, so a row read back by cursorToPhoto carries all six fields.
     */
    private ContentValues toContentValues(Photo photo) {
        ContentValues cv = new ContentValues();
        cv.put("_id", photo.getId());
        cv.put("_data", photo.getData());
        cv.put("date_taken", photo.getDateTaken());
        cv.put("last_modify", photo.getLastModify());
        cv.put("bucket_id", photo.getBucketId());
        cv.put("bucket_name", photo.getBucketName());

        return cv;
    }

    private static Photo cursorToPhoto(Cursor cursor){
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        String data = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
        long dateTaken = cursor.getLong(cursor.getColumnIndexOrThrow("date_taken"));
        long lastModify = cursor.getLong(cursor.getColumnIndexOrThrow("last_modify"));
        long bucketId = cursor.getLong(cursor.getColumnIndexOrThrow("bucket_id"));
        String bucketName = cursor.getString(cursor.getColumnIndexOrThrow("bucket_name"));

        Photo photo = new Photo();
        photo.setId(id);
        photo.setData(data);
        photo.setDateTaken(dateTaken);
        photo.setLastModify(lastModify);
        photo.setBucketId(bucketId);
        photo.setBucketName(bucketName);
        return photo;
    }

    public void insertPhoto(Photo photo) {
        try {
            // CONFLICT_REPLACE, together with the UNIQUE _data column, means a photo whose path is
            // already stored replaces the old row instead of failing.
            dbManager.openDatabase().insertWithOnConflict("photo", null, toContentValues(photo), SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            DebugFlags.logError(TAG, e);
        } finally {
            dbManager.closeDatabase();
        }
    }

    public void insertPhotos(List<Photo> photos) {
        if (ListUtils.isEmpty(photos)) {
            return;
        }

        SQLiteDatabase db = null;
        try {
            db = dbManager.openDatabase();
            // One transaction covers the whole list: a failure on any row rolls back all of them,
            // and there is a single commit instead of one per insert.
            db.beginTransaction();

            for (Photo photo : photos) {
                db.insertWithOnConflict("photo", null, toContentValues(photo), SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            DebugFlags.logError(TAG, e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            dbManager.closeDatabase();
        }
    }

    public List<Photo> queryAllPhotos(){
        Cursor cursor = null;
        List<Photo> photos = new ArrayList<Photo>();
        // Newest photo first, by date_taken.
        String sql = "SELECT * FROM photo ORDER BY [date_taken] DESC";
        try {
            cursor = dbManager.openDatabase().rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Photo photo = cursorToPhoto(cursor);
                    photos.add(photo);
                }
            }
        } catch (Exception e) {
            DebugFlags.logError(TAG, e);
        } finally {
            DbUtil.closeQuietly(cursor);
            dbManager.closeDatabase();
        }
        return photos;
    }

    public List<Photo> queryByAlbum(Album album) {
        Cursor cursor = null;
        List<Photo> photos = new ArrayList<Photo>();
        String sql = "SELECT * FROM photo WHERE bucket_id = ? ORDER BY [date_taken] DESC";
        try {
            // The bucket id is bound as a string parameter.
            cursor = dbManager.openDatabase().rawQuery(sql, new String[]{String.valueOf(album.getBucketId())});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Photo photo = cursorToPhoto(cursor);
                    photos.add(photo);
                }
            }
        } catch (Exception e) {
            DebugFlags.logError(TAG, e);
        } finally {
            DbUtil.closeQuietly(cursor);
            dbManager.closeDatabase();
        }
        return photos;
    }

    public void deletePhotos(List<Photo> photos) {
        SQLiteDatabase db = null;
        try {
            db = dbManager.openDatabase();
            db.beginTransaction();

            // Rows are matched by file path, not by _id. A null list throws inside the try and is
            // only logged.
            for (Photo photo : photos) {
                db.delete("photo", "_data = ?", new String[]{photo.getData()});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            DebugFlags.logError(TAG, e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            dbManager.closeDatabase();
        }
    }

    public List<Album> queryAlbums() {
        Cursor cursor = null;
        List<Album> albums = new ArrayList<Album>();
        List<Album> cameraAlbums = new ArrayList<Album>();
        List<Album> screenshotAlbums = new ArrayList<Album>();
        List<Album> downloadAlbums = new ArrayList<Album>();
        Album album = null;
        // Sorting by bucket first keeps each bucket's rows together, which the grouping below
        // relies on. Sorting by date_taken second makes the first row of each bucket its newest
        // photo.
        String sql = "SELECT * FROM photo ORDER BY [bucket_id] DESC , [date_taken] DESC";
        try {
            cursor = dbManager.openDatabase().rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Photo photo = cursorToPhoto(cursor);
                    // Rows are grouped in runs. The first row of a run creates an album whose path
                    // is that row's file, the bucket's newest photo, and each later row with the
                    // same bucket id raises the count. Buckets 7, 7, 3 give album 7 with two
                    // increments, then album 3 with one.
                    if (album == null) {
                        album = new Album();
                        album.setBucketId(photo.getBucketId());
                        album.setBucketDisplayName(photo.getBucketName());
                        album.setBucketPath(photo.getData());
                        album.setCount(album.getCount() + 1);
                    } else {
                        if (album.getBucketId() == photo.getBucketId()) {
                            album.setCount(album.getCount() + 1);
                        } else {
                            // When the bucket changes, the finished album goes into the camera,
                            // screenshots, download or general list by a case-insensitive name
                            // match, and then the next album starts.
                            if ("camera".equalsIgnoreCase(album.getBucketDisplayName())) {
                                cameraAlbums.add(album);
                            } else if ("screenshots".equalsIgnoreCase(album.getBucketDisplayName())) {
                                screenshotAlbums.add(album);
                            } else if ("download".equalsIgnoreCase(album.getBucketDisplayName())) {
                                downloadAlbums.add(album);
                            } else {
                                albums.add(album);
                            }
                            album = new Album();
                            album.setBucketId(photo.getBucketId());
                            album.setBucketDisplayName(photo.getBucketName());
                            album.setBucketPath(photo.getData());
                            album.setCount(album.getCount() + 1);
                        }
                    }
                }
                // The loop files an album only when a new bucket starts, so the last album is
                // filed here; with no rows, album stays null.
                if (album != null) {
                    if ("camera".equalsIgnoreCase(album.getBucketDisplayName())) {
                        cameraAlbums.add(album);
                    } else if ("screenshots".equalsIgnoreCase(album.getBucketDisplayName())) {
                        screenshotAlbums.add(album);
                    } else if ("download".equalsIgnoreCase(album.getBucketDisplayName())) {
                        downloadAlbums.add(album);
                    } else {
                        albums.add(album);
                    }
                }
            }
        } catch (Exception e) {
            DebugFlags.logError(TAG, e);
        } finally {
            DbUtil.closeQuietly(cursor);
            dbManager.closeDatabase();
        }

        // Only the general list is sorted, by name ignoring case, with a null name ordered as an
        // empty string.
        Collections.sort(albums, new Comparator<Album>() {
            public int compare(Album album1, Album album2) {
                String name1 = album1.getBucketDisplayName() == null ? "" : album1.getBucketDisplayName();
                String name2 = album2.getBucketDisplayName() == null ? "" : album2.getBucketDisplayName();
                if (name1.compareToIgnoreCase(name2) < 0) {
                    return -1;
                } else if (name1.compareToIgnoreCase(name2) == 0) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });

        // Entry for the Google Photos app, only when it is installed
        if (RtlUtils.isAppInstalled(ActivityTracker.getInstance().getApplication(), "com.google.android.apps.photos")) {
            Album rootAlbum = new Album();
            // The Google Photos entry gets bucket id -101, and no path or count is set for it
            // here.
            rootAlbum.setBucketId(-101L);
            rootAlbum.setBucketDisplayName(ActivityTracker.getInstance().getApplication().getString(R.string.google_photos));
            albums.add(0, rootAlbum);
        }

        // Each block is inserted at index 0, so the insertions run in reverse order. The final
        // order is All photos, camera, screenshots, download, Google Photos, then the general
        // albums by name.
        albums.addAll(0, downloadAlbums);
        albums.addAll(0, screenshotAlbums);
        albums.addAll(0, cameraAlbums);

        // Entry for all photos, always placed first
        Album rootAlbum = new Album();
        // This synthetic entry gets bucket id -100, and no path or count is set for it here.
        rootAlbum.setBucketId(-100L);
        rootAlbum.setBucketDisplayName(ActivityTracker.getInstance().getApplication().getString(R.string.all_photos));

        albums.add(0, rootAlbum);

        return albums;
    }
}
