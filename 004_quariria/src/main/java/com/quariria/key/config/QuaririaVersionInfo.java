/*
 * A process-wide registry of version data: the SDK's own build, the cloud version, and one
 * feature-version record per VIN. The SDK version is fixed when the singleton is created. The
 * cloud version only appears after setServerVersion creates its holder and an asynchronous request
 * fills it in; check can retry that fetch once. toString dumps all of it as JSON.
 */
package com.quariria.key.config;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.cache.CacheContextProvider;
import com.quariria.key.tools.NetTool;

import java.util.concurrent.ConcurrentHashMap;

public class QuaririaVersionInfo {
    /**
     * SDK版本
     */
    private QuaririaVersion sdkVersion;
    /**
     * 云端版本
     */
    private QuaririaServerVersion serverVersion;
    /**
     * 车端版本
     */
    private ConcurrentHashMap<String, QuaririaVehicleFeatureVersion> vehicleFeatureVersions =
            new ConcurrentHashMap<>();

    //单例
    private static QuaririaVersionInfo versionInfo;

    public static QuaririaVersionInfo getInstance() {
        if (QuaririaVersionInfo.versionInfo == null) {
            synchronized (QuaririaVersionInfo.class) {
                if (QuaririaVersionInfo.versionInfo == null) {
                    QuaririaVersionInfo.versionInfo = new QuaririaVersionInfo();
                }
            }
        }

        return QuaririaVersionInfo.versionInfo;
    }


    public QuaririaVersion getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(QuaririaVersion sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    private QuaririaVersionInfo() {
        // The SDK version values are literals here, not read from any build or configuration
        // source.
        sdkVersion = new QuaririaVersion.Builder()
                .setVersion("3.0.0")
                .setReleaseDate("20230315-14:44")
                .setCommitId("2cfd8c94e")
                .build();
        setSdkVersion(sdkVersion);
    }

    /**
     * Returns the live map, so changes made by callers act on the registry directly.
     */
    public ConcurrentHashMap<String, QuaririaVehicleFeatureVersion> getVehicleVersion() {
        return vehicleFeatureVersions;
    }

    public void setVehicleFeatureVersions(@NonNull String vin, QuaririaVehicleFeatureVersion feature) {
        // A second record for the same VIN replaces the first. ConcurrentHashMap throws
        // NullPointerException for a null record.
        this.vehicleFeatureVersions.put(vin, feature);
    }


    public void setServerVersion() {
        // Only the first call creates the holder and starts a fetch. Later calls do nothing, even
        // if that fetch failed.
        if (this.serverVersion == null) {
            this.serverVersion = new QuaririaServerVersion();
            this.serverVersion.setBaseUrl(CacheContextProvider.getInstance().getServerBaseUrl());
            this.serverVersion.setPath(QuaririaSdkConfig.getSdkServerPath());
            this.getVersionFromServer();
        }
    }

    public QuaririaServerVersion getServerVersion() {
        return serverVersion;
    }

    public void check() {
        // 检查是否从服务器获取版本号失败
        if (this.serverVersion != null) {
            if (TextUtils.isEmpty(this.serverVersion.getVersion())) {
                // The flag guards only this retry, not the first fetch, and it is never cleared.
                // So the singleton retries at most once, even if the first request is simply still
                // pending.
                if (!hasRequestServer) {
                    hasRequestServer = true;
                    this.getVersionFromServer();
                }
            }
        }
    }

    private boolean hasRequestServer = false;

    private void getVersionFromServer() {
        // 当网络可用的时候去请求服务器获取云端版本
        if (NetTool.isNetOK(InitBusiness.getContext())) {
            this.serverVersion
                    .requestServerVersion(new QuaririaServerVersion.IServerVersion() {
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
