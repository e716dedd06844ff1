/*
 * Puts SQLite database files in a different folder: each database name resolves to a file under
 * StoragePaths.getHiddenFileDir(), and both open methods open that file. A SQLiteOpenHelper built
 * with this context therefore keeps its database in that directory rather than the app's default
 * database folder.
 */
package com.tormero.gallery.module.hide.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.tormero.gallery.util.StoragePaths;

import java.io.File;

public class DatabaseContext2 extends ContextWrapper {
    public DatabaseContext2(Context context) {
        super(context);
    }

    @Override
    public File getDatabasePath(String name) {
        // Missing parent directories are created on every lookup, so the open calls below find an
        // existing folder.
        File file = new File(StoragePaths.getHiddenFileDir(),name);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        return super.openOrCreateDatabase(getDatabasePath(name).getAbsolutePath(), mode, factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(this.getDatabasePath(name), factory);
    }
}
