/*
 * Handles the server reply to a borrow-key download for one key id: it posts an analytics event
 * for the outcome, parses the clear JSON into a DigitalKeyBean, hex-decodes the key material and
 * stores it through DKTAHelper, then tells the caller's callback whether storing worked. After a
 * stored key it saves an offline usage window for the vehicle's vin. Whether storing succeeds or
 * fails, it then asks VehicleMacCache to make sure the vehicle's MAC address is cached.
 */
package com.quariria.key.business;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quariria.ares.AnalyticsValue;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.analytics.AnalyticsReporter;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.http.response.bean.DigitalKeyBean;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.cache.OfflineUsageCache;
import com.quariria.key.security.DKTAHelper;

import org.bouncycastle.util.encoders.Hex;

final class BorrowKeyListener implements DisposeDataListener {

    private QuaririaCallback callback;
    /**
     * Used only to tag analytics events; the key id actually stored comes from the response body.
     */
    private String keyId;

    BorrowKeyListener(String keyId, QuaririaCallback callback) {
        this.keyId = keyId;
        this.callback = callback;
    }

    @Override
    public void onFailure(OkHttpException e) {
        int errorCode = e.getErrorCode();
        String errorMsg = e.getErrorMessage();
        LogUtils.d(SecureKeyBusiness.class, "downLoadKey() onFailure() errorCode:" + errorCode + ",errorMsg:" + errorMsg);
        // Failure posts the same event id as success, with state "0" and the error code, so both
        // outcomes of one download share one event.
        AnalyticsReporter.getInstance().postEvent(
                "001005001",
                new AnalyticsValue()
                        .put("key_id", keyId)
                        .put("state", "0")
                        .put("error_code", String.valueOf(errorCode))
        );

        //所有的错误都抛出去，不做二次校验。
        callback.onError(new QuaririaException(errorCode, errorMsg));
    }

    @Override
    public void onSuccess(Object obj) {
        SimpleResponse response = (SimpleResponse) obj;

        AnalyticsReporter.getInstance().postEvent(
                "001005001",
                new AnalyticsValue()
                        .put("key_id", keyId)
                        .put("state", "1")
        );

        String json;
        // The assignment reads the clear JSON once; a null or empty body ends here with 3003, so
        // no key is stored and no MAC lookup starts.
        if (TextUtils.isEmpty(json = response.getClearJson())) {
            callback.onError(new QuaririaException(3003));
            return;
        }

        DigitalKeyBean digitalKeyBean = new Gson().fromJson(json, DigitalKeyBean.class);
        LogUtils.d(SecureKeyBusiness.class, "borrow key id===" + digitalKeyBean.getKeyId());
        // Logs only whether vck info is present, masking its content as "***".
        LogUtils.d(SecureKeyBusiness.class, "borrow key vck info===" + (TextUtils.isEmpty(digitalKeyBean.getVckInfo()) ? "empty" : "***"));

        String vin = digitalKeyBean.getVin();
        LogUtils.d(SecureKeyBusiness.class, "borrow key vin===" + vin);
        DKTAHelper keyManager = DKTAHelper.getInstance();
        // Hex.decode turns each hex string into raw bytes, e.g. "0a1b" becomes the two bytes 0x0A
        // and 0x1B, before DKTAHelper stores them with the vin and key id.
        if (keyManager.storeDigitalKey(
                vin,
                Hex.decode(digitalKeyBean.getVckInfo()),
                Hex.decode(digitalKeyBean.getEncKey()),
                Hex.decode(digitalKeyBean.getDf()),
                digitalKeyBean.getKeyId()
        ).isSuccess()) {
            LogUtils.d(SecureKeyBusiness.class, "保存借车人钥匙成功");
            callback.onSuccess();
            // The offline usage time is saved for this vin only after the caller has already been
            // told of success.
            OfflineUsageCache.get(vin).setUsableTime(SDKConfigManager.getOfflineUsageTime()).onSave();
        } else {
            callback.onError(new QuaririaException(9999));
        }

        //下载钥匙之后，查询车辆的mac地址信息
        VehicleMacCache.ensureMacCached(vin, new MacAddressCallback());
    }
}
