/*
 * Chooses between full and lite authorization for a vehicle and records when the last full one
 * happened. updateFillAuthTime stores the current epoch millis in SPHelper under the key id that
 * DKTAHelper gives for the VIN. getRequestAuthType returns lite only while that stamp is under 7
 * days old and no calibration upload is pending. vehicleAuthType is a separate value that only its
 * setter writes and isLiteAuth reads.
 */
package com.quariria.key.business.lite.auth;

import android.content.Context;

import com.quariria.key.cache.BleCalibrateCache;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.tools.SPHelper;
import com.quariria.key.util.TextUtils;

/** 功能：轻授权及普通授权
 *
 */
public class LiteAuth {

    private int vehicleAuthType;

    /** 设置授权类型
     *
     * @param authType 授权类型 0-普通授权 1-轻授权
     */
    public void setVehicleAuthType(@VehicleAuthType int authType) {
        this.vehicleAuthType = authType;
    }

    /** 记住更新完整授权的时间，以支持后续的轻授权
     */
    public void updateFillAuthTime(Context context, String vin) {
        SPHelper helper = SPHelper.getIns(context);
        String keyId = DKTAHelper.getInstance().getKeyId(vin);
        helper.setValue(keyId, String.valueOf(System.currentTimeMillis()));
    }

    /** 是否处于轻授权有效时间内(距上次完整授权不足7天)
     */
    private boolean atLiteAuthTime(Context context, String vin) {
        SPHelper helper = SPHelper.getIns(context);
        String keyId = DKTAHelper.getInstance().getKeyId(vin);
        String str = helper.getValue(keyId);
        if (TextUtils.isNotEmpty(str)) {
            // The limit is 7*24*3600*1000L = 604,800,000 ms, and the long last factor keeps the
            // product from overflowing int. A stamp 6 days old gives 518,400,000, which is below
            // the limit, so the result is true.
            boolean result = (System.currentTimeMillis() - Long.parseLong(str)) < (7 * 24 * 3600 * 1000L);
            return result;
        }
        return false;
    }

    /**  是否为轻授权
     */
    public boolean isLiteAuth() {
        return vehicleAuthType == VehicleAuthType.LITE_AUTH_TYPE;
    }

    /** 获取授权类型
     *
     * @return 轻授权或普通授权
     */
    @VehicleAuthType
    public int getRequestAuthType(Context context, String vin) {
        if (atLiteAuthTime(context, vin) && !BleCalibrateCache.getInstance().init(context).needUploadCalibrateData()) {
            return VehicleAuthType.LITE_AUTH_TYPE;
        } else {
            return VehicleAuthType.FILL_AUTH_TYPE;
        }
    }

}
