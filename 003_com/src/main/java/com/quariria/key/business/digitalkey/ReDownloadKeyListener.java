/*
 * Handles the server's reply to the key-reload request sent by DigitalKeyManager.reloadKey for
 * vehicles whose policy is not 2. A failed request passes the HTTP code and message to onFinished.
 * A successful reply is parsed into a DigitalKeyBean, its hex fields are decoded and stored
 * through DKTAHelper.saveKey, and for non-owner keys the offline usage counter is refilled. Each
 * outcome is reported through CertCheckListener.onFinished.
 */
package com.quariria.key.business.digitalkey;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quariria.key.business.vehicle.OfflineUsageCounter;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.http.response.bean.DigitalKeyBean;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.util.encoders.Hex;

final class ReDownloadKeyListener implements DisposeDataListener {

    private AesKeyManager manager;
    private CertCheckListener callback;
    private String vin;

    ReDownloadKeyListener(AesKeyManager manager, CertCheckListener callback, String vin) {
        this.manager = manager;
        this.callback = callback;
        this.vin = vin;
    }

    @Override
    public void onFailure(OkHttpException e) {

        int errorCode = e.getErrorCode();
        String msg = e.getErrorMessage();
        LogUtils.d("AESKeyManager", "reDownloadKey onFailure()" + e.toString());
        callback.onFinished(false, new QuaririaException(errorCode, msg));
    }

    @Override
    public void onSuccess(Object responseObj) {
        SimpleResponse simpleResponse = (SimpleResponse) responseObj;
        String json = simpleResponse.getClearJson();
        //检查返回的数据
        if (TextUtils.isEmpty(json)) {
            LogUtils.d("AESKeyManager", "failed to re-download the key ：data is null");
            callback.onFinished(false, new QuaririaException(3003));
            return;
        }
        DigitalKeyBean bean = null;
        try {
            Gson gson = new Gson();
            // Only parsing sits inside this try, so only a parse exception is turned into 3003
            // here.
            bean = gson.fromJson(json, DigitalKeyBean.class);
        } catch (Exception e) {
            LogUtils.e("AESKeyManager", "parse DigitalKeyBean catch exception " + e.getMessage());
            callback.onFinished(false, new QuaririaException(3003));
            return;
        }

        DKTAHelper tee = DKTAHelper.getInstance();
        bean.getKeyId();
        Result result = tee.saveKey(vin, Hex.decode(bean.getVckInfo()),
                Hex.decode(bean.getEncKey()), Hex.decode(bean.getDf()));

        if (result.isSuccess()) {

            // The style is read after saveKey, so it reflects the newly stored key. Every style
            // except 1 gets the counter set to SDKConfigManager.getOfflineUsageTime(), which is
            // the count checkKeyValidity reads for styles 2 and 4.
            if (DKTAHelper.getInstance().getKeyStyle2(vin) != 1) {
                OfflineUsageCounter.create(vin)
                        .setCount(SDKConfigManager.getOfflineUsageTime()) //  set the offline counter
                        .save();
            }
            // Success passes a null exception, whereas ActivateKeyListener passes code 0.
            callback.onFinished(true, null);
        } else {
            LogUtils.d("AESKeyManager", "fail to save key");
            callback.onFinished(false, new QuaririaException(9999));
        }

    }
}
