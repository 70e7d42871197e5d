/*
 * Creates a new SQLiteDB from a config, which is the only way to get one from outside the package
 * because the SQLiteDB constructor is package-private.
 */
package com.quariria.key.components.dependence.database;

/**
 * 按配置创建数据库.
 */
public class SQLiteDBFactory {

    private SQLiteDBFactory() {
    }

    public static SQLiteDB createSQLiteDB(SQLiteDBConfig config) {
        return new SQLiteDB(config);
    }
}
