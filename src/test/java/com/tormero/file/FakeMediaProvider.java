/*
 * Serves a single in-memory SQLite table named "files" for every URI given to it. The URI's path
 * is ignored, except that a numeric last segment restricts the statement to that _id. Query,
 * insert, update and delete pass straight to SQLiteDatabase. call ignores its method and arguments
 * and always returns a bundle holding one PendingIntent under the key "result".
 */
package com.tormero.file;

import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;

/**
 * Test double of the system media provider, for the file operations and the gallery: one table of
 * rows for every media collection, plus the confirmation requests of scoped storage (answered with a
 * PendingIntent to nowhere).
 */
public class FakeMediaProvider extends ContentProvider {

    /**
     * The database is opened lazily on the first getReadableDatabase or getWritableDatabase call,
     * which also runs onCreate below.
     */
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // A null name makes SQLite keep the database in memory, so its rows last only as long as
        // this provider instance.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The columns carry the MediaStore column names, so the app's projections,
                // selections and ContentValues work unchanged.
                db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                        + " _display_name TEXT, bucket_id INTEGER, bucket_display_name TEXT, mime_type TEXT,"
                        + " datetaken INTEGER, date_modified INTEGER, date_added INTEGER, _size INTEGER,"
                        + " width INTEGER, height INTEGER, orientation INTEGER, latitude REAL, longitude REAL,"
                        + " duration INTEGER, resolution TEXT, bookmark INTEGER, album TEXT, artist TEXT,"
                        + " media_type INTEGER, relative_path TEXT, is_pending INTEGER)");
            }

            // The version is fixed at 1, so no upgrade ever runs.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * For ".../media/42" with the selection "title=?", this gives "(title=?) AND _id=42". The
     * parentheses keep an OR in the selection from escaping the id filter. A non-numeric or absent
     * last segment leaves the selection as it is, and null matches every row.
     */
    private static String where(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            String byId = "_id=" + last;
            return selection == null ? byId : "(" + selection + ") AND " + byId;
        }
        return selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query("files", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure, which becomes a null URI; otherwise the new
        // id is appended to whatever collection URI the caller passed.
        long id = helper.getWritableDatabase().insert("files", null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Returns the number of rows changed, with the id filter applied exactly as in query.
        return helper.getWritableDatabase().update("files", values, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete("files", where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later, and the action
        // has no handler here.
        result.putParcelable("result", PendingIntent.getActivity(getContext(), 0,
                new Intent("test.media.CONFIRM"), PendingIntent.FLAG_IMMUTABLE));
        return result;
    }
}
