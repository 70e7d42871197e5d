/*
 * Describes one column for SQLiteDB's TableInfo, which fills it in while scanning a class;
 * PrimaryKey extends it with the key settings.
 */
package com.quariria.key.components.dependence.database.bean;

import java.lang.reflect.Field;

/**
 * 实体类的一个字段对应的表列：列名、列类型和字段本身.
 */
public class Property {
    private String columnName;
    /**
     * One of TEXT, INTEGER, REAL or BLOB, as chosen by SQLiteDB.columnType.
     */
    private String columnType;
    /**
     * Already made accessible by TableInfo before it is stored here.
     */
    private Field field;

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getColumnType() {
        return columnType;
    }

    public void setColumnType(String columnType) {
        this.columnType = columnType;
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }
}
