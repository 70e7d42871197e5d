/*
 * Checks whether a vehicle's secure key is enabled and asks the server to verify activation,
 * reporting outcomes through ActivateResultListener. queryActivateState runs a precheck on the VIN
 * and login, then asks the server, and caches the returned status per VIN in SPHelper. When the
 * network is down, the request fails or the reply cannot be parsed, it reports the cached state
 * instead. requestVerify sends the auth code together with the device id, public key and app id
 * from KeyManager, decrypts the reply and stores the formal key. The listener's methods have empty
 * bodies, so callers override only the notifications they need.
 */
package com.quariria.key.business.activate;

import com.google.gson.Gson;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.ActVerifyRequest;
import com.quariria.key.components.implementation.http.request.StateCheckRequest;
import com.quariria.key.components.implementation.http.response.ActVerifyResponse;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.http.response.bean.StatusBean;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.compat.stone.business.core.check.PrecheckBuilder;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.security.CryptoHelper;
import com.quariria.key.security.KeyManager;
import com.quariria.key.tools.NetTool;
import com.quariria.key.tools.SPHelper;
import com.quariria.key.tools.StringUtils;
import com.quariria.key.util.DLog;
import com.quariria.key.util.TextUtils;
import com.quariria.key.util.encoders.Hex;

/**
 * 激活相关组件
 */
public final class ActivateComponent {

    /**
     * 激活相关结果通知
     */
    public static class ActivateResultListener {
        /**
         * 激活状态查询结果通知
         *
         * @param success
         *            参数检查是否通过
         * @param isEnabled
         *            安全钥匙是否开启
         * @param e
         *            异常信息
         */
        public void notifyResult(boolean success, boolean isEnabled, QuaririaException e) {
        }

        /**
         * 激活结果通知
         *
         * @param success
         *            激活是否成功
         * @param quaririaKey
         *            激活成功时为返回的激活结果，激活失败为“”
         */
        public void onActivated(boolean success, String quaririaKey) {
        }

        /**
         * 认证结果通知
         *
         * @param success
         *            是否获得签名
         * @param message
         *            认证签名，失败为“”
         * @param exception
         *            认证失败的异常原因
         */
        public void onAuthResult(boolean success, String message, QuaririaException exception) {
        }

        /**
         * 绑定校验结果通知
         *
         */
        public void onVerityResult(boolean success, String data) {
        }

        /**
         * Used by requestVerify. On success the exception argument is null; on failure it carries
         * code 3003 or 1026.
         */
        public void onVerifyResult(boolean b, QuaririaException quaririaException) {
        }
    }

    /**
     * 查询车机当前的激活状态
     * 
     */
    final void queryActivateState(final String vin, final ActivateResultListener listener) {
        // 前置参数检查
        QuaririaException exception =
                new PrecheckBuilder().
                        withVin(vin).
                        withLogin().
                        check(InitBusiness.getContext());

        // A failed precheck reports success=false and isEnabled=false, and no network call or
        // cache read is made.
        if (null != exception) {
            // 参数检查未通过
            listener.notifyResult(false, false, exception);
            return;
        }

        // 网络不可用
        if (!NetTool.isNetOK(InitBusiness.getContext())) {
            // With no network the check still counts as passed, and isEnabled comes from the
            // locally cached state for this VIN.
            listener.notifyResult(true, isSecureKeyEnabled(vin), new QuaririaException());
            return;
        }

        // The reply arrives asynchronously, so the listener is notified later from the request
        // callback, not before this method returns.
        RequestCenter.requestActState(new StateCheckRequest(vin), new DisposeDataListener() {
            @Override
            public void onFailure(OkHttpException e) {
                LogUtils.d("ActivateComponent", "查询激活状态失败：" + e.getErrorMessage());
                // On a network failure it reports the cached state, just as when offline, with an
                // exception built from code 0.
                listener.notifyResult(true, isSecureKeyEnabled(vin), new QuaririaException(0));
            }

            @Override
            public void onSuccess(Object responseObj) {
                SimpleResponse response = (SimpleResponse)responseObj;
                String s = response.getClearJson();
                DLog.d("ActivateComponent", "查询激活状态结果为:" + s);
                // Stays 0 only until parsing succeeds; a parse failure returns early, so this
                // default is never cached.
                int status = 0;
                try {
                    Gson gson = new Gson();
                    StatusBean statusBean = gson.fromJson(s, StatusBean.class);
                    // Gson returns null for empty input, so getStatus would then throw; the catch
                    // turns that into the offline fallback.
                    status = statusBean.getStatus();
                } catch (Exception e) {
                    DLog.d("ActivateComponent", "在线查询激活状态失败，走离线查询" + e.getMessage());
                    listener.notifyResult(true, isSecureKeyEnabled(vin), new QuaririaException(0));
                    return;
                }

                // The online status overwrites the cache for this VIN, so later offline queries
                // can read it back through isSecureKeyEnabled.
                SPHelper.getIns(InitBusiness.getContext()).setSecureKeyEnabledState(vin, status);
                // Only status 1 counts as enabled; 0 or any other value, for example 2, reports
                // false.
                listener.notifyResult(true, status == 1 ? true : false, new QuaririaException(0));
            }
        });
    }

    /**
     * Returns true only when the cached string is exactly "1". A missing or empty entry gives
     * false, and so does "0".
     */
    static boolean isSecureKeyEnabled(String vin) {
        String state = SPHelper.getIns(InitBusiness.getContext()).getSecureKeyEnabledState(vin);
        if (TextUtils.isNotEmpty(state)) {
            return SPHelper.getIns(InitBusiness.getContext()).getSecureKeyEnabledState(vin).equals("1");
        }

        return false;
    }

    /**
     * 向服务端请求激活验证，成功后存储正式钥匙
     *
     * @param vin
     *            车辆VIN
     * @param authCode
     *            验证码
     * @param listener
     *            验证结果回调
     */
    final void requestVerify(final String vin, final String authCode,
        final ActivateResultListener listener) {
        // Identity values are read from the KeyManager singleton on each call and sent with the
        // VIN and auth code.
        String deviceID = KeyManager.getInstance().getDeviceId();
        String publicKey = KeyManager.getInstance().getPublicKey();
        String appId = KeyManager.getInstance().getAppId();

        RequestCenter.requestActVerify(
                new ActVerifyRequest(vin, authCode, deviceID, publicKey, appId), new

                        DisposeDataListener() {
                            @Override
                            public void onFailure(OkHttpException e) {
                                LogUtils.d("ActivateComponent", "验证失败：" + e.getErrorMessage());
                                // A transport failure is reported as code 3003 with the HTTP
                                // exception's text as the message.
                                listener.onVerifyResult(false, new QuaririaException(
                                        3003,
                                        e.toString()));
                            }

                            @Override
                            public void onSuccess(Object responseObj) {
                                ActVerifyResponse response = (ActVerifyResponse)responseObj;

                                ActVerifyResponse.DataBean data = response.getData();

                                // A missing data block, an empty ciphertext, an unreadable reply
                                // and a store failure all fail the verification; the first three
                                // use code 3003, a store failure uses 1026.
                                if (data == null) {
                                    LogUtils.d("ActivateComponent", "验证失败：data is null");
                                    listener.onVerifyResult(false, new QuaririaException(3003));
                                    return;
                                }

                                String resDataCiphertext = data.getResData();

                                if (StringUtils.isEmpty(resDataCiphertext)) {
                                    LogUtils.d("ActivateComponent", "验证失败：resDataCiphertext is null");
                                    listener.onVerifyResult(false, new QuaririaException(3003));
                                    return;
                                }

                                boolean stored;
                                try {
                                    // Decrypting, parsing the JSON, reading fields from a null
                                    // parse result, and Hex.decode on invalid hex all throw into
                                    // the catch below, which reports 3003.
                                    String resDataPlaintext = CryptoHelper.getInstance().decrypt(resDataCiphertext);

                                    ActVerifyResponse.DataBean.ResDataBean
                                            resData = new Gson().fromJson(resDataPlaintext, ActVerifyResponse.DataBean.ResDataBean.class);
                                    KeyManager keyManager = KeyManager.getInstance();

                                    resData.getKeyId();
                                    // The key is stored under the VIN taken from the decrypted
                                    // payload, not the VIN passed to requestVerify. The three hex
                                    // fields are decoded to bytes first.
                                    stored = keyManager.storeFormalKey(
                                            resData.getVin(),
                                            Hex.decode(resData.getVckInfo()),
                                            Hex.decode(resData.getEncKey()),
                                            Hex.decode(resData.getDf())).isSuccess();
                                } catch (Exception ex) {
                                    LogUtils.d("ActivateComponent", "验证失败：" + ex.getMessage());
                                    listener.onVerifyResult(false, new QuaririaException(3003));
                                    return;
                                }
                                if (!stored) {
                                    LogUtils.d("ActivateComponent", "存储正式钥匙失败！！！！");
                                    listener.onVerifyResult(false, new QuaririaException(1026));
                                    return;
                                }
                                // Success is reported only after storeFormalKey returns a
                                // successful result.
                                listener.onVerifyResult(true, null);
                            }
                        });
    }

}
