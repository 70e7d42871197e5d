/*
 * Keeps one process-wide SQLite database and stores three kinds of per-vehicle records in it,
 * encrypting each record before writing and decrypting it after reading. Each save method builds
 * the row key, encrypts the object, looks for an existing row with that key and either updates one
 * payload field of that row or inserts the encrypted object. Each read method builds the key from
 * its inputs, queries, and returns the decrypted copy or null. The handle comes from init or, if a
 * method runs first, from InitCache's application context.
 */
package com.quariria.key.components.implementation.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.quariria.key.cache.InitCache;
import com.quariria.key.components.dependence.database.SQLiteDB;
import com.quariria.key.components.dependence.database.SQLiteDBConfig;
import com.quariria.key.components.dependence.database.SQLiteDBFactory;
import com.quariria.key.components.dependence.database.listener.IDBListener;
import com.quariria.key.components.implementation.db.bean.CalibrateData;
import com.quariria.key.components.implementation.db.bean.OfflineUsage;
import com.quariria.key.components.implementation.db.bean.PersonalProfile;
import com.quariria.key.security.Resolver;

public class DBManager {

    private static DBManager instance = new DBManager();

    private DBManager(){
    }

    public static DBManager getInstance(){
        return instance;
    }

    private SQLiteDB sqLiteDB;

    /**
     * 数据库名字
     */
    private static final String DB_NAME = "quariria_secure_key.db";

    /**
     * 数据库版本
     */
    private static final int DB_VERSION = 3;

    /**
     * 初始化数据库
     * @param context context
     */
    public void init(Context context){
        SQLiteDBConfig dbConfig = new SQLiteDBConfig(context);
        // Falls back to the library's default directory when the app has no files directory.
        String defaultDbDirectoryPath = SQLiteDBConfig.DEFAULT_DB_DIRECTORY_PATH;
        if(null != context.getFilesDir()){
            defaultDbDirectoryPath = context.getFilesDir().getPath();
        }
        dbConfig.setDbDirectoryPath(defaultDbDirectoryPath);
        dbConfig.setDbName(DB_NAME);
        // Version 3 is handed to the database layer, but the listener's create and upgrade
        // handlers below run no code of their own.
        dbConfig.setVersion(DB_VERSION);
        dbConfig.setDbListener(idbListener);
        this.sqLiteDB = SQLiteDBFactory.createSQLiteDB(dbConfig);
    }

    /**
     * 存储用户标定数据
     * @param calibrateData CalibrateData
     */
    public void saveCalibrateData(CalibrateData calibrateData){
        if(null == calibrateData){
            return;
        }
        // Only the encrypted copy is stored or used as the lookup key; a null copy ends the call
        // without writing.
        CalibrateData encryptObject = calibrateData.toEncrypt();
        if(null == encryptObject){
            return;
        }
        //查询此本地是否存在
        CalibrateData lastCalibrateData = getSqLiteDB().query(CalibrateData.class, encryptObject.getVin());
        if(null != lastCalibrateData){
            // An existing row keeps its other fields and only takes the new calibration payload.
            lastCalibrateData.setCalibrateData(encryptObject.getCalibrateData());
            getSqLiteDB().update(lastCalibrateData);
        } else {
            getSqLiteDB().save(encryptObject);
        }
    }

    /**
     * 读取解密后标定数据
     * @param vin 车辆识别码
     * @return CalibrateData
     */
    public CalibrateData readCalibrateData(String vin){
        if(TextUtils.isEmpty(vin)){
            return null;
        }
        // Encrypted here because rows are stored under the encrypted vin, not the plain one.
        String encrypt = Resolver.getInstance().encrypt(vin);
        //查询此本地是否存在
        CalibrateData calibrateData = getSqLiteDB().query(CalibrateData.class, encrypt);
        if(null == calibrateData){
            return null;
        }
        return calibrateData.toDecrypt();
    }

    /**
     * 保存在车端使用情况信息
     * @param offlineUsage OfflineUsage
     * @return 99 更新成功，-1 失败，否则为新增的结果
     */
    public long saveOfflineUsage(OfflineUsage offlineUsage){
        if(null == offlineUsage){
            return -1L;
        }
        // The key is the MD5 of userId followed by vin; it is set on the caller's object before
        // encryption, so the caller's instance is changed even when the call then returns -1.
        String objId = DBUtil.generatePrimaryKey(offlineUsage.getUserId(), offlineUsage.getVin());
        offlineUsage.setObjId(objId);
        OfflineUsage encryptObject = offlineUsage.toEncrypt();
        if(null == encryptObject){
            return -1L;
        }

        OfflineUsage lastUses = getSqLiteDB().query(OfflineUsage.class, objId);
        if(null != lastUses){
            lastUses.setOfflineUseNum(encryptObject.getOfflineUseNum());
            getSqLiteDB().update(lastUses);
            // 99 marks an update; on insert the value comes straight from the database layer's
            // save.
            return 99;
        } else {
            return getSqLiteDB().save(encryptObject);
        }
    }

    /**
     * 读取在车端使用信息
     * @param userId id
     * @param vin vin
     * @return OfflineUsage
     */
    public OfflineUsage readOfflineUsage(String userId,String vin){
        if(TextUtils.isEmpty(vin)){
            return null;
        }
        // Only vin is checked for emptiness; a null userId still joins the string as the text
        // null, so userId null and vin V1 are hashed as nullV1.
        String primaryKey = DBUtil.generatePrimaryKey(userId, vin);
        OfflineUsage offlineUsage = getSqLiteDB().query(OfflineUsage.class, primaryKey);
        if(null == offlineUsage){
            return null;
        }
        return offlineUsage.toDecrypt();
    }


    /**
     * 存储用户个人配置数据
     * @param personalProfile PersonalProfile
     * @return 99 更新成功，-1 失败，否则为新增的结果
     */
    public long savePersonProfile(PersonalProfile personalProfile){
        if(null == personalProfile){
            return -1L;
        }
        String objId = DBUtil.generatePrimaryKey(personalProfile.getUserId(), personalProfile.getVin());
        personalProfile.setObjId(objId);
        PersonalProfile encryptObject = personalProfile.toEncrypt();
        if(null == encryptObject){
            return -1L;
        }
        //查询此本地是否存在
        PersonalProfile lastPersonalProfile = getSqLiteDB().query(PersonalProfile.class, objId);
        if(null != lastPersonalProfile){
            lastPersonalProfile.setProfile(encryptObject.getProfile());
            getSqLiteDB().update(lastPersonalProfile);
            return 99;
        } else {
            return getSqLiteDB().save(encryptObject);
        }
    }

    /**
     * 读取解密后个人配置数据
     * @param userId id
     * @param vin 车辆识别码
     * @return PersonalProfile
     */
    public PersonalProfile readPersonProfile(String userId,String vin){
        if(TextUtils.isEmpty(vin)){
            return null;
        }
        String primaryKey = DBUtil.generatePrimaryKey(userId, vin);
        PersonalProfile personalProfile = getSqLiteDB().query(PersonalProfile.class, primaryKey);
        if(null == personalProfile){
            return null;
        }
        return personalProfile.toDecrypt();
    }

    private SQLiteDB getSqLiteDB(){
        if(null == this.sqLiteDB){
            // Creates the handle on first use when init has not been called yet.
            init(InitCache.getInstance().getAppContext());
        }
        return this.sqLiteDB;
    }

    private IDBListener idbListener = new IDBListener() {
        @Override
        public void onDbCreateHandler(SQLiteDatabase sqLiteDatabase) {

        }

        @Override
        public void onUpgradeHandler(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        }
    };

}
