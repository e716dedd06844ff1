/*
 * Opens a font database that ships as a prebuilt asset rather than being created by SQL.
 * getReadableDatabase and getWritableDatabase both copy config/font_pro.db from the assets to the
 * app's database path when no file is there, then let SQLiteOpenHelper open it. If the copy fails,
 * they return null instead of a database.
 */
package com.tormero.photoeditor.model.photo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lb.library.DebugFlags;
import com.lb.library.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FontDatabaseHelper extends SQLiteOpenHelper {

    private Context context;

    public FontDatabaseHelper(Context context) {
        super(context, "font_pro.db", null, 1);
        this.context = context;
    }

    /**
     * No tables are created here; the schema comes from the copied asset.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    // Copies the bundled font database on first use; returns true if the copy failed.
    private boolean copyDatabaseIfMissing() {
        String dbPath = context.getDatabasePath("font_pro.db").getAbsolutePath();
        File dbFile = new File(dbPath);

        if (!dbFile.exists()) {
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            try {
                inputStream = context.getAssets().open("config/font_pro.db");
                outputStream = new FileOutputStream(dbFile);
                // A true result from copyStream counts as success, and the copied file stays in
                // place.
                if (IoUtils.copyStream(inputStream, outputStream, null, null)) {
                    return false;
                }
            } catch (Exception e) {
                DebugFlags.logError("FontDBHelper", e);
            } finally {
                IoUtils.closeQuietly(inputStream);
                IoUtils.closeQuietly(outputStream);
            }
            // Reached after any failed copy. The streams are already closed, and the partial file
            // is deleted so the next call tries the copy again instead of opening a truncated
            // database.
            dbFile.delete();
            return true;
        }
        return false;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        boolean copy = copyDatabaseIfMissing();
        if(copy){
            return null;
        }
        return super.getReadableDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        boolean copy = copyDatabaseIfMissing();
        if(copy){
            return null;
        }
        return super.getWritableDatabase();
    }
}
