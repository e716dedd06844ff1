package com.lb.library.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 给 SQLiteOpenHelper 加上引用计数：每次 openDatabase 配一次 closeDatabase，最后一个关闭时才真正关闭数据库。
 */
public class DatabaseHelperWrapper {

    private final SQLiteOpenHelper helper;
    private int openCount;
    private SQLiteDatabase database;

    public DatabaseHelperWrapper(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public synchronized SQLiteDatabase openDatabase() {
        if (openCount++ == 0 || database == null || !database.isOpen()) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        if (openCount > 0 && --openCount == 0 && database != null) {
            database.close();
            database = null;
        }
    }

    public SQLiteDatabase getReadableDatabase() {
        return helper.getReadableDatabase();
    }

    public void close() {
        helper.close();
    }
}
