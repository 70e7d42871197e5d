/*
 * Configures and starts the AnalyticsOps event SDK for one user and device. The constructor takes
 * the identity values, and the three URL setters or initDefaultUrlIfNeed supply the endpoints.
 * initSdk must come last, because it copies whatever the fields hold at that moment into an
 * AresConfiguration and hands it to AnalyticsOps. Values the SDK encrypts are routed through the
 * Resolver singleton, and setExtAnalyticsData registers two extra parameters with the SDK.
 */
package com.quariria.key.components.dependence.dharma;

import android.content.Context;

import com.quariria.ares.AnalyticsOps;
import com.quariria.ares.config.AresConfiguration;
import com.quariria.ares.encrypt.EncryptCallBack;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.components.dependence.dharma.constant.DMConstant;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.Resolver;
import com.quariria.key.util.TextUtils;

import java.util.Map;

public class AresInit {

    /** 用户唯一标识 */
    private String userId;

    private String mobile;
    /** 埋点数据所属于的客户端的唯一ID */
    private String appId;

    /** 车机上设备唯一id */
    private String deviceId;

    private String uploadUrl;

    private String configurationUrl;

    private String vehicleStatusUrl;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public void setConfigurationUrl(String configurationUrl) {
        this.configurationUrl = configurationUrl;
    }

    public void setVehicleStatusUrl(String vehicleStatusUrl) {
        this.vehicleStatusUrl = vehicleStatusUrl;
    }

    public AresInit(String userId, String mobile, String appId, String deviceId) {
        this.userId = userId;
        this.mobile = mobile;
        this.appId = appId;
        this.deviceId = deviceId;
    }

    /**
     * Treats the three URLs as one set: they are kept only when all are non-empty. If any one is
     * empty, all three are replaced by the DMConstant defaults, so a URL set earlier is
     * overwritten too. Example: upload and configuration set, vehicle status empty, so all three
     * become defaults.
     */
    public void initDefaultUrlIfNeed(){
        if (TextUtils.isNotEmpty(uploadUrl) && TextUtils.isNotEmpty(configurationUrl) &&
                TextUtils.isNotEmpty(vehicleStatusUrl)) {
            return;
        }
        setUploadUrl(DMConstant.DEFAULT_UPLOAD_URL);
        setVehicleStatusUrl(DMConstant.DEFAULT_VEHICLE_STATUS_UPLOAD_URL);
        setConfigurationUrl(DMConstant.DEFAULT_CONFIGURATION_URL);
    }

    /**
     * 用于注册埋点SDK
     */
    public void initSdk(Context ctx) {
        LogUtils.d(InitBusiness.class, "initAnalyticsOpsAndSetArgs() before init()...");
        // The guid is the device id, and initSdk fills no defaults itself, so a URL still null
        // here reaches the builder as null.
        AresConfiguration ac = new AresConfiguration.Builder()
                .setGuid(deviceId)
                .setAppId(appId)
                .setConfigUrl(configurationUrl)
                .setUploadUrl(uploadUrl)
                .setLogEnable(false)// 控制埋点log输出
                .setVehicleStatusUrl(vehicleStatusUrl)
                .setEncryptCallBack(new EncryptCallBack() {
                    @Override
                    public String onEncrypt(String value) {
                        return Resolver.getInstance().encrypt(value);
                    }
                })
                .build();
        AnalyticsOps.init(ctx, ac);
        AnalyticsOps.setTelephone(mobile);
        AnalyticsOps.setUserId(userId);
        String vckVersion = "3.0.0";
        AnalyticsOps.setVckVersion(vckVersion);
        LogUtils.d(InitBusiness.class, "initAnalyticsOpsAndSetArgs() end...，vckVersion:" + vckVersion);
    }

    /**
     * 设置拓展参数集合引用
     */
    void setExtAnalyticsData() {
        // Builds the map with the SDK's own builder; the version comes from DKTAHelper and the
        // manufacturer is the fixed value from getManufacturer.
        Map<String, String> extParams = new AnalyticsOps.Builder()
                .addParams("ta_version", DKTAHelper.getInstance().getTaVersion())
                .addParams("ta_manufacturer", getManufacturer())
                .getAll();
        AnalyticsOps.addAllSdkExtParam(extParams);
    }

    private static String getManufacturer() {
        return "quariria";
    }

}
