/*
 * Maps entity classes to SQLite tables by reflection and offers three operations: insert, update
 * by primary key and lookup by primary key. Each class is scanned once into a TableInfo that lists
 * its columns, its key and its CREATE TABLE statement. The first operation on a table through this
 * instance runs that statement; each operation then either builds ContentValues from the entity's
 * fields or fills a new instance from a cursor. Failures are logged and returned as -1 or null
 * instead of being thrown. Schema changes beyond creation are left to the IDBListener upgrade
 * hook, because CREATE TABLE IF NOT EXISTS never alters a table that already exists.
 */
package com.quariria.key.components.dependence.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.quariria.key.components.dependence.database.annotation.Column;
import com.quariria.key.components.dependence.database.annotation.NotDBColumn;
import com.quariria.key.components.dependence.database.annotation.Table;
import com.quariria.key.components.dependence.database.bean.PrimaryKey;
import com.quariria.key.components.dependence.database.bean.Property;
import com.quariria.key.components.dependence.database.listener.IDBListener;
import com.quariria.key.components.implementation.log.LogUtils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 简单的对象-表映射：一个实体类一张表，表名取@Table或类名，列取各实例字段（@NotDBColumn除外），
 * 主键取@PrimaryKey字段. Tables are created on first use. Values always go in as parameters.
 */
public class SQLiteDB {

    private static final String TAG = "SQLiteDB";

    private final SQLiteOpenHelper helper;
    /**
     * Cache of scanned classes; scanning uses reflection, so each class is scanned once per
     * instance.
     */
    private final Map<Class<?>, TableInfo> tableInfos = new ConcurrentHashMap<>();
    /**
     * Table names whose CREATE statement has already run on this instance; the set is synchronized
     * because operations can come from several threads.
     */
    private final Set<String> createdTables = Collections.synchronizedSet(new HashSet<String>());

    SQLiteDB(final SQLiteDBConfig config) {
        Context context = config.getContext();
        String name = config.getDbName();
        // An empty directory keeps the bare name, which SQLiteOpenHelper places in the app's own
        // databases folder. A set directory is created if needed and joined with the name into a
        // full path, so /x/db and quariria.db give /x/db/quariria.db. A failed mkdirs is only
        // logged, so opening the database can still fail later.
        if (!TextUtils.isEmpty(config.getDbDirectoryPath())) {
            File directory = new File(config.getDbDirectoryPath());
            if (!directory.exists() && !directory.mkdirs()) {
                LogUtils.e(TAG, "can not create db directory " + directory.getPath());
            }
            name = new File(directory, config.getDbName()).getPath();
        }
        final IDBListener listener = config.getDbListener();
        // SQLiteOpenHelper rejects versions below 1, so a config value of 0 or less is raised to
        // 1. Opening is lazy: the file is created or upgraded on the first getWritableDatabase
        // call.
        this.helper = new SQLiteOpenHelper(context, name, null, Math.max(1, config.getVersion())) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Without a listener, a new or upgraded database gets no schema work here, and
                // tables come only from the lazy CREATE in getDatabase.
                if (null != listener) {
                    listener.onDbCreateHandler(db);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                if (null != listener) {
                    listener.onUpgradeHandler(db, oldVersion, newVersion);
                }
            }
        };
    }

    /**
     * 新增一条记录
     *
     * @return 新行的rowId，失败为-1
     */
    public long save(Object entity) {
        if (null == entity) {
            return -1L;
        }
        try {
            TableInfo info = getTableInfo(entity.getClass());
            SQLiteDatabase db = getDatabase(info);
            ContentValues values = toContentValues(info, entity, true);
            // insert returns -1 when a constraint fails, such as a duplicate primary key, and that
            // value is passed straight through.
            return db.insert(info.tableName, null, values);
        } catch (Exception e) {
            LogUtils.e(TAG, "save failed: " + e.getMessage());
        }
        return -1L;
    }

    /**
     * 按主键更新一条记录
     *
     * @return 更新的行数，失败为-1
     */
    public int update(Object entity) {
        if (null == entity) {
            return -1;
        }
        try {
            TableInfo info = getTableInfo(entity.getClass());
            // Without a key column there is no way to address a row, so the call returns -1.
            if (null == info.primaryKey) {
                LogUtils.e(TAG, "update failed: no primary key in " + info.tableName);
                return -1;
            }
            // The current value of the key field selects the row; a null key returns -1 without
            // touching the database.
            Object key = info.primaryKey.getField().get(entity);
            if (null == key) {
                return -1;
            }
            SQLiteDatabase db = getDatabase(info);
            // Update mode leaves the key out of SET, so only non-key columns change; null fields
            // are written as NULL, not skipped.
            ContentValues values = toContentValues(info, entity, false);
            // Returns 0, not -1, when no row has that key.
            return db.update(info.tableName, values, quote(info.primaryKey.getColumnName()) + " = ?",
                    new String[]{String.valueOf(key)});
        } catch (Exception e) {
            LogUtils.e(TAG, "update failed: " + e.getMessage());
        }
        return -1;
    }

    /**
     * 按主键查询一条记录
     *
     * @return 实体，没有时为null
     */
    public <T> T query(Class<T> clazz, Object primaryKeyValue) {
        if (null == clazz || null == primaryKeyValue) {
            return null;
        }
        Cursor cursor = null;
        try {
            TableInfo info = getTableInfo(clazz);
            if (null == info.primaryKey) {
                LogUtils.e(TAG, "query failed: no primary key in " + info.tableName);
                return null;
            }
            SQLiteDatabase db = getDatabase(info);
            // The key is bound as its String.valueOf text, and the limit of 1 stops the query
            // after the first match.
            cursor = db.query(info.tableName, null, quote(info.primaryKey.getColumnName()) + " = ?",
                    new String[]{String.valueOf(primaryKeyValue)}, null, null, null, "1");
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Entities need a no-argument constructor, and setAccessible lets that constructor be
            // private. If it is missing, the exception is logged and the method returns null.
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            T entity = constructor.newInstance();
            for (Property property : info.properties) {
                // A field whose column is absent from the table keeps its constructor value. This
                // happens, for example, for a field added to the class after the table was
                // created.
                int index = cursor.getColumnIndex(property.getColumnName());
                if (index >= 0) {
                    readColumn(cursor, index, property.getField(), entity);
                }
            }
            return entity;
        } catch (Exception e) {
            LogUtils.e(TAG, "query failed: " + e.getMessage());
        } finally {
            // Closed on every path, including the returns from inside the try block.
            if (null != cursor) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * The CREATE statement runs once per table name per instance; IF NOT EXISTS makes it harmless
     * when the table already exists from an earlier run.
     */
    private SQLiteDatabase getDatabase(TableInfo info) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (!createdTables.contains(info.tableName)) {
            db.execSQL(info.createSql);
            createdTables.add(info.tableName);
        }
        return db;
    }

    private TableInfo getTableInfo(Class<?> clazz) {
        // Two threads may both miss the cache and scan the same class; the two scans give equal
        // results, and the later put wins.
        TableInfo info = tableInfos.get(clazz);
        if (null == info) {
            info = new TableInfo(clazz);
            tableInfos.put(clazz, info);
        }
        return info;
    }

    /**
     * Double quotes make SQLite read the text as an identifier, so a column named after a keyword
     * such as order still works.
     */
    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    /**
     * Maps a field type to a column type. Any other type gives null, and TableInfo then leaves
     * that field out of the table.
     */
    private static String columnType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        return null;
    }

    private static ContentValues toContentValues(TableInfo info, Object entity, boolean forInsert)
            throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Property property : info.properties) {
            if (property instanceof PrimaryKey && (!forInsert || ((PrimaryKey) property).isAutoGenerate())) {
                continue;
            }
            Field field = property.getField();
            Object value = field.get(entity);
            String name = property.getColumnName();
            if (null == value) {
                values.putNull(name);
            } else if (value instanceof String) {
                values.put(name, (String) value);
            } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
                // Integer, Short and Byte values all go in through the int overload, while Long
                // keeps its own overload so large values are not cut short.
                values.put(name, ((Number) value).intValue());
            } else if (value instanceof Long) {
                values.put(name, (Long) value);
            } else if (value instanceof Boolean) {
                // Booleans are stored as 1 or 0, and readColumn treats any non-zero value as true.
                values.put(name, ((Boolean) value) ? 1 : 0);
            } else if (value instanceof Float || value instanceof Double) {
                // Float values are widened to double.
                values.put(name, ((Number) value).doubleValue());
            } else if (value instanceof byte[]) {
                values.put(name, (byte[]) value);
            }
        }
        return values;
    }

    private static void readColumn(Cursor cursor, int index, Field field, Object entity)
            throws IllegalAccessException {
        Class<?> type = field.getType();
        // A NULL column leaves a primitive field at its constructor value, because null cannot be
        // stored in a primitive; boxed and reference fields are set to null.
        if (cursor.isNull(index)) {
            if (!type.isPrimitive()) {
                field.set(entity, null);
            }
            return;
        }
        if (type == String.class) {
            field.set(entity, cursor.getString(index));
        } else if (type == int.class || type == Integer.class) {
            field.set(entity, cursor.getInt(index));
        } else if (type == long.class || type == Long.class) {
            field.set(entity, cursor.getLong(index));
        } else if (type == short.class || type == Short.class) {
            field.set(entity, cursor.getShort(index));
        } else if (type == byte.class || type == Byte.class) {
            // The value is read as an int and then narrowed, so a stored 300 comes back as 44.
            field.set(entity, (byte) cursor.getInt(index));
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(entity, cursor.getInt(index) != 0);
        } else if (type == float.class || type == Float.class) {
            field.set(entity, cursor.getFloat(index));
        } else if (type == double.class || type == Double.class) {
            field.set(entity, cursor.getDouble(index));
        } else if (type == byte[].class) {
            field.set(entity, cursor.getBlob(index));
        }
    }

    /**
     * 一个实体类的表结构.
     */
    private static final class TableInfo {
        final String tableName;
        final List<Property> properties = new ArrayList<>();
        PrimaryKey primaryKey;
        final String createSql;

        TableInfo(Class<?> clazz) {
            Table table = clazz.getAnnotation(Table.class);
            // An empty or missing @Table name falls back to the simple class name, so class Car
            // gives table Car.
            tableName = (null != table && !TextUtils.isEmpty(table.name())) ? table.name() : clazz.getSimpleName();
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(tableName)).append(" (");
            boolean first = true;
            // Only the fields declared by the class itself are scanned, not those of superclasses.
            // Their reflection order also fixes the column order in createSql.
            for (Field field : clazz.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Static, transient, synthetic and @NotDBColumn fields never become columns.
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || field.isAnnotationPresent(NotDBColumn.class)) {
                    continue;
                }
                String type = columnType(field.getType());
                if (null == type) {
                    continue;
                }
                // Made accessible once here, so the later get and set calls in save, update and
                // query work on private fields.
                field.setAccessible(true);
                com.quariria.key.components.dependence.database.annotation.PrimaryKey pkAnnotation =
                        field.getAnnotation(com.quariria.key.components.dependence.database.annotation.PrimaryKey.class);
                Property property;
                String columnName = field.getName();
                // Only the first @PrimaryKey field found becomes the key. A second one is treated
                // as an ordinary column, and its name then comes from @Column, not from its
                // @PrimaryKey annotation.
                if (null != pkAnnotation && null == primaryKey) {
                    PrimaryKey key = new PrimaryKey();
                    key.setAutoGenerate(pkAnnotation.isAutoGenerate());
                    if (!TextUtils.isEmpty(pkAnnotation.columnName())) {
                        columnName = pkAnnotation.columnName();
                    }
                    primaryKey = key;
                    property = key;
                } else {
                    Column column = field.getAnnotation(Column.class);
                    if (null != column && !TextUtils.isEmpty(column.columnName())) {
                        columnName = column.columnName();
                    }
                    property = new Property();
                }
                property.setColumnName(columnName);
                property.setColumnType(type);
                property.setField(field);
                properties.add(property);

                if (!first) {
                    sql.append(", ");
                }
                first = false;
                sql.append(quote(columnName)).append(' ');
                if (property == primaryKey && primaryKey.isAutoGenerate()) {
                    sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
                } else {
                    sql.append(type);
                    if (property == primaryKey) {
                        sql.append(" PRIMARY KEY");
                    }
                }
            }
            sql.append(')');
            createSql = sql.toString();
        }
    }
}
