/*
 * Reads and writes rows of the hide table as ImageEntity objects through one lazily made shared
 * instance. Its helper wraps a HideDatabaseHelper built on DatabaseContext. Each write or query
 * opens the database through the wrapper and closes it in finally. toContentValues and readEntity
 * are the two halves of the row mapping. loadAllImages instead works on a database handed in by
 * the caller and closes it, which is how HideDatabaseHelper copies legacy rows. Failures are
 * swallowed: writes silently do nothing and reads return whatever rows were collected.
 */
package com.tormero.gallery.module.hide.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lb.library.ActivityTracker;
import com.lb.library.DbUtil;
import com.lb.library.FileUtils;
import com.lb.library.db.DatabaseHelperWrapper;
import com.tormero.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

public class HideImageDao {

    private static HideImageDao instance;
    private final DatabaseHelperWrapper helper;

    private HideImageDao() {
        // The DatabaseContext puts the .db file in the hidden directory rather than the default
        // database folder.
        HideDatabaseHelper h = new HideDatabaseHelper(new DatabaseContext(ActivityTracker.getInstance().getApplication()));
        helper = new DatabaseHelperWrapper(h);
    }

    /**
     * Both null checks are needed. The outer one skips the lock once the instance exists, and the
     * inner one stops two threads that both saw null from building two helpers.
     */
    public static HideImageDao getInstance() {
        if (instance == null) {
            synchronized (HideImageDao.class) {
                if (instance == null) {
                    instance = new HideImageDao();
                }
            }
        }
        return instance;
    }

    /**
     * getColumnIndex gives -1 for an absent column, and reading index -1 throws. The catch then
     * stops filling and leaves later fields at their defaults. The optional columns are checked
     * first so tables without them still reach the fields after them.
     */
    private void readEntity(Cursor cursor, ImageEntity e) {
        try {
            e.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            e.setBucketId((int) cursor.getLong(cursor.getColumnIndex("bucketId")));
            e.setBucketName(cursor.getString(cursor.getColumnIndex("bucketName")));
            e.setDateTaken(cursor.getLong(cursor.getColumnIndex("dateTaken")));
            e.setPath(cursor.getString(cursor.getColumnIndex("data")));
            e.setWidth(cursor.getInt(cursor.getColumnIndex("width")));
            e.setHeight(cursor.getInt(cursor.getColumnIndex("height")));
            e.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
            e.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
            int mediaTypeColumn = cursor.getColumnIndex("media_type");
            if (mediaTypeColumn >= 0) {
                e.setMediaType(cursor.getInt(mediaTypeColumn));
            } else {
                // older tables only have fileInfoType, where 1 marks a video
                int columnIndex = cursor.getColumnIndex("fileInfoType");
                if (columnIndex >= 0) {
                    e.setMediaType(cursor.getInt(columnIndex) == 1 ? 3 : 1);
                }
            }
            e.setSize(cursor.getLong(cursor.getColumnIndex("size")));
            e.setLocation(cursor.getString(cursor.getColumnIndex("location")));
            e.setCountry(cursor.getString(cursor.getColumnIndex("country")));
            e.setAdminArea(cursor.getString(cursor.getColumnIndex("admin_area")));
            e.setSubAdminArea(cursor.getString(cursor.getColumnIndex("sub_admin_area")));
            e.setLocality(cursor.getString(cursor.getColumnIndex("locality")));
            e.setSubLocality(cursor.getString(cursor.getColumnIndex("sub_locality")));
            e.setThoroughfare(cursor.getString(cursor.getColumnIndex("thoroughfare")));
            e.setFullAddress(cursor.getString(cursor.getColumnIndex("fullAddress")));
            e.setOrientation(cursor.getInt(cursor.getColumnIndex("orientation")));
            e.setDuration(cursor.getLong(cursor.getColumnIndex("duration")));
            int collect_time = cursor.getColumnIndex("collect_time");
            if (collect_time >= 0) {
                e.setCollectTime(cursor.getLong(collect_time));
            }
            e.setEncryptTime(cursor.getLong(cursor.getColumnIndex("encryptTime")));
            e.setTrashTime(cursor.getLong(cursor.getColumnIndex("trashTime")));
            int originalDataIndex = cursor.getColumnIndex("original_data");
            if (originalDataIndex >= 0) {
                e.setOriginalData(cursor.getString(originalDataIndex));
            }
            e.setTempEncryptAlbum(cursor.getString(cursor.getColumnIndex("tempEncryptAlbum")));
        } catch (Exception ex) {
        }
    }

    /**
     * Keys match the hide column names. media_type is written from isImage, 1 when true and 3
     * otherwise, rather than from the stored type.
     */
    public ContentValues toContentValues(ImageEntity e) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", e.getId());
        contentValues.put("bucketId", e.getBucketId());
        contentValues.put("bucketName", e.getBucketName());
        contentValues.put("dateTaken", e.getDateTaken());
        contentValues.put("data", e.getPath());
        contentValues.put("width", e.getWidth());
        contentValues.put("height", e.getHeight());
        contentValues.put("latitude", e.getLatitude());
        contentValues.put("longitude", e.getLongitude());
        contentValues.put("size", e.getSize());
        contentValues.put("location", e.getLocation());
        contentValues.put("country", e.getCountry());
        contentValues.put("admin_area", e.getAdminArea());
        contentValues.put("sub_admin_area", e.getSubAdminArea());
        contentValues.put("locality", e.getLocality());
        contentValues.put("sub_locality", e.getSubLocality());
        contentValues.put("thoroughfare", e.getThoroughfare());
        contentValues.put("fullAddress", e.getFullAddress());
        contentValues.put("media_type", e.isImage() ? 1 : 3);
        contentValues.put("orientation", e.getOrientation());
        contentValues.put("duration", e.getDuration());
        contentValues.put("collect_time", e.getCollectTime());
        contentValues.put("encryptTime", e.getEncryptTime());
        contentValues.put("trashTime", e.getTrashTime());
        contentValues.put("original_data", e.getOriginalData());
        contentValues.put("tempEncryptAlbum", e.getTempEncryptAlbum());
        return contentValues;
    }

    /**
     * Unlike the other methods, it does not use the shared helper. It queries the database it is
     * given and closes that database in finally, so callers must not use it afterwards. Rows whose
     * path no longer exists on disk are skipped.
     */
    public List<ImageEntity> loadAllImages(SQLiteDatabase database) {
        List<ImageEntity> entities = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT * from hide", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ImageEntity entity = new ImageEntity();
                    readEntity(cursor, entity);
                    if (!FileUtils.exists(entity.getPath())) {
                        continue;
                    }
                    entities.add(entity);
                }
            }
        } catch (Exception ignored) {
        } finally {
            DbUtil.closeQuietly(cursor);
            DbUtil.closeDatabase(database);
        }
        return entities;
    }

    public void updateOrientationAndSize(ImageEntity e, int orientation) {
        try {
            SQLiteDatabase database = helper.openDatabase();
            ContentValues values = new ContentValues();
            values.put("orientation", orientation);
            values.put("width", e.getWidth());
            values.put("height", e.getHeight());
            String where = "[data] = ?";
            // String.valueOf turns a null path into the text "null", which is then matched
            // literally against data.
            String[] args = {String.valueOf(e.getPath())};
            database.update("hide", values, where, args);
        } catch (Exception e1) {
        } finally {
            helper.closeDatabase();
        }
    }

    /**
     * Removes only the row with this exact path; the file itself is not touched here.
     */
    public void deleteByPath(String path) {
        try {
            SQLiteDatabase database = helper.openDatabase();
            String where = "data = ?";
            String[] args = {path};
            database.delete("hide", where, args);
        } catch (Exception e) {
        } finally {
            helper.closeDatabase();
        }
    }

    /**
     * rollback true writes the current time, which getTrashedImages treats as trashed; false
     * writes 0, which takes the rows out of that list. Either all rows change together, or on any
     * exception none do.
     */
    public void updateTrashTime(List<ImageEntity> entities, boolean rollback) {
        SQLiteDatabase database = null;
        try {
            database = helper.openDatabase();
            database.beginTransaction();

            for (ImageEntity entity : entities) {
                String sql = "UPDATE hide set trashTime = ? where data = ?";
                // currentTimeMillis is read once per row, so rows in one call can carry slightly
                // different times.
                String[] args = new String[]{String.valueOf(rollback ? System.currentTimeMillis() : 0L), entity.getPath()};
                database.execSQL(sql, args);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            // database is still null if openDatabase threw, and in that case no transaction was
            // begun that would need ending.
            if (database != null) {
                database.endTransaction();
            }
            helper.closeDatabase();
        }

    }

    /**
     * Sets tempEncryptAlbum on every listed path in one transaction. Returns true if the
     * transaction committed and at least one row was changed. An empty list returns false.
     */
    public boolean updateTempEncryptAlbum(List<ImageEntity> entities, String albumPath) {
        SQLiteDatabase database = null;
        int result = 0;
        try {
            database = helper.openDatabase();
            database.beginTransaction();
            for (ImageEntity entity : entities) {
                ContentValues values = new ContentValues();
                values.put("tempEncryptAlbum", albumPath);
                int update = database.update("hide", values, "[data] = ?", new String[]{String.valueOf(entity.getPath())});
                // Counts entities whose path matched a row. For three entities of which two exist,
                // result is 2 and the method returns true.
                if (update > 0) {
                    result++;
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception ignored) {
            // The transaction is not marked successful here, so its updates roll back and the
            // count must read 0 as well.
            result = 0;
        } finally {
            DbUtil.endTransactionQuietly(database);
            helper.closeDatabase();
        }
        return result > 0;
    }


    public List<ImageEntity> getTrashedImages() {
        List<ImageEntity> entities = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = helper.openDatabase();
            // Only rows with a positive trashTime are read, newest first; files gone from disk are
            // skipped as in loadAllImages.
            cursor = database.rawQuery("SELECT * from hide WHERE trashTime > 0 ORDER BY trashTime DESC", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ImageEntity entity = new ImageEntity();
                    readEntity(cursor, entity);
                    if (!FileUtils.exists(entity.getPath())) {
                        continue;
                    }
                    entities.add(entity);
                }
            }
        } catch (Exception ignored) {
        } finally {
            DbUtil.closeQuietly(cursor);
            helper.closeDatabase();
        }
        return entities;
    }

    public void insertImage(ImageEntity imageEntity) {
        try {
            SQLiteDatabase database = helper.openDatabase();
            // REPLACE removes any row with the same data path before inserting, so hiding a path
            // again leaves one row with the new values.
            database.insertWithOnConflict("hide", null, toContentValues(imageEntity), SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception ignored) {
        } finally {
            helper.closeDatabase();
        }
    }
}
