/*
 * Opens a local SQLite database named location.db at schema version 1. On first creation it builds
 * a location table with an auto-increment id, a numeric time defaulting to 0 and a non-null
 * address.
 */
package com.tormero.camera.watermarks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LocationDbHelper extends SQLiteOpenHelper {

    public LocationDbHelper(Context context) {
        super(context, "location.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // UNIQUE on address means a plain insert of an address already stored is rejected, so each
        // address is kept at most once.
        String sql = "CREATE TABLE IF NOT EXISTS location ( _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "time INTEGER DEFAULT 0, address TEXT UNIQUE NOT NULL)";
        sqLiteDatabase.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }
}
