/*
 * Holds the settings that SQLiteDB reads once in its constructor; changing a config after the
 * database was created has no effect on that database.
 */
package com.quariria.key.components.dependence.database;

import android.content.Context;

import com.quariria.key.components.dependence.database.listener.IDBListener;

/**
 * 数据库配置：目录、库名、版本和建库/升级监听.
 */
public class SQLiteDBConfig {

    /**
     * 默认目录：空串表示使用应用自己的databases目录.
     */
    public static final String DEFAULT_DB_DIRECTORY_PATH = "";

    /**
     * Used when setDbName is never called; with an empty directory it becomes a file in the app's
     * databases folder.
     */
    private static final String DEFAULT_DB_NAME = "quariria.db";

    private final Context context;
    private String dbDirectoryPath = DEFAULT_DB_DIRECTORY_PATH;
    private String dbName = DEFAULT_DB_NAME;
    /**
     * Passed to SQLiteOpenHelper, which calls the listener's upgrade hook when this number is
     * higher than the stored one; SQLiteDB raises values below 1 to 1.
     */
    private int version = 1;
    /**
     * Optional; null means no create or upgrade work is done.
     */
    private IDBListener dbListener;

    public SQLiteDBConfig(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public String getDbDirectoryPath() {
        return dbDirectoryPath;
    }

    public void setDbDirectoryPath(String dbDirectoryPath) {
        this.dbDirectoryPath = dbDirectoryPath;
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public IDBListener getDbListener() {
        return dbListener;
    }

    public void setDbListener(IDBListener dbListener) {
        this.dbListener = dbListener;
    }
}
