/*
 * Holds user identity and endpoint URLs for the AnalyticsOps library and applies them in one
 * initAnalytics call. StrategyManager fills the three URLs from a strategy through the setters and
 * then calls initAnalytics; a URL not set by then is passed as null.
 */
package com.quariria.key.components.dependence.telemetry;

import android.content.Context;

import com.quariria.ares.AnalyticsOps;
import com.quariria.ares.config.AresConfiguration;
import com.quariria.ares.encrypt.EncryptCallBack;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.security.Resolver;

public final class AnalyticsConfig {
    private String configUrl;
    private String guid;
    private String telephone;
    private String uploadUrl;
    private String userId;
    private String vehicleStatusUrl;
    private String appId;

    public final void setUploadUrl2(String url) {
        this.uploadUrl = url;
    }

    public final void setConfigUrl2(String url) {
        this.configUrl = url;
    }

    public final void setVehicleStatusUrl2(String url) {
        this.vehicleStatusUrl = url;
    }

    /**
     * guid and appId go into the built configuration, while telephone and userId are set on
     * AnalyticsOps after init.
     */
    public AnalyticsConfig(String userId, String telephone, String appId, String guid) {
        this.userId = userId;
        this.telephone = telephone;
        this.appId = appId;
        this.guid = guid;
    }

    public final void initAnalytics(Context context) {
        // The log is tagged with InitBusiness.class rather than this class.
        LogUtils.d(InitBusiness.class, "initAnalyticsOpsAndSetArgs() before init()...");
        // Library logging is disabled, and every payload is encrypted through Resolver before
        // upload.
        AnalyticsOps.init(context, new AresConfiguration.Builder().setGuid(this.guid).setAppId(this.appId).setConfigUrl(this.configUrl).setUploadUrl(this.uploadUrl).setLogEnable(false).setVehicleStatusUrl(this.vehicleStatusUrl).setEncryptCallBack(new EncryptCallBack() {
            @Override
            public final String onEncrypt(String str) {
                return Resolver.getInstance().encrypt(str);
            }
        }).build());
        AnalyticsOps.setTelephone(this.telephone);
        AnalyticsOps.setUserId(this.userId);
        // The logged vckVersion and the value passed to setVckVersion are separate literals, kept
        // equal by hand.
        String vckVersion = "3.0.0";
        AnalyticsOps.setVckVersion("3.0.0");
        LogUtils.d(InitBusiness.class, "initAnalyticsOpsAndSetArgs() end...，vckVersion:" + vckVersion);
    }

}
