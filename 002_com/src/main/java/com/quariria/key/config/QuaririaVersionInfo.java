/*
 * Process-wide, lazily created holder for the SDK's own version, a VIN-keyed map of vehicle
 * feature versions, and the cloud version record. setServerVersion builds the cloud record once,
 * taking the host URL and server path at that moment, and starts a fetch. check may later retry
 * the fetch a single time if the version is still empty. Fetched versions are written into the
 * cloud record by the callback.
 */
package com.quariria.key.config;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.cache.InitCache;
import com.quariria.key.tools.NetTool;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Ingeek数字钥匙版本号信息.
 */
public class QuaririaVersionInfo {
    private static QuaririaVersionInfo versionInfo;

    private QuaririaVersion sdkVersion;

    public QuaririaServerVersion getServerVersion() {
        return serverVersion;
    }

    /**
     * 获取Ingeek版本号信息.
     * @return info
     */
    public static QuaririaVersionInfo getInstance() {
        if (null == versionInfo) {
            synchronized (QuaririaVersionInfo.class) {
                if (null == versionInfo) {
                    versionInfo = new QuaririaVersionInfo();
                }
            }
        }
        return versionInfo;
    }

    private boolean hasRequestServer = false;

    /**
     * 云端版本信息.
     */
    private QuaririaServerVersion serverVersion;

    private QuaririaVersionInfo() {
        // The SDK version is set at construction from constant strings; setSdkVersion can replace
        // it later.
        sdkVersion = new QuaririaVersion.Builder().setVersion("3.0.0").setReleaseDate("20220914-14:55").setCommitId("348f15180").build();
        setSdkVersion(sdkVersion);
    }


    /**
     * VIN与车辆版本之间的映射.
     */
    private ConcurrentHashMap<String, QuaririaVehicleFeatureVersion> vehicleFeatureVersions = new ConcurrentHashMap<>();

    /**
     * 获取Ingeek版本.
     * @return version
     */
    public QuaririaVersion getSdkVersion() {
        return sdkVersion;
    }

    /**
     * 设置SDK版本.
     *
     * @param sdkVersion 当前版本
     */
    public void setSdkVersion(QuaririaVersion sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    /**
     * 获取车辆版本号.
     * @return version
     */
    public ConcurrentHashMap<String, QuaririaVehicleFeatureVersion> getVehicleVersion() {
        // Returns the live map, not a copy, so changes a caller makes alter the stored versions.
        return vehicleFeatureVersions;
    }

    /**
     * 设置车辆新版本.
     * @param id vin
     * @param version 新版本
     */
    public void setVehicleFeatureVersions(@NonNull String id, QuaririaVehicleFeatureVersion version) {
        // A later call with the same VIN replaces the earlier entry; a null version throws
        // NullPointerException, because ConcurrentHashMap rejects null values.
        vehicleFeatureVersions.put(id, version);
    }

    public void setServerVersion() {
        // Later calls do nothing, even if the first fetch failed; check is the only retry path.
        if (null == serverVersion) {
            serverVersion = new QuaririaServerVersion();
            serverVersion.setBaseUrl(InitCache.getInstance().getHostUrl());
            serverVersion.setPath(QuaririaSdkConfig.getSdkServerPath());
            getVersionFromServer();
        }
    }

    public void check() {
        if (null != serverVersion) {
            if (TextUtils.isEmpty(serverVersion.getVersion())) {
                if (!hasRequestServer) {
                    // The flag is set before the network test, so a retry attempted while offline
                    // still uses up the single retry.
                    hasRequestServer = true;
                    getVersionFromServer();
                }
            }
        }
    }

    private void getVersionFromServer() {
        // When the network is down nothing is sent, and no later retry is scheduled here.
        if (NetTool.isNetOK(InitBusiness.getAppContext())) {
            serverVersion.requestServerVersion(new QuaririaServerVersion.IServerVersion() {
                @Override
                public void onSuccess(String version) {
                    serverVersion.setVersion(version);
                }
            });
        }
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
