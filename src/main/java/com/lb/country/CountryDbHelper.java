/*
 * Gives read and write access to a prebuilt SQLite file shipped in the app assets. Before either
 * accessor opens the database, ensureDatabaseCopied copies the asset to the app's database path
 * once. If that copy fails, both accessors return null instead of opening. The schema is never
 * created or migrated in code, so onCreate and onUpgrade stay empty.
 */
package com.lb.country;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lb.library.DebugFlags;
import com.lb.library.IoUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CountryDbHelper extends SQLiteOpenHelper {
    private Context context;

    public CountryDbHelper(Context context) {
        super(context, "country_v2.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns true when the file already exists or the copy reports success. Any other outcome
     * deletes the partial file and returns false, so the next call retries from scratch.
     */
    private boolean ensureDatabaseCopied() {
        File dbFile = context.getDatabasePath("country_v2.db");

        // 如果数据库已存在，直接返回
        if (dbFile.exists()) {
            return true;
        }

        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = context.getAssets().open("country_v2.db");
            outputStream = new FileOutputStream(dbFile);
            if (IoUtils.copy(inputStream, outputStream, null, null)) {
                return true;
            }
        } catch (Exception e) {
            DebugFlags.log("CountryDBHelper", e);
        } finally {
            IoUtils.closeQuietly((Closeable) inputStream);
            IoUtils.closeQuietly(outputStream);
        }
        dbFile.delete();
        return false;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        if (!ensureDatabaseCopied()) {
            return null;
        }
        return super.getReadableDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        if (!ensureDatabaseCopied()) {
            return null;
        }
        return super.getWritableDatabase();
    }
}
