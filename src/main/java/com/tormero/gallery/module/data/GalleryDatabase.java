/*
 * Opens the gallery_info.db SQLite file at schema version 1 and creates its two tables. image_info
 * is keyed by file path, and album_info is keyed by a unique album_path, with an autoincrement id.
 * ImageRepository reads and writes both tables through the names declared here.
 */
package com.tormero.gallery.module.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The gallery's own records beside MediaStore: per-image favourite time, orientation and address,
 * and per-album cover, order, pin time and hidden flag.
 */
class GalleryDatabase extends SQLiteOpenHelper {

    static final String TABLE_IMAGE = "image_info";
    static final String TABLE_ALBUM = "album_info";

    GalleryDatabase(Context context) {
        super(context, "gallery_info.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets onCreate run against a file that already has the table. orientation
        // defaults to -1 so a reader can tell no stored value from a real rotation of 0;
        // ImageRepository applies only values of 0 or more.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_IMAGE + " ("
                + " path TEXT PRIMARY KEY,"
                + " collect_time INTEGER DEFAULT 0,"
                + " orientation INTEGER DEFAULT -1,"
                + " group_id INTEGER DEFAULT 0,"
                + " address TEXT,"
                + " location TEXT,"
                + " country TEXT,"
                + " admin_area TEXT,"
                + " locality TEXT,"
                + " thoroughfare TEXT)");
        // album_path is UNIQUE NOT NULL, so each key has at most one record, which
        // ImageRepository's update-then-insert pattern depends on.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ALBUM + " ("
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " album_path TEXT UNIQUE NOT NULL,"
                + " bucket_id INTEGER DEFAULT 0,"
                + " name TEXT,"
                + " cover_path TEXT,"
                + " sort INTEGER DEFAULT 0,"
                + " photo_sort INTEGER DEFAULT 0,"
                + " video_sort INTEGER DEFAULT 0,"
                + " default_sort INTEGER DEFAULT 0,"
                + " pin_time INTEGER DEFAULT 0,"
                + " album_type INTEGER DEFAULT 0,"
                + " hidden INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
