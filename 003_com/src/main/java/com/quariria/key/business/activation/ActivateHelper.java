/*
 * Runs the network and Bluetooth steps of vehicle key activation and reports each outcome through
 * a ResultCallback. checkActState asks the server whether the secure key is enabled for a VIN,
 * saves the answer in shared preferences, and falls back to that saved value when offline or when
 * the query fails. verifyActivation sends the vehicle's acknowledgement to the server and stores
 * the returned key material. The nested listeners turn HTTP responses and Bluetooth write and
 * notify events into the matching callback method, mapping missing, empty or undecryptable
 * response data to error 3003.
 */
package com.quariria.key.business.activation;

import com.google.gson.Gson;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleBindActivateResponse;
import com.quariria.key.ble.bean.recv.BleBindVerifyResponse;
import com.quariria.key.ble.resend.BleProtocolListener;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.components.dependence.ble.write.callback.BleWriteCallback;
import com.quariria.key.components.dependence.ble.write.error.WriteError;
import com.quariria.key.components.dependence.error.BleException;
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
import com.quariria.key.compat.stone.business.precheck.PrerequisiteChecker;
import com.quariria.key.crypto.CryptoHelper;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.NetTool;
import com.quariria.key.tools.SPHelper;
import com.quariria.key.tools.StringUtils;
import com.quariria.key.util.DLog;
import com.quariria.key.util.TextUtils;
import com.quariria.key.util.encoders.Hex;

public final class ActivateHelper {

    /**
     * 检查先决条件，失败时回调错误；无网络时使用本地保存的激活状态，否则在线查询
     */
    final void checkActState(final String vin, final ResultCallback callback) {
        // Prerequisites are the VIN and a logged-in user; a non-null result means one of them
        // failed, and then nothing is queried.
        QuaririaException exception = new PrerequisiteChecker()
                .withVin(vin).requireLogin()
                .check(InitBusiness.getContext());
        if (null != exception) {
            // inquired is false only on this path, which lets the caller tell a failed
            // prerequisite from a real answer.
            callback.onStateChecked(false, false, exception);
        } else {
            // Offline, the last state saved for this VIN decides the answer, so a VIN with no
            // saved state reports not enabled.
            if (!NetTool.isNetOK(InitBusiness.getContext())) {
                boolean isEnabled = isSecureKeyEnabled(vin);
                callback.onStateChecked(true, isEnabled, new QuaririaException());
                return;
            }
            // Online result is handled by StateCheckListener, which also saves the state for later
            // offline use.
            RequestCenter.requestActState(new StateCheckRequest(vin),
                    new StateCheckListener(this, callback, vin));
        }
    }

    /**
     * Reads the saved state for the VIN, and only the exact string "1" counts as enabled: "1"
     * gives true, while "0", "2" or a missing or empty value give false.
     */
    static boolean isSecureKeyEnabled(String vin) {
        if (TextUtils.isNotEmpty(SPHelper.getIns(InitBusiness.getContext()).getSecureKeyEnabledState(vin))) {
            if (SPHelper.getIns(InitBusiness.getContext()).getSecureKeyEnabledState(vin).equals("1")) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 上报激活结果并给出验证信息
     */
    final void verifyActivation(final String vin, String actACK, final ResultCallback callback) {
        // The device serial, app version and model code come from DKTAHelper and go into the
        // request together with the VIN and the acknowledgement the vehicle returned.
        DKTAHelper helper = DKTAHelper.getInstance();
        String deviceSerial = helper.getDeviceSerial();
        String appVersion = helper.getAppVersion();
        String modelCode = helper.getModelCode();

        ActVerifyRequest request = new ActVerifyRequest(vin, actACK, deviceSerial, appVersion, modelCode);
        // VerifyResponseListener stores the returned key material when verification succeeds.
        RequestCenter.requestActVerify(request, new VerifyResponseListener(callback));
    }

    /**
     * Base class with empty bodies, so callers override only the steps they use; a method that is
     * not overridden ignores its result.
     */
    public static class ResultCallback {

        public void onStateChecked(boolean inquired, boolean enabled, QuaririaException exception) {

        }

        public void onBindActivate(boolean success, String actACK) {

        }

        public void onAuthResult(boolean success, String signature, QuaririaException exception) {

        }

        public void onBindVerify(boolean success, String actResult) {

        }

        public void onVerifyResult(boolean success, QuaririaException exception) {

        }
    }

    /**
     * Handles the auth response, where the signature sits inside resData and must be decrypted
     * with CryptoHelper and parsed as JSON before it can be read.
     */
    static final class AuthResponseListener implements DisposeDataListener {
        private ActivateHelper.ResultCallback callback;

        AuthResponseListener(ActivateHelper.ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public final void onFailure(OkHttpException failureEvent) {
            LogUtils.d("ActivateComponent", "认证失败：" + failureEvent.getErrorMessage());
            // The HTTP error code and message are passed through unchanged, unlike the fixed 3003
            // used below for bad content.
            callback.onAuthResult(false, "", new QuaririaException(failureEvent.getErrorCode(), failureEvent.getErrorMessage()));
        }

        @Override
        public final void onSuccess(Object reasonObj) {
            ActAuthResponse actAuthResponse = (ActAuthResponse) reasonObj;
            ActAuthResponse.DataBean data = actAuthResponse.getData();
            if (data == null) {
                callback.onAuthResult(false, "", new QuaririaException(3003));
                return;
            }
            String resDataCiphertext = data.getResData();
            if (StringUtils.isEmpty(resDataCiphertext)) {
                LogUtils.d("ActivateComponent", "认证失败：resDataCiphertext is null");
                callback.onAuthResult(false, "", new QuaririaException(3003));
                return;
            }

            String signature = null;
            // A decrypt or parse failure is only logged; signature stays null and the empty check
            // below turns it into error 3003, so every content failure reports the same code.
            try {
                String actAuthInfo = CryptoHelper.getInstance().decrypt(resDataCiphertext);
                ActAuthResponse.DataBean.ResDataBean decryptActBodyBean = new Gson().fromJson(actAuthInfo, ActAuthResponse.DataBean.ResDataBean.class);
                if (decryptActBodyBean != null) {
                    signature = decryptActBodyBean.getSignature();
                }
            } catch (Exception e) {
                LogUtils.d("ActivateComponent", "认证失败：" + e.getMessage());
            }
            if (StringUtils.isEmpty(signature)) {
                LogUtils.d("ActivateComponent", "认证失败：signature is null");
                callback.onAuthResult(false, "",
                        new QuaririaException(3003));
                return;
            }
            // Success carries a null exception, while every failure path above carries one.
            callback.onAuthResult(true, signature, null);
        }
    }

    /**
     * Only a write failure reaches the callback; a successful write just logs, and the verify
     * outcome arrives later through BindVerifyNotifyListener.
     */
    static final class BindVerifyWriteListener extends BleWriteCallback {
        private ActivateHelper.ResultCallback callback;

        BindVerifyWriteListener(ActivateHelper.ResultCallback callback) {
            super();
            this.callback = callback;
        }

        @Override
        public final void onWriteSuccess(int current, int total, byte[] justWrite) {
            LogUtils.d("ActivateComponent", "write  writeBindVerityData suc:");
        }

        @Override
        public final void onWriteFailure(WriteError exception) {
            LogUtils.d("ActivateComponent", "write VerityData fail:" + exception.toString());
            callback.onBindVerify(false, "");
        }
    }

    /**
     * Keeps the VIN so that both failure paths can fall back to the state saved for it.
     */
    static final class StateCheckListener implements DisposeDataListener {
        private ActivateHelper helper;
        private ActivateHelper.ResultCallback callback;
        private String vin;

        StateCheckListener(ActivateHelper helper, ActivateHelper.ResultCallback callback, String vin) {
            this.helper = helper;
            this.callback = callback;
            this.vin = vin;
        }

        @Override
        public final void onFailure(OkHttpException failureEvent) {
            LogUtils.d("ActivateComponent", "查询激活状态失败：" + failureEvent.getErrorMessage());
            // A network failure still reports inquired as true, with the saved state and an
            // exception built with code 0, so the caller gets an answer rather than an error.
            boolean isEnabled = ActivateHelper.isSecureKeyEnabled(vin);
            callback.onStateChecked(true, isEnabled, new QuaririaException(0));
        }

        @Override
        public final void onSuccess(Object reasonObj) {
            SimpleResponse activeStateSimpleResponse = (SimpleResponse) reasonObj;
            String clearText = activeStateSimpleResponse.getClearJson();
            DLog.d("ActivateComponent", "查询激活状态结果为:" + String.valueOf(clearText));
            int status;
            // Any parse problem, including a null bean from empty JSON failing on getStatus, lands
            // in the catch and takes the same saved-state fallback as a network failure.
            try {
                StatusBean statusBean = new Gson().fromJson(clearText, StatusBean.class);
                status = statusBean.getStatus();
            } catch (Exception e) {
                DLog.d("ActivateComponent", "在线查询激活状态失败，走离线查询" + e.getMessage());
                boolean isEnabled = ActivateHelper.isSecureKeyEnabled(vin);
                callback.onStateChecked(true, isEnabled, new QuaririaException(0));
                return;
            }
            // The status is saved as its decimal string before reporting, which is what
            // isSecureKeyEnabled later compares with "1"; for example status 1 is saved as "1" and
            // reported enabled, while status 2 is saved as "2" and reported not enabled.
            SPHelper.getIns(InitBusiness.getContext()).setSecureKeyEnabledState(vin, String.valueOf(
                    status));
            callback.onStateChecked(true, status == 1, new QuaririaException(0));
        }
    }

    /**
     * Listens for the vehicle's notify after the bind-activate frame; the state object is cast to
     * BleBindActivateResponse.
     */
    static final class BindActivateNotifyListener implements BleProtocolListener {
        private ActivateHelper.ResultCallback callback;

        BindActivateNotifyListener(ActivateHelper.ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public final void onReceive(Object state, BleWholeProtocol protocolBytes) {
            BleBindActivateResponse bleWriteActKey = (BleBindActivateResponse) state;
            LogUtils.d("ActivateComponent", "writeBindActivateData notify suc:" + ByteTools.hexBytes2String(bleWriteActKey.getData()));

            // Success needs both a result code of 0 and a non-empty bind result; for example
            // result 0 with an empty bind result still reports failure.
            if (StringUtils.isEmpty(bleWriteActKey.getActiveBindResult())
                    || 0 != bleWriteActKey.getResult()) {
                callback.onBindActivate(false, "");
            } else {
                callback.onBindActivate(true, bleWriteActKey.getActiveBindResult());
            }
        }

        @Override
        public final void onFail(BleException exception) {
            LogUtils.d("ActivateComponent", "writeBindActivateData notify fail:" + exception.toString());
            // A notify failure reports the same onBindActivate(false, "") as a failed write, so
            // the caller cannot tell the two apart.
            callback.onBindActivate(false, "");
        }
    }

    /**
     * Write callback for the bind-activate frame; success is signalled only by BindActivateNotifyListener.
     */
    static final class BindActivateWriteListener extends BleWriteCallback {
        private ActivateHelper.ResultCallback callback;

        BindActivateWriteListener(ActivateHelper.ResultCallback callback) {
            super();
            this.callback = callback;
        }

        @Override
        public final void onWriteSuccess(int current, int total, byte[] justWrite) {
            LogUtils.d("ActivateComponent", "writeBindActivateData suc:");
        }

        @Override
        public final void onWriteFailure(WriteError exception) {
            LogUtils.d("ActivateComponent", "writeBindActivateData fail:" + exception.toString());
            // The failure is reported at once, without waiting for any notify.
            callback.onBindActivate(false, "");
        }
    }

    /**
     * Handles the verify response: it decrypts resData, decodes the hex key fields and stores them
     * through DKTAHelper before reporting success.
     */
    static final class VerifyResponseListener implements DisposeDataListener {

        private ActivateHelper.ResultCallback callback;

        VerifyResponseListener(ActivateHelper.ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public final void onFailure(OkHttpException failureEvent) {
            LogUtils.d("ActivateComponent", "验证失败：" + failureEvent.getErrorMessage());
            // Unlike AuthResponseListener, a transport failure here is mapped to code 3003, with
            // the failure's text as the message.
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

            ActVerifyResponse.DataBean.ResDataBean resBean = null;
            // Decrypt or JSON errors are logged and leave resBean null, which the next check
            // reports as 3003.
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
            // vckInfo, encKey and df arrive as hex strings and are decoded to raw bytes before
            // storage; the VIN used is the one in the decrypted response, not the one sent in the
            // request.
            byte[] vck = Hex.decode(resBean.getVckInfo());
            byte[] encKey = Hex.decode(resBean.getEncKey());
            byte[] df = Hex.decode(resBean.getDf());
            resBean.getKeyId();
            // A failed store reports code 1026, distinct from the 3003 used for bad response data,
            // so success is reported only once the key has been saved.
            if (!dkHelper.storeKey(vin, vck, encKey, df).isSuccess()) {
                LogUtils.d("ActivateComponent", "存储正式钥匙失败！！！！");
                callback.onVerifyResult(false, new QuaririaException(1026));
                return;
            }

            callback.onVerifyResult(true, null);
        }
    }

    /**
     * Listens for the vehicle's notify after the bind-verify frame; success needs a result code of
     * 0 and non-empty result data, which is then passed on as actResult.
     */
    static final class BindVerifyNotifyListener implements BleProtocolListener {

        private ActivateHelper.ResultCallback callback;

        BindVerifyNotifyListener(ActivateHelper.ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public final void onReceive(Object state, BleWholeProtocol protocolBytes) {
            BleBindVerifyResponse bleWriteVerifyKey = (BleBindVerifyResponse) state;
            LogUtils.d("ActivateComponent", "writeBindVerityData notify suc:" + ByteTools.hexBytes2String(bleWriteVerifyKey.getData()));

            if (StringUtils.isEmpty(bleWriteVerifyKey.getResultData()) || 0 != bleWriteVerifyKey.getResult()) {
                callback.onBindVerify(false, "");
            } else {
                callback.onBindVerify(true, bleWriteVerifyKey.getResultData());
            }
        }

        @Override
        public final void onFail(BleException exception) {
            LogUtils.d("ActivateComponent", "writeBindVerityData notify fail:" + exception.toString());
            // Same outcome as a failed write in BindVerifyWriteListener, so the two failures look
            // alike to the caller.
            callback.onBindVerify(false, "");
        }
    }
}
