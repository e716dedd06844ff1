/*
 * Defines the hidden-media SQLite schema at version 5: a hide table whose rows are identified by a
 * unique data path, and an album table identified by a unique name. On first creation it builds
 * the hide table, copies rows from a legacy database read through HideDatabaseHelper2 and
 * HideImageDao, then adds the album table. onUpgrade adds columns and the album table step by step
 * for older files.
 */
package com.tormero.gallery.module.hide.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lb.library.ActivityTracker;
import com.tormero.gallery.entity.ImageEntity;

import java.util.List;

public class HideDatabaseHelper extends SQLiteOpenHelper {

    public HideDatabaseHelper(Context context) {
        // The given context resolves the name, and HideImageDao passes a DatabaseContext, so the
        // file sits in the hidden directory. Raising the version needs a matching step in
        // onUpgrade.
        super(context, ".db", null, 5);
    }


    private void migrateLegacyData(SQLiteDatabase database) {
        Context application = ActivityTracker.getInstance().getApplication();
        HideDatabaseHelper2 helper = new HideDatabaseHelper2(new DatabaseContext2(application));
        SQLiteDatabase old = helper.getWritableDatabase();
        // loadAllImages closes the old database itself and leaves out rows whose files no longer
        // exist, so only live files are copied.
        List<ImageEntity> entities = HideImageDao.getInstance().loadAllImages(old);
        if (entities.isEmpty()) {
            return;
        }
        try {
            database.beginTransaction();
            for (ImageEntity entity : entities) {
                ContentValues values = HideImageDao.getInstance().toContentValues(entity);
                // data is UNIQUE, so a path that appears twice keeps the values of its last row.
                database.insertWithOnConflict("hide", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            database.setTransactionSuccessful();
        } catch (SQLException e) {
        } finally {
            if (database != null) {
                // Reached after an SQLException without setTransactionSuccessful, this rolls back
                // every insert and leaves the new table empty.
                database.endTransaction();
            }
        }
    }


    private void createHideTable(SQLiteDatabase database) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS hide (");
        sql.append("  _id INTEGER DEFAULT 0,");
        sql.append("  bucketId  INTEGER DEFAULT 0,");
        sql.append("  bucketName TEXT,");
        sql.append("  dateTaken INTEGER NOT NULL,");
        // This is the only unique column, so updates, deletes and REPLACE conflicts all find a row
        // by this path; _id has no key constraint.
        sql.append("  data TEXT UNIQUE NOT NULL,");
        sql.append("  width INTEGER DEFAULT 0,");
        sql.append("  height INTEGER DEFAULT 0,");
        sql.append("  longitude REAL DEFAULT 0,");
        sql.append("  latitude REAL DEFAULT 0,");
        sql.append("  size INTEGER DEFAULT 0,");
        sql.append("  location TEXT,");
        sql.append("  country TEXT,");
        sql.append("  admin_area TEXT,");
        sql.append("  sub_admin_area TEXT,");
        sql.append("  locality TEXT,");
        sql.append("  sub_locality TEXT,");
        sql.append("  thoroughfare TEXT,");
        sql.append("  fullAddress TEXT,");
        sql.append("  media_type INTEGER DEFAULT 1,");
        sql.append("  orientation INTEGER DEFAULT 0,");
        sql.append("  duration INTEGER DEFAULT 0,");
        sql.append("  collect_time INTEGER DEFAULT 0,");
        sql.append("  encryptTime INTEGER DEFAULT 0,");
        sql.append("  trashTime INTEGER DEFAULT 0,");
        sql.append("  original_data TEXT,");
        sql.append("  tempEncryptAlbum TEXT");
        sql.append(")");
        database.execSQL(sql.toString());
    }

    private void createAlbumTable(SQLiteDatabase database) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS album (");
        sql.append("  album_name TEXT UNIQUE NOT NULL,");
        sql.append("  create_time INTEGER DEFAULT 0,");
        sql.append("  cover_path TEXT ,");
        sql.append("  sort INTEGER DEFAULT 9999");
        sql.append(")");
        database.execSQL(sql.toString());
    }


    @Override
    public void onCreate(SQLiteDatabase database) {
        // The hide table must exist before migration inserts into it. The album table is made here
        // too, so a fresh database needs no upgrade step.
        createHideTable(database);
        migrateLegacyData(database);
        createAlbumTable(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps are cumulative: a version 1 file runs all four blocks, while a version 3 file runs
        // only the last two.
        if (oldVersion < 2) {
            db.execSQL("alter table hide add column media_type INTEGER DEFAULT 1 ");
            // Older rows mark videos with fileInfoType = 1. They become media type 3, the same
            // mapping readEntity uses when media_type is absent.
            db.execSQL("UPDATE hide SET media_type = 3 WHERE fileInfoType = 1 ");
        }
        if (oldVersion < 3) {
            db.execSQL("alter table hide add column collect_time INTEGER DEFAULT 0 ");
        }
        if (oldVersion < 4) {
            db.execSQL("alter table hide add column original_data Text ");
        }
        if (oldVersion < 5) {
            createAlbumTable(db);
        }
    }
}
