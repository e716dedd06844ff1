/*
 * Redirects database files into the directory given by StoragePaths.getHiddenFileDirForPackage:
 * getDatabasePath builds the file there and creates its parent folders, and both
 * openOrCreateDatabase overloads open the file at that resolved path.
 */
package com.tormero.gallery.module.hide.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.tormero.gallery.util.StoragePaths;

import java.io.File;

public class DatabaseContext extends ContextWrapper {

    public DatabaseContext(Context base) {
        super(base);
    }

    @Override
    public File getDatabasePath(String name) {
        File result = new File(StoragePaths.getHiddenFileDirForPackage(this), name);
        if (!result.getParentFile().exists()) {
            result.getParentFile().mkdirs();
        }
        return result;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // The wrapped context resolves names with its own logic, so the absolute path is passed to
        // keep the file in the hidden directory.
        return super.openOrCreateDatabase(getDatabasePath(name).getAbsolutePath(), mode, factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }
}
