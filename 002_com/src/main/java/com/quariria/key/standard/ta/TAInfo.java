package com.quariria.key.standard.ta;

/**
 * Mutable holder filled through setters. Every field starts null, and getters return it unchanged,
 * so each one needs its own null check.
 */
public class TAInfo {

    //TA 组件版本
    private String taVersion;
    //TA的UUID
    private String taUUID;
    //TA的设备ID
    private String taDeviceId;

    //TEE实现库UUID
    private String teeUUID;

    //TA SDK版本
    private String taSDKVersion;

    /**
     *  @Note SDK版本
     */
    public String getTaSDKVersion() {
        return taSDKVersion;
    }

    /**
     * @Note SDK版本
     */
    public void setTaSDKVersion(String taSDKVersion) {
        this.taSDKVersion = taSDKVersion;
    }

    /**
     * @Note: TA的版本信息
     */
    public String getTaVersion() {
        return taVersion;
    }

    /**
     * @Note: 设置TA的版本信息
     */
    public void setTaVersion(String taVersion) {
        this.taVersion = taVersion;
    }

    /**
     * @Note: TA的UUID，用于标识特定的TA.
     */
    public String getTaUUID() {
        return taUUID;
    }

    /**
     * @Note: 设置TA的UUID，用于标识特定的TA.
     */
    public void setTaUUID(String taUUID) {
        this.taUUID = taUUID;
    }

    /**
     * @Note: TA的设备ID
     */
    public String getTaDeviceId() {
        return taDeviceId;
    }

    /**
     * @Note: 设置TA的设备ID
     */
    public void setTaDeviceId(String taDeviceId) {
        this.taDeviceId = taDeviceId;
    }

    /**
     * get TEE环境UUID
     **/
    public String getTeeUUID() {
        return teeUUID;
    }

    /**
     * set TEE环境UUID
     **/
    public void setTeeUUID(String teeUUID) {
        this.teeUUID = teeUUID;
    }
}
