/*
 * Shared base of the analytics manager: it prepares the on-disk paths, gathers device and
 * configuration fields into one JSON blob for AresNative.native_init, and holds the user context
 * that subclasses stamp onto each record. The setters write into one static map, so values set
 * through any instance are seen by all instances and stay until overwritten. initNative must run
 * before records are added, since it sets the network type, the encrypt callback and the native
 * paths.
 */
package com.quariria.ares.analytics;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quariria.ares.analytics.model.AresBasicModel;
import com.quariria.ares.config.AresConfiguration;
import com.quariria.ares.core.UploadParams;
import com.quariria.ares.core.AresManager;
import com.quariria.ares.encrypt.EncryptCallBack;
import com.quariria.ares.natives.AresNative;
import com.quariria.ares.natives.OnSyncCompleteListener;
import com.quariria.ares.natives.SystemProxyHelper;
import com.quariria.ares.util.DeviceInfoUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public abstract class AnalyticsBase implements AresManager {

    private static final String TAG = "ContentValues";
    static final String AnalyticsCity = "AnalyticsCity";
    static final String AnalyticsTelephone = "AnalyticsTelephone";
    static final String AnalyticsUserId = "AnalyticsUserId";
    static final String AnalyticsLat = "AnalyticsLat";
    static final String AnalyticsLng = "AnalyticsLng";
    static final String AnalyticsVin = "AnalyticsVin";
    static final String AnalyticsVckVersion = "AnalyticsVckVersion";
    static final String AnalyticsExt = "AnalyticsExt";
    static final String AnalyticsKeyId = "AnalyticsKeyId";
    /**
     * serializeNulls keeps unset fields as explicit nulls in both the init blob and the event JSON
     * instead of dropping them.
     */
    Gson gson = new GsonBuilder().serializeNulls().create();
    /**
     * Static and a plain HashMap: one copy for the whole process, keyed by the constants above;
     * keys never set read back as null.
     */
    static final Map<String, String> mAnalyticsData = new HashMap<>();
    EncryptCallBack encryptCallBack;
    /**
     * Only initNative assigns this, so every record carries the network type seen at init.
     */
    String networkType = "";
    private String dataDir;
    private String dbPath;

    private void createDataBasePath(Context mContext) {
        dbPath = getDatabasesPath(mContext);
        // dataDir ends with the separator, e.g. "<filesDir>/", and becomes localFilePath, while
        // dbPath points inside files/quariria/analytics/.
        dataDir = mContext.getFilesDir() + File.separator;
    }

    /**
     * Creates files/quariria/analytics/ when it is missing. A mkdirs failure is only logged, and the
     * path is returned anyway, e.g. "<filesDir>/quariria/analytics/analytics.db".
     */
    private String getDatabasesPath(Context mContext) {
        String dirPath = mContext.getFilesDir().getAbsolutePath() + "/quariria/analytics/";
        File dirFile = new File(dirPath);
        if (!dirFile.exists()) {
            boolean result = dirFile.mkdirs();
            if (!result) {
                Log.e(TAG, "Create analytics database path in cached failed.");
            }
        }

        return dirPath + "analytics.db";
    }

    /**
     * Every step sits in one try, so a failure anywhere, e.g. in device info or native_init, is
     * only logged and later fields stay unset; the calling constructor still completes.
     */
    void initNative(Context mContext, AresConfiguration configuration) {
        try {
            // Set first so the callback is in place even if a later step throws.
            setEncryptCallBack(configuration.getEncryptCallBack());
            createDataBasePath(mContext);
            networkType = DeviceInfoUtils.getNetworkType(mContext);
            // Device info is read after AresManagerImpl has called fillDeviceInfo; the whole
            // object goes in as policyPayload and selected fields are copied out below.
            String policyJson = gson.toJson(DeviceInfoUtils.getDeviceInfo());
            AresBasicModel basicModel = new AresBasicModel();
            basicModel.enableLog = configuration.isEnableLog();
            basicModel.policyPayload = policyJson;
            basicModel.databasePath = dbPath;
            basicModel.localFilePath = dataDir;
            basicModel.app_version = DeviceInfoUtils.getDeviceInfo().appVersionName;
            basicModel.app_build = DeviceInfoUtils.getDeviceInfo().appVersionCode;
            basicModel.os_plant = DeviceInfoUtils.getDeviceInfo().os_plant;
            basicModel.os_version = DeviceInfoUtils.getDeviceInfo().osVersion;
            basicModel.guid = DeviceInfoUtils.getDeviceInfo().identity;
            basicModel.resolution_ratio = DeviceInfoUtils.getDeviceInfo().screenSize;
            basicModel.sdk_version = DeviceInfoUtils.getDeviceInfo().sdkVersion;
            basicModel.project_id = DeviceInfoUtils.getDeviceInfo().project_id;
            basicModel.ip = DeviceInfoUtils.getDeviceInfo().ipAddress;
            basicModel.imsi = DeviceInfoUtils.getDeviceInfo().imsi;
            basicModel.app_device = DeviceInfoUtils.getDeviceInfo().app_device;
            basicModel.ares_version = UploadParams.VERSION;
            basicModel.strategy_url = configuration.getConfigUrl();
            basicModel.upload_url = configuration.getUploadUrl();
            basicModel.ext_data_url = configuration.getVehicleStatusUrl();
            basicModel.app_id = configuration.getAppId();
            basicModel.machine = DeviceInfoUtils.getDeviceInfo().machine;
            // The sync listener does nothing with the result.
            AresNative.native_init(gson.toJson(basicModel), new OnSyncCompleteListener() {
                @Override
                public void onSyncComplete(String ret) {
                }
            });
            SystemProxyHelper.applySystemProxy(false);

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void setAnalyticsCity(String city) {
        mAnalyticsData.put(AnalyticsCity, city);
    }

    @Override
    public void setAnalyticsTelephone(String telephone) {
        mAnalyticsData.put(AnalyticsTelephone, telephone);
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
     * Asks the native layer to reload its configuration; nothing changes on the Java side.
     */
    @Override
    public void reloadRemoteConfig() {
        AresNative.native_reload_configuration();
    }

    /**
     * Replaces the callback set in initNative; passing null makes addRecord store plain, unwrapped
     * JSON.
     */
    @Override
    public void setEncryptCallBack(EncryptCallBack callBack) {
        this.encryptCallBack = callBack;
    }
}
