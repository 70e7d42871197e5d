/*
 * Singleton store that keeps per-user, per-vehicle offline usage counts and profile records in a
 * local SQLite database, encrypting fields through each bean's toEncrypt before writing and
 * decrypting them with toDecrypt after reading. Each record's key is the MD5 of userId followed by
 * vin, so save and load must be given the same pair to find the same row. The database handle is
 * opened lazily on first use from the context held by AppStateCache, so that context must be set
 * before any save or load. A save overwrites an existing row in place and reports 99; otherwise it
 * inserts.
 */
package com.quariria.key.components.implementation.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.quariria.key.cache.AppStateCache;
import com.quariria.key.components.dependence.database.SQLiteDB;
import com.quariria.key.components.dependence.database.SQLiteDBConfig;
import com.quariria.key.components.dependence.database.SQLiteDBFactory;
import com.quariria.key.components.dependence.database.listener.IDBListener;
import com.quariria.key.components.implementation.db.bean.OfflineUsage;
import com.quariria.key.components.implementation.db.bean.PersonalProfile;
import com.quariria.key.tools.StringUtils;

public final class SecureKeyDatabase {

    private static SecureKeyDatabase instance = new SecureKeyDatabase();

    private SQLiteDB database;

    private SecureKeyDatabase() {

    }

    public static SecureKeyDatabase getInstance() {
        return instance;
    }

    /**
     * Builds the config from the context's files directory when getFilesDir returns non-null, else
     * the library default path, plus a fixed file name and schema version 3; the listener is set
     * on the config before the factory creates the database.
     */
    private void initDatabase(Context context) {
        SQLiteDBConfig config = new SQLiteDBConfig(context);
        String path = SQLiteDBConfig.DEFAULT_DB_DIRECTORY_PATH;
        if (null != context.getFilesDir()) {
            path = context.getFilesDir().getPath();
        }

        config.setDbDirectoryPath(path);

        config.setDbName("quariria_secure_key.db");
        config.setVersion(3);

        config.setDbListener(dbListener);
        database = SQLiteDBFactory.createSQLiteDB(config);
    }

    /**
     * 存储离线使用次数数据
     *
     * @param offlineUsage 离线使用次数数据
     * @return -1 失败 99 覆盖 >0 插入成功
     */
    public final long saveOfflineUsage(OfflineUsage offlineUsage) {
        String user = offlineUsage.getUserId();
        String vin = offlineUsage.getVin();

        // The key is the MD5 of userId and vin joined as one string, e.g. userId "u1" and vin "V9"
        // hash "u1V9"; a null userId joins as the text "null".
        String value = user + vin;
        String id = StringUtils.getMD5(value);
        // Set on the caller's object before encrypting because toEncrypt copies objId unchanged,
        // so the encrypted copy carries the plain hash as its primary key.
        offlineUsage.setObjId(id);

        OfflineUsage oldOfflineUsage;
        OfflineUsage newOfflineUsage = offlineUsage.toEncrypt();

        // toEncrypt yields null when vin or userId is empty, which gives the -1 result before the
        // database is opened.
        if (newOfflineUsage == null) {
            return -1;
        }

        if (database == null) {
            this.initDatabase(AppStateCache.getInstance().getAppContext());
        }

        // The stored row's vin and userId are already encrypted from its first save, so only the
        // encrypted count is replaced and the row is written back with its other columns kept.
        oldOfflineUsage = database.query(OfflineUsage.class, id);
        if (oldOfflineUsage != null) {
            oldOfflineUsage.setOfflineUseNum(newOfflineUsage.getOfflineUseNum());

            if (database == null) {
                this.initDatabase(AppStateCache.getInstance().getAppContext());
            }

            database.update(oldOfflineUsage);
            return 99;
        }

        if (database == null) {
            this.initDatabase(AppStateCache.getInstance().getAppContext());
        }

        return database.save(newOfflineUsage);
    }

    public final OfflineUsage loadOfflineUsage(String userId, String vin) {
        // An empty or null vin returns null without opening the database; userId is not checked
        // here.
        if (TextUtils.isEmpty(vin)) {
            return null;
        }

        String value = userId + vin;
        String id = StringUtils.getMD5(value);

        OfflineUsage offlineUsage;

        if (database == null) {
            this.initDatabase(AppStateCache.getInstance().getAppContext());
        }

        offlineUsage = database.query(OfflineUsage.class, id);
        if (offlineUsage == null) {
            return null;
        }

        // Returns a decrypted copy; toDecrypt gives null if the stored vin or userId is empty, so
        // callers also get null for such a row.
        offlineUsage = offlineUsage.toDecrypt();
        return offlineUsage;
    }

    /**
     * 存储用户配置
     *
     * @param personalProfile 用户配置数据
     * @return -1 失败 99 覆盖 >0 插入成功
     */
    public final long savePersonalProfile(PersonalProfile personalProfile) {
        String user = personalProfile.getUserId();
        String vin = personalProfile.getVin();

        String value = user + vin;
        String id = StringUtils.getMD5(value);
        personalProfile.setObjId(id);

        PersonalProfile oldPersonalProfile;
        // Only vin and userId are encrypted; the profile text passes through as given, and an
        // empty vin or userId still leads to -1.
        PersonalProfile newPersonalProfile = personalProfile.toEncrypt();

        if (newPersonalProfile == null) {
            return -1;
        }

        if (database == null) {
            this.initDatabase(AppStateCache.getInstance().getAppContext());
        }

        oldPersonalProfile = database.query(PersonalProfile.class, id);
        if (oldPersonalProfile != null) {
            // Replaces only the profile column of the existing row, keeping its stored vin and
            // userId.
            oldPersonalProfile.setProfile(newPersonalProfile.getProfile());

            if (database == null) {
                this.initDatabase(AppStateCache.getInstance().getAppContext());
            }

            database.update(oldPersonalProfile);
            return 99;
        }

        if (database == null) {
            this.initDatabase(AppStateCache.getInstance().getAppContext());
        }

        return database.save(newPersonalProfile);
    }

    public final PersonalProfile loadPersonalProfile(String userId, String vin) {
        if (TextUtils.isEmpty(vin)) {
            return null;
        }

        String value = userId + vin;
        String objId = StringUtils.getMD5(value);

        PersonalProfile personalProfile;

        if (database == null) {
            this.initDatabase(AppStateCache.getInstance().getAppContext());
        }

        // Uses the same MD5 key that savePersonalProfile assigns; the profile field comes back
        // exactly as stored.
        personalProfile = database.query(PersonalProfile.class, objId);
        if (personalProfile == null) {
            return null;
        }

        personalProfile = personalProfile.toDecrypt();
        return personalProfile;
    }

    /**
     * The create and upgrade hooks take no action, so a change of schema version runs no migration
     * code in this class.
     */
    private IDBListener dbListener = new IDBListener() {

        @Override
        public final void onDbCreateHandler(SQLiteDatabase bean) {
        }

        @Override
        public final void onUpgradeHandler(SQLiteDatabase database, int oldVersion, int newVersion) {

        }
    };
}
