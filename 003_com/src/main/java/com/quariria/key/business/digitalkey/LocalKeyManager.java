/*
 * Lazily created singleton entry point for reading the phone key stored for a vehicle.
 * queryLocalKey is static and works without the instance.
 */
package com.quariria.key.business.digitalkey;

import androidx.annotation.NonNull;

import com.quariria.key.business.bean.QuaririaSecureKey;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.util.TextUtils;

/**
 * 本地数字钥匙管理相关业务
 */
public class LocalKeyManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile LocalKeyManager instance;

    // ==============private==================
    private LocalKeyManager() {
    }

    // ==============singleton->getInstance==============
    public static LocalKeyManager getInstance() {
        if (instance == null) {
            synchronized (LocalKeyManager.class) {
                if (instance == null) {
                    instance = new LocalKeyManager();
                }
            }
        }
        return instance;
    }

    /**
     * <p>功能描述: 获取车辆对应的本地保存的手机钥匙<br/>
     */
    public static QuaririaSecureKey queryLocalKey(@NonNull String vin) {
        LogUtils.i("LocalKeyBusiness", "enter queryLocalKey");
        // An empty vin returns null before any storage lookup; otherwise a new LocalKeyQuery
        // builds the key.
        if (!TextUtils.isNotEmpty(vin)) {
            return null;
        }
        return new LocalKeyQuery().buildSecureKey(vin);
    }
}
