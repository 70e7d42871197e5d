/*
 * Handles the server's reply to the key-cancellation request sent by DigitalKeyManager.cancelKey.
 * Both outcomes are first reported to analytics under event "001002001": state "0" with the error
 * code on HTTP failure, and state "1" for any reply that arrives. On success the reply's resData
 * is decrypted by CryptoHelper and parsed. Only status 1 then removes the stored secure key and
 * the local certificate for the vin, clears the BLE calibration cache and reports true through
 * onUpdated. Every other outcome reports false.
 */
package com.quariria.key.business.digitalkey;

import com.google.gson.Gson;
import com.quariria.ares.AnalyticsValue;
import com.quariria.key.business.KeyManager;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.cache.BleCalibrateCache;
import com.quariria.key.components.dependence.analytics.tracker.AnalyticsReporter;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.KeyCancelResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.crypto.CryptoHelper;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;
import com.quariria.key.exception.QuaririaException;

final class CancelKeyListener implements DisposeDataListener {
    private String vin;
    private CertCheckListener listener;

    CancelKeyListener(String vin, CertCheckListener listener) {
        this.vin = vin;
        this.listener = listener;
    }

    @Override
    public void onFailure(OkHttpException e) {
        int code = e.getErrorCode();
        String message = e.getErrorMessage();
        LogUtils.d("DigitalKeyManager", "注销钥匙失败,错误码:" + code + ",错误消息:" + message);
        AnalyticsReporter.getInstance().report("001002001", new AnalyticsValue()
                .put("vehicle_id", vin)
                .put("state", "0")
                .put("error_code", String.valueOf(code)));
        listener.onUpdated(false, new QuaririaException(e.getErrorCode(), e.getErrorMessage()));
    }

    @Override
    public void onSuccess(Object responseObj) {
        KeyCancelResponse response = (KeyCancelResponse) responseObj;
        KeyCancelResponse.DataBean bean = response.getData();
        // State "1" is recorded before the body is checked, so a reply that later yields 3003 (no
        // data, unparsable data or a status other than 1) still counts as state "1" in analytics.
        AnalyticsReporter.getInstance().report("001002001", new AnalyticsValue()
                .put("vehicle_id", vin)
                .put("state", "1"));
        if (null == bean) {
            listener.onUpdated(false, new QuaririaException(3003));
            return;
        }

        String data = bean.getResData();
        // resData arrives encrypted and only its decrypted form is JSON. Gson returns null for
        // null or empty text, and that case is caught by the null check below.
        String keyCancelData = CryptoHelper.getInstance().decrypt(data);
        Gson gson = new Gson();
        KeyCancelResponse.DataBean.ResDataBean resultData =
                gson.fromJson(keyCancelData, KeyCancelResponse.DataBean.ResDataBean.class);
        if (null == resultData) {
            listener.onUpdated(false, new QuaririaException(3003));
            return;
        }
        // Only status 1 means the server accepted the cancellation. Any other status leaves local
        // keys and certificates untouched.
        if (resultData.getStatus() == 1) {
            if (null != DKTAHelper.getInstance()) {
                // Failures of either deletion are only logged and do not change the outcome, so
                // onUpdated(true) is still sent when one or both deletions fail.
                Result deleteResult = DKTAHelper.getInstance().deleteSecureKey(vin);

                if (null != deleteResult && deleteResult.isSuccess()) {
                    LogUtils.d(KeyManager.class, "delete device certificate success");
                } else {
                    LogUtils.e(KeyManager.class, "delete device certificate failed");
                }

                DKTAHelper.getInstance();
                Result result = DKTAHelper.deleteLocalCert(vin);
                if (null != result && result.isSuccess()) {
                    LogUtils.d(KeyManager.class, "delete vehicle certificate success");
                } else {
                    LogUtils.e(KeyManager.class, "delete vehicle certificate failed");
                }

            }
            // Runs whenever the status is 1, even if DKTAHelper.getInstance() returned null and
            // both deletions were skipped.
            BleCalibrateCache.getInstance().onDelete(InitBusiness.getContext());
            listener.onUpdated(true, new QuaririaException(0));
        } else {
            listener.onUpdated(false, new QuaririaException(3003));
        }
    }
}
