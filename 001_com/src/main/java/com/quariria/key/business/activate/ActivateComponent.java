/*
 * Checks whether a key is activated and enabled, verifies activation with the server, and turns
 * network and Bluetooth results into calls on ActivateCallback. checkActivateState runs a security
 * pre-check and then either reads a stored enabled flag (no network) or queries the server through
 * StateCheckListener. On success, StateCheckListener writes the server status to SPHelper, and
 * isSecureKeyEnabled reads it back on the offline and failure paths. verifyActivation sends client
 * credentials to the server; VerifyResponseListener decrypts the reply and saves the formal key
 * before reporting. The Bluetooth listeners report bind-verify and bind-activate outcomes from
 * write failures and notify replies.
 */
package com.quariria.key.business.activate;

import com.google.gson.Gson;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleBindActivateResponse;
import com.quariria.key.ble.bean.recv.BleBindVerifyResponse;
import com.quariria.key.ble.listener.BleResponseListener;
import com.quariria.key.business.AppContextHolder;
import com.quariria.key.compat.stone.business.check.init.SecurityInitChecker;
import com.quariria.key.components.dependence.ble.failure.BleFailure;
import com.quariria.key.components.dependence.ble.write.callback.BleWriteCallback;
import com.quariria.key.components.dependence.ble.write.error.BleWriteError;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.ActVerifyRequest;
import com.quariria.key.components.implementation.http.request.StateCheckRequest;
import com.quariria.key.components.implementation.http.response.ActAuthResponse;
import com.quariria.key.components.implementation.http.response.ActVerifyResponse;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.http.response.bean.StatusBean;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.secure.KeyIdProvider;
import com.quariria.key.secure.ResDataCipher;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.NetTool;
import com.quariria.key.tools.SPHelper;
import com.quariria.key.tools.StringUtils;
import com.quariria.key.util.DLog;
import com.quariria.key.util.TextUtils;
import com.quariria.key.util.encoders.Hex;

public final class ActivateComponent {
    /**
     * Steps run in a fixed order: pre-check, then network check, then the asynchronous request.
     * The result is always delivered through callback.onStateChecked and is never returned.
     * isChecked is false only when the pre-check fails.
     */
    final void checkActivateState(String keyId, final ActivateCallback callback) {
        //前置检查
        QuaririaException quaririaException = new SecurityInitChecker()
                .withKeyId(keyId)
                .prepare()
                .validate(AppContextHolder.getContext());
        // A non-null exception means the pre-check failed. The caller gets isChecked false and
        // isKeyEnabled false, and no request is sent.
        if (null != quaririaException) {
            callback.onStateChecked(false, false, quaririaException);
            return;
        }

        boolean isAvailableNetOK = NetTool.isNetOK(AppContextHolder.getContext());
        if(!isAvailableNetOK){//网络不可用，走离线支持
            // The exception passed here is built with no code. The server-failure paths in
            // StateCheckListener pass code 0 instead, so a non-null exception does not by itself
            // mean an error.
            callback.onStateChecked(true, isSecureKeyEnabled(keyId), new QuaririaException());
            return;
        }

        // The online result is delivered later by StateCheckListener, which also stores the state
        // for later offline use.
        RequestCenter.requestActState(new StateCheckRequest(keyId), new StateCheckListener(this, callback, keyId));

    }

    //离线校验是否可以启动开启门禁
    static boolean isSecureKeyEnabled(String keyId) {
        // Returns true only when the stored string for keyId is non-empty and equals "1". For
        // example, a stored "0", any other text, or no entry all give false.
        if (TextUtils.isNotEmpty(SPHelper.getIns(AppContextHolder.getContext()).getSecureKeyEnabledState(keyId))) {
            if (SPHelper.getIns(AppContextHolder.getContext()).getSecureKeyEnabledState(keyId).equals("1")){//可以开启门禁
                return true;
            }else {//不可以开启门禁
                return false;
            }
        }else {//没有保存的状态，按不可以启动走
            return false;
        }
    }

    /**
     * Returns as soon as the request is queued. The outcome arrives later through
     * VerifyResponseListener as onVerified. Client id, client key and version are read from
     * KeyIdProvider at the moment of the call.
     */
    final void verifyActivation(String keyId, String cryptText, final ActivateCallback callback) {
        String clientId = KeyIdProvider.getInstance().getClientId();
        String clientKey = KeyIdProvider.getInstance().getClientKey();
        String version = KeyIdProvider.getInstance().getVersion();

        RequestCenter.requestActVerify(new ActVerifyRequest(keyId, cryptText, clientId, clientKey, version), new VerifyResponseListener(callback));
    }

    /**
     * Every method has an empty body, so a caller overrides only the events it handles. Each
     * listener below calls just one of these methods.
     */
    public static class ActivateCallback {
        /**
         * 1.是否检查通过
         * 2.是否开启车端门禁通过
         * 3.详细信息
         */
        public void onStateChecked(boolean isChecked, boolean isKeyEnabled, QuaririaException quaririaException) {

        }
        /**
         * Reached from BindVerifyWriteListener on a write failure and from
         * BindVerifyNotifyListener. On any failure, resultData is the empty string rather than
         * null.
         */
        public void onBindVerified(boolean isOK, String resultData) {
        }
        public void onVerified(boolean isOK, QuaririaException quaririaException) {
        }
        public void onAuthenticated(boolean isOK, String signature, QuaririaException exception) {
        }
        /**
         * Reached from BindActivateWriteListener on a write failure and from
         * BindActivateNotifyListener. On any failure, activeBindResult is the empty string.
         */
        public void onBindActivated(boolean isOK, String activeBindResult) {
        }
    }

    static final class BindActivateNotifyListener implements BleResponseListener {
        private ActivateComponent.ActivateCallback callback;

        BindActivateNotifyListener(ActivateComponent.ActivateCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFail(BleFailure bleFailure) {
            LogUtils.d("ActivateComponent", "writeBindActivateData notify fail:" + bleFailure.toString());
            callback.onBindActivated(false, "");
        }

        @Override
        public void onReceive(Object receiveObj, BleWholeProtocol originData) {
            // The cast assumes the listener is registered only for bind-activate replies. Any
            // other object would throw ClassCastException here.
            BleBindActivateResponse response = (BleBindActivateResponse) receiveObj;

            LogUtils.d("ActivateComponent", "writeBindActivateData notify suc:" + ByteTools.hexBytes2String(response.getData()));

            // Success needs both a non-empty activeBindResult and a result of 0. For example,
            // result 0 with an empty activeBindResult is still reported as a failure.
            if (StringUtils.isEmpty(response.getActiveBindResult()) || 0 != response.getResult()) {
                callback.onBindActivated(false, "");
                return;
            }

            callback.onBindActivated(true, response.getActiveBindResult());
        }
    }

    /**
     * Only a write failure reaches the callback; a successful write only logs and waits for the notify
     * in BindActivateNotifyListener.
     */
    static final class BindActivateWriteListener extends BleWriteCallback {
        private ActivateComponent.ActivateCallback callback;

        BindActivateWriteListener(ActivateComponent.ActivateCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onWriteFailure(BleWriteError bleWriteError) {
            LogUtils.d("ActivateComponent", "writeBindActivateData fail:" + bleWriteError.toString());
            callback.onBindActivated(false, "");
        }

        @Override
        public void onWriteSuccess(int current, int total, byte[] written) {
            LogUtils.d("ActivateComponent", "writeBindActivateData suc:");
        }
    }

    /**
     * Works like BindActivateWriteListener for the verify step: a write failure is reported as
     * onBindVerified(false, ""). A successful write only logs and waits for
     * BindVerifyNotifyListener.
     */
    static final class BindVerifyWriteListener extends BleWriteCallback {
        private ActivateComponent.ActivateCallback callback;

        BindVerifyWriteListener(ActivateComponent.ActivateCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onWriteFailure(BleWriteError bleWriteError) {
            LogUtils.d("ActivateComponent", "write VerityData fail:" + bleWriteError.toString());
            callback.onBindVerified(false, "");
        }

        @Override
        public void onWriteSuccess(int current, int total, byte[] written) {
            LogUtils.d("ActivateComponent", "write  writeBindVerityData suc:");
        }
    }

    /**
     * Validates the auth reply in stages: data bean, encrypted resData, then the decrypted
     * signature. A failure at any stage is reported with code 3003; only an HTTP failure carries
     * the server's own code.
     */
    static final class AuthResponseListener implements DisposeDataListener {
        private ActivateComponent.ActivateCallback callback;

        AuthResponseListener(ActivateComponent.ActivateCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(Object responseObj) {
            // The cast assumes the request was made with ActAuthResponse as its reply type.
            ActAuthResponse.DataBean dataBean = ((ActAuthResponse) responseObj).getData();

            if (null == dataBean) {
                callback.onAuthenticated(false, "", new QuaririaException(3003));
                return;
            }

            String resData = dataBean.getResData();

            if (StringUtils.isEmpty(resData)) {
                LogUtils.d("ActivateComponent", "认证失败：resDataCiphertext is null");
                callback.onAuthenticated(false, "", new QuaririaException(3003));
                return;
            }

            ResDataCipher resDataCipher = ResDataCipher.getInstance();
            // signature starts as null so that a decrypt or JSON error, which is only logged in
            // the catch, falls through to the emptiness check below and is reported there.
            String signature = null;
            try {
                String resDataPlaintext = resDataCipher.decrypt(resData);

                ActAuthResponse.DataBean.ResDataBean resDataBean = new Gson().fromJson(resDataPlaintext, ActAuthResponse.DataBean.ResDataBean.class);
                if (resDataBean != null) {
                    signature = resDataBean.getSignature();
                }
            } catch (Exception ex) {
                LogUtils.d("ActivateComponent", "认证失败：" + ex.getMessage());
            }

            if (StringUtils.isEmpty(signature)) {
                LogUtils.d("ActivateComponent", "认证失败：signature is null");
                callback.onAuthenticated(false, "", new QuaririaException(3003));
                return;
            }

            // On success the exception argument is null, unlike the failure paths.
            callback.onAuthenticated(true, signature, null);
        }

        @Override
        public void onFailure(OkHttpException e) {
            LogUtils.d("ActivateComponent", "认证失败：" + e.getErrorMessage());
            // Keeps the OkHttpException's own code and message instead of mapping them to 3003.
            callback.onAuthenticated(false, "", new QuaririaException(e.getErrorCode(), e.getErrorMessage()));
        }
    }

    /**
     * keyId is kept so that both the online result can be stored under it and the stored value can
     * be used as a fallback.
     */
    static final class StateCheckListener implements DisposeDataListener {
        private ActivateComponent.ActivateCallback callback;
        private String keyId;
        private ActivateComponent activateComponent;

        StateCheckListener(ActivateComponent activateComponent, ActivateComponent.ActivateCallback callback, String keyId) {
            this.activateComponent = activateComponent;
            this.callback = callback;
            this.keyId = keyId;
        }

        @Override
        public void onFailure(OkHttpException e) {
            LogUtils.d("ActivateComponent", "查询激活状态失败：" + e.getErrorMessage());
            // A request failure falls back to the stored flag but still reports isChecked true,
            // with exception code 0.
            callback.onStateChecked(true, ActivateComponent.isSecureKeyEnabled(keyId), new QuaririaException(0));
        }

        @Override
        public void onSuccess(Object responseObj) {
            SimpleResponse response = (SimpleResponse) responseObj;
            String clearDataJson = response.getClearJson();

            DLog.d("ActivateComponent", "查询激活状态结果为:" + clearDataJson);
            int state;
            try {
                // A null or malformed body lands in the catch: Gson returns null for null input,
                // so getStatus throws. The outcome is then the stored flag, and nothing new is
                // written.
                state = new Gson().fromJson(clearDataJson, StatusBean.class).getStatus();
            }catch (Exception exception){//离线走之前保存的状态
                DLog.d("ActivateComponent", "在线查询激活状态失败，走离线查询"+exception.getMessage());
                callback.onStateChecked(true, ActivateComponent.isSecureKeyEnabled(keyId), new QuaririaException(0));
                return;
            }
            // The status is stored before the callback so that later offline checks through
            // isSecureKeyEnabled see the latest server value.
            SPHelper.getIns(AppContextHolder.getContext()).setSecureKeyEnabledState(keyId, state);

            // Only status 1 counts as enabled. For example, status 2 is stored but reported as
            // false.
            callback.onStateChecked(true, 1 == state, new QuaririaException(0));
        }
    }

    static final class VerifyResponseListener implements DisposeDataListener {
        private ActivateComponent.ActivateCallback callback;

        VerifyResponseListener(ActivateComponent.ActivateCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(OkHttpException exception) {
            LogUtils.d("ActivateComponent", "验证失败：" + exception.getErrorMessage());
            // Uses 3003 with the exception's toString as the message, unlike AuthResponseListener,
            // which forwards the HTTP error code.
            callback.onVerified(false, new QuaririaException(3003, exception.toString()));
        }

        @Override
        public void onSuccess(Object responseObj) {
            ActVerifyResponse.DataBean dataBean = ((ActVerifyResponse) responseObj).getData();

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
            ActVerifyResponse.DataBean.ResDataBean resDataBean;
            String vin;
            byte[] vckInfo;
            byte[] encKey;
            byte[] df;
            // Decrypt, JSON parse and the three hex decodes share one try block. A bad hex string,
            // or a null bean causing a NullPointerException on getVin, ends in code 3003.
            try {
                String resDataPlaintext = resDataCipher.decrypt(resData);
                resDataBean = new Gson().fromJson(resDataPlaintext, ActVerifyResponse.DataBean.ResDataBean.class);
                vin = resDataBean.getVin();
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
            // The formal key is stored from the decoded vin, vckInfo, encKey and df. If isSuccess
            // is false, the result is code 1026 instead of 3003.
            boolean isSaveSuccess = keyIdProvider.saveFormalKey(vin, vckInfo, encKey, df).isSuccess();

            if (!isSaveSuccess) {
                LogUtils.d("ActivateComponent", "存储正式钥匙失败！！！！");
                callback.onVerified(false, new QuaririaException(1026));
                return;
            }

            // Success is reported only after the formal key has been saved.
            callback.onVerified(true, null);
        }
    }

    static final class BindVerifyNotifyListener implements BleResponseListener {
        private ActivateComponent.ActivateCallback callback;

        BindVerifyNotifyListener(ActivateComponent.ActivateCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onReceive(Object receiveObj, BleWholeProtocol originData) {
            BleBindVerifyResponse response = (BleBindVerifyResponse) receiveObj;

            LogUtils.d("ActivateComponent", "writeBindVerityData notify suc:" + ByteTools.hexBytes2String(response.getData()));

            // Same rule as the bind-activate notify: resultData must be non-empty and result must
            // be 0.
            if (StringUtils.isEmpty(response.getResultData()) || 0 != response.getResult()) {
                callback.onBindVerified(false, "");
                return;
            }

            callback.onBindVerified(true, response.getResultData());

        }

        @Override
        public void onFail(BleFailure bleFailure) {
            LogUtils.d("ActivateComponent", "writeBindVerityData notify fail:" + bleFailure.toString());
            callback.onBindVerified(false, "");
        }
    }
}
