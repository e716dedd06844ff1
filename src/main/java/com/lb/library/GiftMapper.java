/*
 * The table name, selection and arguments locate the row for an item, and writeClicked fills the
 * values to store for it.
 */
package com.lb.library;

import android.content.ContentValues;

/**
 * 把一个对象的某项状态写回数据库的一行。
 */
public interface GiftMapper<T> {

    String getTableName();

    void writeClicked(ContentValues cv, T item);

    String whereClause(T item);

    String[] whereArgs(T item);
}
