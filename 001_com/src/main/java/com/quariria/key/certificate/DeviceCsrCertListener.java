/*
 * Handles the server reply to a type 6 device CSR. The JSON text is parsed into certificate items,
 * the key slot number of each type 6 item with a valid number is saved in preferences, and all
 * items go to CertInstaller, which reports to the callback. HTTP failures pass on the OkHttp error
 * code, while empty text or any parse or handling exception becomes error 3003.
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

final class DeviceCsrCertListener implements DisposeDataListener {
    private QuaririaCallback callback;
    private String vehicleId;

    DeviceCsrCertListener(QuaririaCallback callback, String vehicleId) {
        this.callback = callback;
        this.vehicleId = vehicleId;
    }

    @Override
    public void onFailure(OkHttpException e) {
        QuaririaException quaririaException = new QuaririaException(e.getErrorCode(), e.toString());
        callback.onError(quaririaException);
    }

    @Override
    public void onSuccess(Object response) {
        SimpleResponse simpleResponse = (SimpleResponse) response;
        String resultJson = simpleResponse.getClearJson();
        LogUtils.v("PKICertDownloader", "根据DeviceCSR下载车端和手机端证书结果：" +
                resultJson);
        if (TextUtils.isEmpty(resultJson)) {
            callback.onError(new QuaririaException(3003));
            return;
        }

        try {
            DeviceCsrCertListTypeToken deviceCsrCertListTypeToken = new DeviceCsrCertListTypeToken();
            Type type = deviceCsrCertListTypeToken.getType();
            Gson gson = new GsonBuilder().create();
            List<CertItemBean> certItems = gson.fromJson(resultJson, type);
            if (certItems != null) {
                for (CertItemBean certItem : certItems) {
                    // 证书类型 6 且卡槽号有效时保存卡槽号
                    if (certItem.getCertType() == 6 && certItem.isValidNo()) {
                        // The slot number is saved under the vehicle id joined directly to the
                        // user id; for example, vehicle VIN1 and user 42 give the key VIN142, and
                        // slot 3 is stored as the text 3. Several matching items write the same
                        // key, so the last one wins. The value is written before installing, so it
                        // stays even if installation fails.
                        LogUtils.d("PKICertDownloader", "64 operation: update key slot NO:" + certItem
                                .getKeySlotNO());
                        SPHelper spHelper = SPHelper.getIns(InitBusiness.getAppContext());
                        spHelper.setKeySlotNo(vehicleId +
                                        AccountCache.getInstance().init(InitBusiness.getAppContext()).getUserId(),
                                certItem.getKeySlotNO() + "");
                    }
                }
            }

            // A null parse result is still passed on; iterating it inside install throws, and the
            // catch below turns that into error 3003.
            CertInstaller.install(vehicleId, certItems, callback);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(new QuaririaException(3003));
        }
    }
}
