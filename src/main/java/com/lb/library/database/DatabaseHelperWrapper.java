package com.lb.library.database;

import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelperWrapper extends com.lb.library.db.DatabaseHelperWrapper {

    public DatabaseHelperWrapper(SQLiteOpenHelper helper) {
        super(helper);
    }
}
