package com.quariria.key.business.activate;

import com.google.gson.Gson;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.ActVerifyResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.secure.KeyIdProvider;
import com.quariria.key.secure.ResDataCipher;
import com.quariria.key.tools.StringUtils;
import com.quariria.key.util.encoders.Hex;

/**
 * Each failure path calls onVerified with false exactly once, and success calls it with true and a
 * null exception.
 */
final class ActivateComponent$6 implements DisposeDataListener {
    private ActivateComponent.ActivateCallback callback;

    ActivateComponent$6(ActivateComponent.ActivateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(OkHttpException exception) {
        LogUtils.d("ActivateComponent", "验证失败：" + exception.getErrorMessage());
        // A transport failure is reported as code 3003, with the exception text kept as the
        // message.
        callback.onVerified(false, new QuaririaException(3003, exception.toString()));
    }

    @Override
    public void onSuccess(Object responseObj) {
        ActVerifyResponse.DataBean dataBean = ((ActVerifyResponse) responseObj).getData();

        // A missing data object and an empty resData are both reported as code 3003.
        if (null == dataBean) {
            LogUtils.d("ActivateComponent", "验证失败：data is null");
            callback.onVerified(false, new QuaririaException(3003));
            return;
        }

        String resData = dataBean.getResData();

        if (StringUtils.isEmpty(resData)) {
            LogUtils.d("ActivateComponent", "验证失败：resDataCiphertext is null");
            callback.onVerified(false, new QuaririaException(3003));
            return;
        }

        ResDataCipher resDataCipher = ResDataCipher.getInstance();
        // resData is encrypted and must be decrypted with ResDataCipher before it is parsed as
        // JSON.
        ActVerifyResponse.DataBean.ResDataBean resDataBean;
        String vin;
        byte[] vckInfo;
        byte[] encKey;
        byte[] df;
        try {
            String resDataPlaintext = resDataCipher.decrypt(resData);
            resDataBean = new Gson().fromJson(resDataPlaintext, ActVerifyResponse.DataBean.ResDataBean.class);
            vin = resDataBean.getVin();
            // The VCK info, encryption key and df arrive hex encoded and are decoded to raw bytes
            // before storage.
            vckInfo = Hex.decode(resDataBean.getVckInfo());
            encKey = Hex.decode(resDataBean.getEncKey());
            df = Hex.decode(resDataBean.getDf());
        } catch (Exception ex) {
            LogUtils.d("ActivateComponent", "验证失败：" + ex.getMessage());
            callback.onVerified(false, new QuaririaException(3003));
            return;
        }
        //存储正式钥匙
        KeyIdProvider keyIdProvider = KeyIdProvider.getInstance();
        resDataBean.getKeyId();
        // Success is reported only once the formal key has been stored; a failed save gives code
        // 1026.
        boolean isSaveSuccess = keyIdProvider.saveFormalKey(vin, vckInfo, encKey, df).isSuccess();

        if (!isSaveSuccess) {
            LogUtils.d("ActivateComponent", "存储正式钥匙失败！！！！");
            callback.onVerified(false, new QuaririaException(1026));
            return;
        }

        callback.onVerified(true, null);
    }
}
