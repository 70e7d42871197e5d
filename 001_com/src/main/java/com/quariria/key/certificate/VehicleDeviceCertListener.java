/*
 * Handles the reply to the combined vehicle and device certificate request sent with two CSRs. The
 * JSON is parsed into certificate items, the key slot number of each type 6 item with a valid
 * number is saved, and all items are installed through CertInstaller, which reports to the
 * callback. Failures are logged: HTTP errors keep their OkHttp code, while empty text or any
 * exception becomes error 3003 without a message.
 */
package com.quariria.key.certificate;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.cache.AccountCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.bean.CertItemBean;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.SPHelper;

import java.lang.reflect.Type;
import java.util.List;

final class VehicleDeviceCertListener implements DisposeDataListener {
    private QuaririaCallback callback;
    private String vehicleId;

    VehicleDeviceCertListener(QuaririaCallback callback, String vehicleId) {
        this.callback = callback;
        this.vehicleId = vehicleId;
    }

    @Override
    public void onFailure(OkHttpException e) {
        LogUtils.e("PKICertDownloader", "签发车端和手机端证书错误：" + e.toString());
        QuaririaException quaririaException = new QuaririaException(e.getErrorCode(), e.toString());
        callback.onError(quaririaException);
    }

    @Override
    public void onSuccess(Object response) {
        SimpleResponse simpleResponse = (SimpleResponse) response;
        String resultJson = simpleResponse.getClearJson();
        LogUtils.v("PKICertDownloader", "签发车端和手机端证书结果：" + resultJson);
        if (TextUtils.isEmpty(resultJson)) {
            callback.onError(new QuaririaException(3003));
            return;
        }

        try {
            VehicleDeviceCertListTypeToken vehicleDeviceCertListTypeToken = new
                    VehicleDeviceCertListTypeToken();
            Type type = vehicleDeviceCertListTypeToken.getType();
            Gson gson = new GsonBuilder().create();
            List<CertItemBean> certItems = gson.fromJson(resultJson, type);
            if (certItems != null) {
                for (CertItemBean certItem : certItems) {
                    // 证书类型 6 且卡槽号有效时保存卡槽号
                    if (certItem.getCertType() == 6 && certItem.isValidNo()) {
                        // Each matching item overwrites the same key, the vehicle id followed by
                        // the user id, so with several type 6 items the last valid slot number
                        // wins. The value is saved before installing and remains if installation
                        // fails.
                        LogUtils.d("PKICertDownloader", "62 operation, update key slot NO:" + certItem.getKeySlotNO());
                        SPHelper spHelper = SPHelper.getIns(InitBusiness.getAppContext());
                        spHelper.setKeySlotNo(vehicleId +
                                        AccountCache.getInstance().init(InitBusiness.getAppContext()).getUserId(),
                                certItem.getKeySlotNO() + "");
                    }
                }
            }

            // A null list reaches install and throws there, which the catch reports as 3003; an
            // empty list succeeds.
            CertInstaller.install(vehicleId, certItems, callback);
        } catch (Exception e) {
            LogUtils.e("PKICertDownloader", "签发车端和手机端证书错误：" + e.toString());
            e.printStackTrace();
            callback.onError(new QuaririaException(3003));
        }
    }
}
