/*
 * Collects the values needed to start AnalyticsOps and applies them in one call. The constructor
 * takes the identity fields, which are user id, telephone, app id and guid. The three URL setters
 * must run before initAnalytics, because initAnalytics reads them into the AresConfiguration
 * builder, and any URL not set is passed as null. DharmaManager.init fills the URLs from the
 * strategy and then calls initAnalytics.
 */
package com.quariria.key.components.dependence.analytics2;

import android.content.Context;

import com.quariria.ares.AnalyticsOps;
import com.quariria.ares.config.AresConfiguration;
import com.quariria.ares.encrypt.EncryptCallBack;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.security.Resolver;

/**
 * 采集配置类
 */
public final class AnalyticsConfig {
    private String userId;
    private String telephone;
    private String appId;
    private String guid;
    private String uploadUrl;
    private String configUrl;
    private String vehicleStatusUrl;

    /**
     * Stored only; nothing happens until initAnalytics reads it.
     */
    public final void setUploadUrl2(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public final void setConfigUrl2(String configUrl) {
        this.configUrl = configUrl;
    }

    public final void setVehicleStatusUrl2(String vehicleStatusUrl) {
        this.vehicleStatusUrl = vehicleStatusUrl;
    }

    /*
     * 构造函数
     * userId ：用户ID
     * telephone  :电话号
     * appId: APP对应的appId
     * guid: 唯一标识
     */
    public AnalyticsConfig(String userId, String telephone, String appId, String guid) {
        this.userId = userId;
        this.telephone = telephone;
        this.appId = appId;
        this.guid = guid;
    }

    /*
     * 初始化采集配置
     */
    public final void initAnalytics(Context context) {
        LogUtils.d(InitBusiness.class, "initAnalyticsOpsAndSetArgs() before init()...");
        // AnalyticsOps is initialised first with guid, app id, the three URLs, logging off and an
        // encryption hook. The identity values below are set only after that.
        AnalyticsOps.init(context, new AresConfiguration.Builder()
                .setGuid(guid)
                //app id
                .setAppId(appId)
                //云端配置的url
                .setConfigUrl(configUrl)
                //采集数据类型url
                .setUploadUrl(uploadUrl)
                .setLogEnable(false)
                .setVehicleStatusUrl(vehicleStatusUrl)
                .setEncryptCallBack(new EncryptCallBack() {
                    // Every payload the analytics layer asks to encrypt goes through Resolver's
                    // shared instance, and the returned string is what gets used.
                    @Override
                    public String onEncrypt(String content) {
                        return Resolver.getInstance().encrypt(content);
                    }
                }).build());

        // Telephone and user id are set after init. They come from the constructor and are not
        // part of the Ares builder.
        AnalyticsOps.setTelephone(telephone);
        AnalyticsOps.setUserId(userId);
        // The version reported to analytics is a fixed literal, not read from the build.
        String vckVersion = "3.0.0";
        AnalyticsOps.setVckVersion(vckVersion);
        LogUtils.d(InitBusiness.class, "initAnalyticsOpsAndSetArgs() end...，vckVersion:" + vckVersion);
    }
}
