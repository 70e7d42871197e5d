/*
 * A lazily created singleton that serves as the entry point for local key lookups. queryLocalKey
 * is static and delegates each call to a new LocalKeyQuery, returning null for an empty VIN.
 */
package com.quariria.key.business.localkey;

import androidx.annotation.NonNull;

import com.quariria.key.business.bean.QuaririaSecureKey;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.util.TextUtils;

/** Local key business class. 本地key业务类 */
public class LocalKeyBusiness {
    private LocalKeyBusiness() {}

    private static LocalKeyBusiness instance;

    public static LocalKeyBusiness getInstance() {
        // The instance is created on the first call, and null is re-checked inside the class lock
        // before constructing it.
        if (instance == null) {
            synchronized (LocalKeyBusiness.class) {
                if (instance == null) {
                    instance = new LocalKeyBusiness();
                }
            }
        }
        return instance;
    }

    /**
     * Query local key. 查询本地key
     *
     * @param vin vin码
     * @return key对象
     */
    public static QuaririaSecureKey queryLocalKey(@NonNull String vin) {
        LogUtils.i("LocalKeyBusiness", "enter queryLocalKey");
        // An empty VIN returns null without building a query.
        if (!TextUtils.isNotEmpty(vin)) {
            return null;
        }
        return new LocalKeyQuery().buildLocalKey(vin);
    }
}
