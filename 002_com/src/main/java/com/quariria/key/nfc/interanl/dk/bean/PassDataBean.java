/*
 * Holds the pass data the server returns for a vehicle and user; Gson fills it in RequestPassData,
 * which rejects it when passStr is empty. There are no setters.
 */
package com.quariria.key.nfc.interanl.dk.bean;

import androidx.annotation.Keep;

import java.util.ArrayList;

/**
 * 获取门禁所需数据
 */
@Keep
public class PassDataBean{

    /**
     * vin
     */
    private String vin;
    /**
     * userId
     */
    private String userId;
    /**
     * 钥匙ID
     */
    private String keyId;

    /**
     * 历史钥匙ID列表
     */
    private ArrayList<DeviceKeyBean> previousKeyList = new ArrayList<DeviceKeyBean>();

    private String passStr;

    public String getVin() {
        return vin;
    }

    public String getUserId() {
        return userId;
    }

    public String getKeyId() {
        return keyId;
    }

    public String getPassStr() {
        return passStr;
    }

    /**
     * Maps previousKeyList to its key IDs in the same order. A null list gives an empty result,
     * and an entry whose keyId is null adds a null.
     */
    public ArrayList<String> getPreviousKeyIdList() {
        ArrayList<String> result = new ArrayList<>();
        if (null == previousKeyList) {
            return result;
        }
        for (DeviceKeyBean item : previousKeyList) {
            result.add(item.keyId);
        }
        return result;
    }
}
