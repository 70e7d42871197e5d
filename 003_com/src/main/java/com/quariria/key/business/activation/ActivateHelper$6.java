package com.quariria.key.business.activation;

import com.google.gson.Gson;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.ActVerifyResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.crypto.CryptoHelper;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.StringUtils;
import com.quariria.key.util.encoders.Hex;

/**
 * Handles the verify response and persists the issued key.
 */
final class ActivateHelper$6 implements DisposeDataListener {

    private ActivateHelper.ResultCallback callback;

    ActivateHelper$6(ActivateHelper.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onFailure(OkHttpException failureEvent) {
        LogUtils.d("ActivateComponent", "验证失败：" + failureEvent.getErrorMessage());
        // Transport failures become 3003, with the event text as the message.
        callback.onVerifyResult(false, new QuaririaException(3003, failureEvent.toString()));
    }

    @Override
    public final void onSuccess(Object reasonObj) {
        ActVerifyResponse actVerifyResponse = (ActVerifyResponse) reasonObj;
        ActVerifyResponse.DataBean data = actVerifyResponse.getData();
        if (data == null) {
            LogUtils.d("ActivateComponent", "验证失败：data is null");
            callback.onVerifyResult(false, new QuaririaException(3003));
            return;
        }
        String resDataCiphertext = data.getResData();
        if (StringUtils.isEmpty(resDataCiphertext)) {
            LogUtils.d("ActivateComponent", "验证失败：resDataCiphertext is null");
            callback.onVerifyResult(false, new QuaririaException(3003));
            return;
        }

        // Decrypt before parsing; the ciphertext itself is not JSON.
        ActVerifyResponse.DataBean.ResDataBean resBean = null;
        try {
            String resData = CryptoHelper.getInstance().decrypt(resDataCiphertext);
            resBean = new Gson().fromJson(resData, ActVerifyResponse.DataBean.ResDataBean.class);
        } catch (Exception e) {
            LogUtils.d("ActivateComponent", "验证失败：" + e.getMessage());
        }
        if (resBean == null) {
            callback.onVerifyResult(false, new QuaririaException(3003));
            return;
        }
        DKTAHelper dkHelper = DKTAHelper.getInstance();
        String vin = resBean.getVin();
        // vckInfo, encKey and df arrive hex-encoded and are decoded to bytes before storing.
        byte[] vck = Hex.decode(resBean.getVckInfo());
        byte[] encKey = Hex.decode(resBean.getEncKey());
        byte[] df = Hex.decode(resBean.getDf());
        resBean.getKeyId();
        // A failed store is reported as 1026 even though the server verified the activation.
        if (!dkHelper.storeKey(vin, vck, encKey, df).isSuccess()) {
            LogUtils.d("ActivateComponent", "存储正式钥匙失败！！！！");
            callback.onVerifyResult(false, new QuaririaException(1026));
            return;
        }

        // Success is reported only after the key has been stored.
        callback.onVerifyResult(true, null);
    }
}
