/*
 * Declares two callbacks that take a SQLiteDatabase: one also receives old and new version
 * numbers, the other does not.
 */
package com.quariria.key.components.dependence.database.listener;

import android.database.sqlite.SQLiteDatabase;

public interface IDBListener {
    void onUpgradeHandler(SQLiteDatabase db,int oldVersion,int newVerion);
    void onDbCreateHandler(SQLiteDatabase db);
}
