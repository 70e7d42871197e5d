/*
 * Pairs a device ID with a key ID for PassDataBean's key history.
 */
package com.quariria.key.nfc.interanl.dk.bean;

import androidx.annotation.Keep;

@Keep
public class DeviceKeyBean {
    /**
     * 设备ID
     */
    public String deviceId;

    /**
     * 钥匙ID
     */
    public String keyId;
}
