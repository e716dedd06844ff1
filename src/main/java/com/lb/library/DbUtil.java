/*
 * Null-tolerant close helpers for cursors and SQLite databases. closeAll closes the cursor before
 * the database.
 */
package com.lb.library;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DbUtil {
    public static void closeQuietly(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            return;
        }
        cursor.close();
    }

    public static void closeAll(Cursor cursor, SQLiteDatabase db) {
        closeQuietly(cursor);
        closeDatabase(db);
    }

    public static void closeDatabase(SQLiteDatabase db) {
        if (db == null || !db.isOpen()) {
            return;
        }
        if (db.inTransaction()) {
            // Ending a transaction that wasn't marked successful rolls it back, so closing here
            // discards uncommitted changes.
            db.endTransaction();
        }
        db.close();
    }

    public static void endTransactionQuietly(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        if (db.inTransaction()) {
            // Pending work without setTransactionSuccessful is rolled back here; a null database
            // is ignored.
            db.endTransaction();
        }
    }
}
