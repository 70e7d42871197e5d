/*
 * Process-wide record of the SDK version, per-vehicle feature versions and the server version,
 * serialized to JSON by toString. setServerVersion builds the server entry once from the cached
 * host URL and configured path and asks the server for its version; check can repeat that request
 * once if no version has arrived. Replies arrive asynchronously, so getServerVersion may return an
 * entry whose version is still empty.
 */
package com.quariria.key.config;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.cache.AccountCache;
import com.quariria.key.tools.NetTool;

import java.util.concurrent.ConcurrentHashMap;

public class QuaririaVersionInfo {
    private QuaririaVersion sdkVersion;
    /**
     * Keyed by vin; a later put for the same vin replaces the earlier entry, and ConcurrentHashMap
     * rejects a null vin or value with NullPointerException.
     */
    private ConcurrentHashMap<String, QuaririaVehicleFeatureVersion> vehicleFeatureVersions = new ConcurrentHashMap<>();
    private QuaririaServerVersion serverVersion;
    /**
     * Set only by check, so check requests at most once per instance; the first request from
     * setServerVersion does not count.
     */
    private boolean hasRequestServer = false;

    private QuaririaVersionInfo() {
        // SDK 版本
        sdkVersion = new QuaririaVersion.Builder().setVersion("3.0.0")
                .setReleaseDate("20220914-15:49").setCommitId("7f26d6efb").build();
        setSdkVersion(sdkVersion);
    }

    private static QuaririaVersionInfo versionInfo;


    public static QuaririaVersionInfo getInstance() {
        if(versionInfo == null) {
            synchronized(QuaririaVersionInfo.class) {
                if(versionInfo == null) {
                    versionInfo = new QuaririaVersionInfo();
                }
            }
        }
        return versionInfo;
    }


    public QuaririaVersion getSdkVersion() {
        return sdkVersion;
    }


    public void setSdkVersion(QuaririaVersion sdkVersion) {
        this.sdkVersion = sdkVersion;
    }


    /**
     * Returns the live map, so callers see and can change its entries in place.
     */
    public ConcurrentHashMap<String, QuaririaVehicleFeatureVersion> getVehicleVersion() {
        return vehicleFeatureVersions;
    }


    public void setVehicleFeatureVersions(@NonNull String vin, QuaririaVehicleFeatureVersion vehicleFeatureVersion) {
        vehicleFeatureVersions.put(vin, vehicleFeatureVersion);
    }


    public void setServerVersion() {
        if(serverVersion == null) {
            serverVersion = new QuaririaServerVersion();
            serverVersion.setBaseUrl(AccountCache.getInstance().getHostUrl());
            serverVersion.setPath(QuaririaSdkConfig.getSdkServerPath());
            getVersionFromServer();
        }
    }


    public QuaririaServerVersion getServerVersion() {
        return serverVersion;
    }


    public void check() {
        if(serverVersion == null) {
            return;
        }
        if(TextUtils.isEmpty(serverVersion.getVersion()) && !hasRequestServer) {
            hasRequestServer = true;
            getVersionFromServer();
        }
    }


    private void getVersionFromServer() {
        // Without a network nothing is requested and the version stays empty, leaving check a
        // chance to request again.
        if(!NetTool.isNetOK(InitBusiness.getContext())) {
            return;
        }
        serverVersion.requestServerVersion(new QuaririaServerVersion.IServerVersion() {
            @Override
            public void onSuccess(String version) {
                serverVersion.setVersion(version);
            }
        });
    }


    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
