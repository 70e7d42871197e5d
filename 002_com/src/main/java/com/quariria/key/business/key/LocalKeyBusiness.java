/*
 * Singleton entry point for querying the local key by VIN. It rejects an empty VIN and hands the
 * lookup to a new LocalKeyManager.
 */
package com.quariria.key.business.key;

import androidx.annotation.NonNull;

import com.quariria.key.business.bean.QuaririaSecureKey;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.util.TextUtils;

public class LocalKeyBusiness {
    private static LocalKeyBusiness keyBusiness;

    private LocalKeyBusiness() {
    }

    /**
     * Lazily creates the single instance, taking the class lock only while the field is still
     * null.
     */
    public static LocalKeyBusiness getInstance() {
        if (null == keyBusiness) {
            synchronized (LocalKeyBusiness.class) {
                if (null == keyBusiness) {
                    keyBusiness = new LocalKeyBusiness();
                }
            }
        }
        return keyBusiness;
    }

    /**
     * 查询本地钥匙信息
     *
     * @param vin 车辆id
     * @return 钥匙信息
     */
    public QuaririaSecureKey queryLocalKey(@NonNull String vin) {
        LogUtils.i("LocalKeyBusiness", "enter queryLocalKey, vin: " + vin);
        if (!TextUtils.isNotEmpty(vin)) {
            return null;
        }
        return new LocalKeyManager().queryLocalKey(vin);
    }
}
