/*
 * Handles the server's reply to the key-activation request sent by DigitalKeyManager.activateKey.
 * A failed request is passed on with the HTTP layer's error code and message. A successful reply
 * has its clear JSON parsed into a DigitalKeyBean. Its three hex fields are decoded and stored
 * through DKTAHelper.saveKey under the vin given at construction. Each branch below ends with a
 * single CertCheckListener.onResult call, and success carries code 0.
 */
package com.quariria.key.business.digitalkey;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.http.response.bean.DigitalKeyBean;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.crypto.result.Result;
import com.quariria.key.util.encoders.Hex;

final class ActivateKeyListener implements DisposeDataListener {

    /**
     * Receives the single onResult call. vin picks the key slot that saveKey writes to, so it must
     * match the vin the activation request was sent for.
     */
    private CertCheckListener listener;
    private String vin;

    ActivateKeyListener(CertCheckListener listener, String vin) {
        this.listener = listener;
        this.vin = vin;
    }

    @Override
    public void onFailure(OkHttpException e) {
        // The error code and message come from the HTTP layer unchanged, so callers see the
        // transport or server code rather than one defined here.
        String message = e.getErrorMessage();
        int errorCode = e.getErrorCode();
        LogUtils.d("DigitalKeyManager", "下载临时钥匙失败,错误码:" + errorCode + ",错误消息:" + message);
        listener.onResult(false, new QuaririaException(errorCode, message));
    }

    @Override
    public void onSuccess(Object responseObj) {
        SimpleResponse response = (SimpleResponse) responseObj;
        String clearJson = response.getClearJson();
        // TextUtils.isEmpty treats null and "" alike. Either one is reported as 3003 before
        // anything is written to the key store.
        if (TextUtils.isEmpty(clearJson)) {
            LogUtils.d("DigitalKeyManager", "下载临时钥匙失败：data is null");
            listener.onResult(false, new QuaririaException(3003));
            return;
        }
        Result saveSecureKeyResult = null;
        // Any exception in this block is folded into the same 3003 result. That includes malformed
        // JSON, a null bean (Gson returns null for blank input, so the next call throws), a bad
        // hex string, or saveKey throwing.
        try {
            Gson gson = new Gson();
            DigitalKeyBean bean = gson.fromJson(clearJson, DigitalKeyBean.class);

            bean.getKeyId();
            saveSecureKeyResult =
                    DKTAHelper.getInstance().saveKey(vin, Hex.decode(bean.getVckInfo()),
                            Hex.decode(bean.getEncKey()), Hex.decode(bean.getDf()));
        } catch (Exception e) {
            LogUtils.e("DigitalKeyManager", "下载临时钥匙失败 " + e.toString());
            listener.onResult(false, new QuaririaException(3003));
            return;
        }
        // A null result and an unsuccessful one both become 9999. The result's toString is
        // appended to the log and to the message; when the result is null the suffix is empty.
        if (saveSecureKeyResult != null && saveSecureKeyResult.isSuccess()) {
            LogUtils.d("DigitalKeyManager", "保存临时钥匙成功");
            listener.onResult(true, new QuaririaException(0));
        } else {
            String result = saveSecureKeyResult == null ? "" : saveSecureKeyResult.toString();
            LogUtils.d("DigitalKeyManager", "保存临时钥匙失败 " + result);
            listener.onResult(false, new QuaririaException(9999, "下载钥匙失败 " + result));
        }

    }
}
