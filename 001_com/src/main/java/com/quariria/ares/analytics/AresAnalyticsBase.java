/*
 * Builds the native analytics configuration once and keeps the business fields that later events
 * copy. initNative stores the encrypt callback, works out the database and data directories, reads
 * the network type and device info, and packs them with the configuration URLs and app id into one
 * AresBasicModel whose JSON goes to AresNative.native_init. The setters write into the static
 * mAnalyticsData map, so a value set through any instance is seen by every instance. A subclass
 * reads that map, networkType, gson and encryptCallBack when it builds records.
 */
package com.quariria.ares.analytics;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quariria.ares.analytics.model.AresBasicModel;
import com.quariria.ares.config.AresConfiguration;
import com.quariria.ares.core.AresManager;
import com.quariria.ares.core.UploadParams;
import com.quariria.ares.encrypt.EncryptCallBack;
import com.quariria.ares.natives.AresNative;
import com.quariria.ares.natives.OnSyncCompleteListener;
import com.quariria.ares.natives.SystemProxyHelper;
import com.quariria.ares.util.DeviceInfoUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public abstract class AresAnalyticsBase implements AresManager {

    private String dbPath;
    private String dataDir;
    /**
     * Static, so it is shared by every instance. Keys are the constants below, and each value
     * stays until it is overwritten, so a field set once is stamped on every later event.
     */
    static final Map<String, String> mAnalyticsData = new HashMap<>();


    static final String AnalyticsCity = "AnalyticsCity";                  // 业务方-城市编号
    static final String AnalyticsTelephone = "AnalyticsTelephone";        // 业务方-用户手机号
    static final String AnalyticsUserId = "AnalyticsUserId";              // 用户id
    static final String AnalyticsLat = "AnalyticsLat";                    // 业务方-位置纬度
    static final String AnalyticsLng = "AnalyticsLng";                    // 业务方-位置经度
    static final String AnalyticsVin = "AnalyticsVin";                    // 业务方-车辆id
    static final String AnalyticsVckVersion = "AnalyticsVckVersion";      // 业务方-vck版本号
    static final String AnalyticsExt = "AnalyticsExt";                    // 业务方-ext
    static final String AnalyticsKeyId = "AnalyticsKeyId";                    // 业务方-AnalyticsKeyId
    /**
     * Taken from the configuration in initNative and replaceable through setEncryptCallBack; when
     * it is non-null, addRecord encrypts each record.
     */
    EncryptCallBack encryptCallBack;
    /**
     * serializeNulls makes Gson write null fields as JSON null instead of leaving them out, so a
     * record carries every model field even when the matching setter was never called.
     */
    Gson gson = new GsonBuilder().serializeNulls().create();
    /**
     * Stays empty until initNative assigns it, and stays empty if an earlier step there throws;
     * addRecord copies it into each event and into native_set_value.
     */
    String networkType = "";


    private void createDataBasePath(Context context) {
        // Both paths go into fields because initNative reads them straight after this call. For a
        // files directory of /x/files, dataDir becomes "/x/files/" and dbPath becomes
        // "/x/files/quariria/analytics/analytics.db".
        dbPath = getDatabasesPath(context);
        dataDir = context.getFilesDir() + File.separator;
    }

    /**
     * This creates the directory files/quariria/analytics/ if it is missing and returns the database
     * file path inside it. If mkdirs fails, the failure is only logged and the path is still
     * returned, so the native side receives a directory that may not exist.
     */
    private String getDatabasesPath(Context context) {
        // 分析数据库存储目录
        String basePath = context.getFilesDir().getAbsolutePath() + "/quariria/analytics/";
        File file = new File(basePath);
        if (!file.exists()) {
            boolean makeDirRet = file.mkdirs();
            if (!makeDirRet) {
                Log.e("ContentValues", "Create analytics database path in cached failed.");
            }
        }
        return basePath + "analytics.db";
    }

    /**
     * Every step runs inside one try, so an exception at any point, such as while reading device
     * info, is only logged. The later steps, native_init included, are then skipped, and the
     * caller is not told.
     */
    void initNative(final Context context, AresConfiguration aresConfiguration) {
        try {
            setEncryptCallBack(aresConfiguration.getEncryptCallBack());
            createDataBasePath(context);
            networkType = DeviceInfoUtils.getNetworkType(context);
            // Device info is sent twice: once whole, as a JSON string in policyPayload that ends
            // up escaped inside the outer JSON, and again field by field below.
            String deviceInfoStr = gson.toJson(DeviceInfoUtils.getDeviceInfo());
            AresBasicModel baseModel = new AresBasicModel();
            baseModel.enableLog = aresConfiguration.isEnableLog();
            baseModel.policyPayload = deviceInfoStr;
            baseModel.databasePath = dbPath;
            baseModel.localFilePath = dataDir;

            baseModel.app_version = DeviceInfoUtils.getDeviceInfo().app_version;
            baseModel.app_build = DeviceInfoUtils.getDeviceInfo().app_build;
            baseModel.os_plant = DeviceInfoUtils.getDeviceInfo().os_plant;
            baseModel.os_version = DeviceInfoUtils.getDeviceInfo().osVersion;
            baseModel.guid = DeviceInfoUtils.getDeviceInfo().guid;
            baseModel.resolution_ratio = DeviceInfoUtils.getDeviceInfo().resolution_ratio;
            baseModel.sdk_version = DeviceInfoUtils.getDeviceInfo().sdkVersion;
            baseModel.project_id = DeviceInfoUtils.getDeviceInfo().project_id;
            baseModel.ip = DeviceInfoUtils.getDeviceInfo().ip;
            baseModel.imsi = DeviceInfoUtils.getDeviceInfo().imsi;
            baseModel.app_device = DeviceInfoUtils.getDeviceInfo().app_device;

            // The library version and the caller's URLs and app id reach the native side only
            // through this model.
            baseModel.ares_version = UploadParams.VERSION;
            baseModel.strategy_url = aresConfiguration.getConfigUrl();
            baseModel.upload_url = aresConfiguration.getUploadUrl();
            baseModel.ext_data_url = aresConfiguration.getVehicleStatusUrl();
            baseModel.app_id = aresConfiguration.getAppId();
            baseModel.machine = DeviceInfoUtils.getDeviceInfo().machine;

            // native_init receives the whole model as a single JSON string; the listener's result
            // is ignored.
            AresNative.native_init(gson.toJson(baseModel), new OnSyncCompleteListener() {
                @Override
                public void onSyncComplete(String result) {

                }
            });
            // false leaves the native proxy as it is; skipped if any earlier step throws.
            SystemProxyHelper.applySystemProxy(false);
        } catch (Exception e) {
            Log.e("ContentValues", e.toString());
        }
    }

    /**
     * Each setter below replaces any earlier value under its key. Passing null stores null, which
     * addRecord then copies into later events as a null field.
     */
    @Override
    public void setAnalyticsCity(String city) {
        mAnalyticsData.put(AnalyticsCity, city);

    }

    @Override
    public void setAnalyticsTelephone(String Telephone) {
        mAnalyticsData.put(AnalyticsTelephone, Telephone);
    }

    @Override
    public void setAnalyticsUserId(String userId) {
        mAnalyticsData.put(AnalyticsUserId, userId);
    }

    @Override
    public void setAnalyticsLat(String lat) {
        mAnalyticsData.put(AnalyticsLat, lat);
    }

    @Override
    public void setAnalyticsLng(String lng) {
        mAnalyticsData.put(AnalyticsLng, lng);
    }

    @Override
    public void setAnalyticsVin(String vin) {
        mAnalyticsData.put(AnalyticsVin, vin);
    }

    @Override
    public void setAnalyticsKeyId(String keyId) {
        mAnalyticsData.put(AnalyticsKeyId, keyId);
    }

    @Override
    public void setAnalyticsVckVersion(String vckVersion) {
        mAnalyticsData.put(AnalyticsVckVersion, vckVersion);
    }

    @Override
    public void setAnalyticsExt(String ext) {
        mAnalyticsData.put(AnalyticsExt, ext);
    }

    /**
     * Only forwards to the native layer; mAnalyticsData and the stored callback are left as they
     * are.
     */
    @Override
    public void reloadRemoteConfig() {
        AresNative.native_reload_configuration();
    }

    /**
     * A replacement takes effect from the next addRecord call. Passing null makes addRecord store
     * plain JSON without the EncryptedModel wrapper.
     */
    @Override
    public void setEncryptCallBack(EncryptCallBack encryptCallBack) {
        this.encryptCallBack = encryptCallBack;
    }
}
