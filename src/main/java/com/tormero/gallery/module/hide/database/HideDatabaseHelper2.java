/*
 * Creates and migrates the SQLite schema for a single table, hide, with one row per media item:
 * bucket and file metadata, address fields, and encryption, trash and playback times.
 * SQLiteOpenHelper calls onCreate on a new database, which builds the full table. It calls
 * onUpgrade on an older file, which adds the columns that version 2 introduced.
 */
package com.tormero.gallery.module.hide.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HideDatabaseHelper2 extends SQLiteOpenHelper {
    public HideDatabaseHelper2(Context context) {
        // The database file is named ".db" at schema version 2; raising this number makes
        // SQLiteOpenHelper call onUpgrade on existing files.
        super(context, ".db", null, 2);
    }

    private void createHideTable(SQLiteDatabase db) {
        // data is UNIQUE NOT NULL, so a second row with the same data value conflicts, and
        // dateTaken must always be supplied; IF NOT EXISTS makes this a no-op on an existing
        // table.
        String SQL_CREATE_ENTRIES = "CREATE TABLE IF NOT EXISTS hide (  _id INTEGER DEFAULT 0,  bucketId  INTEGER DEFAULT 0,  bucketName TEXT,  title TEXT,  displayName TEXT,  mimeType TEXT,  dateTaken INTEGER NOT NULL,  data TEXT UNIQUE NOT NULL,  width INTEGER DEFAULT 0,  height INTEGER DEFAULT 0,  longitude REAL DEFAULT 0,  latitude REAL DEFAULT 0,  size INTEGER DEFAULT 0,  location TEXT,  country TEXT,  admin_area TEXT,  sub_admin_area TEXT,  locality TEXT,  sub_locality TEXT,  thoroughfare TEXT,  fullAddress TEXT,  fileInfoType INTEGER DEFAULT 1,  orientation INTEGER DEFAULT 0,  duration INTEGER DEFAULT 0,  resolution TEXT,  bookmark TEXT,  isPrivate TEXT,  dateAdded INTEGER DEFAULT 0,  albumId INTEGER DEFAULT 0,  album TEXT,  artist TEXT,  genres TEXT,  folderPath TEXT,  encryptTime INTEGER DEFAULT 0,  trashTime INTEGER DEFAULT 0,  recentPlayTime INTEGER DEFAULT 0,  rememberTime INTEGER DEFAULT 0,  isEncryptFile INTEGER DEFAULT 0,  tempEncryptAlbum TEXT)";
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        this.createHideTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 files lack the six address columns; new databases already get them from
        // createHideTable, so this runs only for older files.
        if (oldVersion < 2) {
            db.execSQL("alter table hide add column country TEXT");
            db.execSQL("alter table hide add column admin_area TEXT");
            db.execSQL("alter table hide add column sub_admin_area TEXT");
            db.execSQL("alter table hide add column locality TEXT");
            db.execSQL("alter table hide add column sub_locality TEXT");
            db.execSQL("alter table hide add column thoroughfare TEXT");
        }

    }
}
