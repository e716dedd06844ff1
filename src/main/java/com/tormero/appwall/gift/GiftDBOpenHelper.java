/*
 * Creates and migrates the appwall.db database that holds the gift table. A fresh install gets the
 * full current schema from onCreate, while onUpgrade adds only the columns an older database
 * lacks.
 */
package com.tormero.appwall.gift;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tormero.appwall.util.AppWallDebug;

public class GiftDBOpenHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper run onUpgrade on existing databases, so onCreate must
     * also produce the matching schema.
     */
    private static final int VERSION = 6;

    public GiftDBOpenHelper(Context context) {
        super(context, "appwall.db", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // package is UNIQUE and NOT NULL, which keeps the manager's update-then-insert writes to
        // one row per package.
        String sql = "CREATE TABLE IF NOT EXISTS gift (_id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT,_index INTEGER DEFAULT 0,"
                + "package TEXT UNIQUE NOT NULL, title TEXT, details"
                + " TEXT, icon TEXT, url TEXT, poster"
                + " TEXT, clicked INTEGER DEFAULT 0, submitted"
                + " INTEGER DEFAULT 0, r_count INTEGER DEFAULT 0, d_count"
                + " INTEGER DEFAULT 0, l_count INTEGER DEFAULT 0, s_count"
                + " INTEGER DEFAULT 0, i_count INTEGER DEFAULT 0, b_count"
                + " INTEGER DEFAULT 0, version TEXT, type TEXT, "
                + "target TEXT )";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // These are independent if blocks, not else-if, so a version 1 database runs every step in
        // order. Version 3 has no step of its own.
        if (oldVersion < 2) {
            String addTypeSql = "ALTER TABLE gift ADD type text";
            // A failure here is only logged and the upgrade continues; failures in the later
            // ALTERs are not caught and abort the upgrade.
            try {
                db.execSQL(addTypeSql);
            } catch (SQLException e) {
                AppWallDebug.log("GiftDBOpenHelper", e);
            }
        }
        if (oldVersion < 4) {
            db.execSQL("DROP TABLE IF EXISTS gift_strings");
            db.execSQL("ALTER TABLE gift ADD s_count"
                    + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE gift ADD i_count"
                    + " INTEGER DEFAULT 0");
        }
        if (oldVersion < 5) {
            db.execSQL("ALTER TABLE gift ADD b_count"
                    + " INTEGER DEFAULT 0");
        }
        if (oldVersion < 6) {
            db.execSQL("ALTER TABLE gift ADD target TEXT");
        }
    }
}
