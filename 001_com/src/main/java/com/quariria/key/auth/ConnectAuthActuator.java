/*
 * Performs connection-time identity authentication with the vehicle over BLE. It builds a
 * connect-auth request for the VIN, sends it through the BleDataSender registered for that VIN,
 * and turns the reply into one of the AuthCallback results. withProperty and withCallback must be
 * called before startAuth. A reply carrying error code 0x56 makes it send a clear-certificate
 * command through ClearCertSender, and once that succeeds it runs startAuth again on the same
 * connection. Receive failures and replies other than 0x56 are reported to analytics through
 * reportAuthResult before the callback fires.
 */
package com.quariria.key.auth;

import com.quariria.ares.AnalyticsValue;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BlePKIConnectAuthResponse;
import com.quariria.key.ble.bean.send.BlePKIConnectAuthRequest;
import com.quariria.key.ble.logic.BleDataSender;
import com.quariria.key.ble.logic.BleOnReceiveCallback;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.analytics.helper.AnalyticsHelper;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.dkble.fastble.data.BleDevice;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.protocol.BleDataSenderManager;
import com.quariria.key.certificate.ClearCertSender;
import com.quariria.key.tools.ByteTools;

/**
 * 负责连接时的身份认证
 */
public final class ConnectAuthActuator {

    /**
     * 连接认证的回调参数
     */
    public interface AuthCallback {

        /**
         * 成功回调
         *
         * @param vin 车的唯一表识
         */
        void onSuccess(String vin);

        /**
         * 失败回调
         *
         * @param error 失败的原因
         */
        void onError(QuaririaException error);

        /**
         * 证书发生错误
         *
         * @param vin 车的唯一表识
         */
        void onCertInvalid(String vin);
    }

    QuaririaVehicleProperty vehicleProperty;
    /**
     * When false, retryable receive failures go to onCertInvalid with the VIN. When true, they go
     * to onError with the code from AuthErrorHelper.toAuthException.
     */
    boolean autoRetry = false;
    AuthCallback callback;

    public ConnectAuthActuator withProperty(QuaririaVehicleProperty vehicleProperty, boolean autoRetry) {
        this.vehicleProperty = vehicleProperty;
        this.autoRetry = autoRetry;
        return this;
    }

    public ConnectAuthActuator withCallback(AuthCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Requires withProperty and withCallback first; vehicleProperty and callback are read without
     * null checks, and the channel for this VIN must already be registered in BleDataSenderManager.
     */
    public void startAuth(final BleDevice connection) {
        LogUtils.i("ConnectAuthActuator", "---------开始连接-身份认证-------");
        final String vin = vehicleProperty.getVin();

        final BlePKIConnectAuthRequest request = new BlePKIConnectAuthRequest(vin);
        // An invalid request is rejected with code 2017 before any sender lookup, send or
        // analytics event happens.
        if(!request.isValidRequest()) {
            callback.onError(new QuaririaException(2017));
            return;
        }

        BleDataSender bleConnection = BleDataSenderManager.getInstance().get(vin);
        bleConnection.send(connection, request, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                LogUtils.d("ConnectAuthActuator", "writerAuth onWriteSuccess() current:" + current + ",total:" + total + ",justWrite:" + ByteTools.hexBytes2String(justWrite));
            }

            @Override
            public void onWriteFailure(com.quariria.key.components.dependence.dkble.fastble.exception.BleException exception) {
                LogUtils.d("ConnectAuthActuator", "writerAuth onWriteFailure() exception:" + exception);
                // A write failure is reported as 3002 and, unlike receive failures, is not sent to
                // analytics.
                callback.onError(new QuaririaException(3002));
            }
        }, new BleOnReceiveCallback() {
            @Override
            public void onFail(BleException exception) {
                LogUtils.e("ConnectAuthActuator", "writeAuth onFail:" + exception);
                // Analytics receives the exception's getCode, while the retry decision below uses
                // its detail text, which is a separate value.
                reportAuthResult(vin, 0, exception.getCode());
                if (AuthErrorHelper.isRetryableError(exception)) {
                    if (!autoRetry) {
                        callback.onCertInvalid(vin);
                    } else {
                        callback.onError(AuthErrorHelper.toAuthException(exception));
                    }
                } else {
                    // Non-retryable receive failures map to 5002 here, whereas the activation flow
                    // uses 1026 for the same case.
                    callback.onError(new QuaririaException(5002));
                }
            }

            @Override
            public void onReceive(Object data, BleWholeProtocol protocol) {
                BlePKIConnectAuthResponse response = (BlePKIConnectAuthResponse) data;
                // This check runs before isSuccess, so a 0x56 reply never reaches the success or
                // failure branches or analytics.
                if (response.getErrCode() == 0x56) {
                    LogUtils.d("ConnectAuthActuator", "车端:证书已过期或不存在: errorCode, " + response.getErrCode());
                    ClearCertSender clearCertSender = new ClearCertSender();
                    clearCertSender.sendClearCert(vin, connection, new QuaririaCallback() {
                        @Override
                        public void onSuccess() {
                            // Restarts the whole method: it reads vehicleProperty again and
                            // rebuilds and validates the request. Another 0x56 reply repeats the
                            // clear-and-retry cycle.
                            startAuth(connection);
                        }

                        @Override
                        public void onError(QuaririaException e) {
                            // A clear-certificate failure ends authentication with that sender's
                            // error code, rewrapped.
                            callback.onError(new QuaririaException(e.getErrorCode()));
                        }
                    });
                    return;
                }

                if (response.isSuccess()) {
                    reportAuthResult(vin, 1, 0);
                    // Passes the VIN read again from vehicleProperty, not the vin captured at the
                    // start.
                    callback.onSuccess(vehicleProperty.getVin());
                } else {
                    // The auth result code serves both as the analytics error_code and as the
                    // QuaririaException code.
                    reportAuthResult(vin, 0, response.getAuthResultCode());
                    callback.onError(new QuaririaException(response.getAuthResultCode()));
                }
            }
        });
    }

    /**
     * 上报认证结果的埋点
     *
     * @param vin       车的唯一表识
     * @param state     1 成功，0 失败
     * @param errorCode 错误码
     */
    private static void reportAuthResult(String vin, int state, int errorCode) {
        // Event 001014008 records the VIN, the state, the error code and the auth duration, which
        // is read from AnalyticsHelper at report time.
        AnalyticsHelper.getInstance()
                .addSessionExecuteEvent("001014008",
                        new AnalyticsValue().put("vehicle_id", vin).put("state", Integer.valueOf(state))
                                .put("error_code", Integer.valueOf(errorCode))
                                .put("time", Long.valueOf(AnalyticsHelper.getInstance().getAuthUsedTime()))
                                .put("msg", "Auth失败"));
    }

}
