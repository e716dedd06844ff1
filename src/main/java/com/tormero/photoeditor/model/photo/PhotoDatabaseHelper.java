/*
 * Creates the photo_editor.db database at schema version 1, holding the single photo table that
 * PhotoDao reads and writes.
 */
package com.tormero.photoeditor.model.photo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PhotoDatabaseHelper extends SQLiteOpenHelper {

    public PhotoDatabaseHelper(Context context) {
        super(context, "photo_editor.db", null, 1);
    }

    private void createPhotoTable(SQLiteDatabase db) {
        // Because _data is UNIQUE, PhotoDao's replace-on-conflict inserts overwrite a stored photo
        // with the same path. IF NOT EXISTS makes a repeated call harmless.
        final String sql = "CREATE TABLE IF NOT EXISTS photo ( _id INTEGER DEFAULT 0, _data TEXT NOT NULL UNIQUE, date_taken INTEGER NOT NULL, last_modify INTEGER NOT NULL, bucket_id INTEGER NOT NULL, bucket_name TEXT)";
        db.execSQL(sql);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createPhotoTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
