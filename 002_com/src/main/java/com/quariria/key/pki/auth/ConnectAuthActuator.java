/*
 * Runs connect-time key authentication with the vehicle over BLE as one request and reports the
 * outcome through Callback, recording each vehicle answer or receive failure as an analytics
 * event. The request is checked locally first and fails with 2017 without sending if it is
 * invalid. A response with error code 86 triggers sending a cleared vehicle certificate, after
 * which start runs again on the same device with the same callback and RTC flag. init and listen
 * must be called before start, which reads vehicleProperty and callback.
 */
package com.quariria.key.pki.auth;

import com.quariria.ares.AnalyticsValue;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BlePKIConnectAuthResponse;
import com.quariria.key.ble.bean.send.BlePKIConnectAuthRequest;
import com.quariria.key.ble.logic.BleOnReceiveCallback;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.analytics.helper.AnalyticsHelper;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.dkble.fastble.data.BleDevice;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.pki.cert.SendClearVCertToBleAndUploadVI;
import com.quariria.key.protocol.BleDataSenderManager;
import com.quariria.key.tools.ByteTools;

/**
 * 车钥匙证书认证工具类
 */
public class ConnectAuthActuator {

    private static final String TAG = "ConnectAuthActuator";

    /**
     * 车辆相关信息
     */
    private QuaririaVehicleProperty vehicleProperty;

    /**
     * 是否有过由于RTC时间导致的失败重试
     */
    private boolean hasRetryCauseOfRtc = false;


    /**
     * 传递车辆相关信息
     */
    public ConnectAuthActuator init(QuaririaVehicleProperty vehicleProperty, boolean hasRetryCauseOfRtc) {
        this.vehicleProperty = vehicleProperty;
        this.hasRetryCauseOfRtc = hasRetryCauseOfRtc;
        return this;
    }

    /**
     * 回调监听器设置
     */
    public ConnectAuthActuator listen(Callback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * 开始连接-身份认证
     *
     * @param bleDevice 要认证的蓝牙设备
     */
    public void start(final BleDevice bleDevice) {
        LogUtils.i(TAG, "---------开始连接-身份认证-------");
        final String vin = vehicleProperty.getVin();
        BlePKIConnectAuthRequest blePKIRequest = new BlePKIConnectAuthRequest(vin);
         // An invalid request is reported as 2017, and nothing is written to the device.
         boolean isValid = blePKIRequest.isValidRequest();
         if(!isValid){
             callback.onPKIConnectAuthFailure(new QuaririaException(2017));
             return;
         }
        BleDataSenderManager.getInstance().get(vin).send(bleDevice, blePKIRequest, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                LogUtils.d(TAG, "writerAuth onWriteSuccess()" + " current:" + current
                        + ",total:" + total + ",justWrite:" + ByteTools.hexBytes2String(justWrite));
            }

            @Override
            public void onWriteFailure(BleException exception) {
                LogUtils.d(TAG, "writerAuth onWriteFailure() exception:" + exception);
                // A failed BLE write is reported as 3002 and is not recorded in analytics.
                callback.onPKIConnectAuthFailure(new QuaririaException(3002));
            }
        }, new BleOnReceiveCallback<BlePKIConnectAuthResponse>() {
            @Override
            public void onReceive(BlePKIConnectAuthResponse blePKIResponse, BleWholeProtocol wholeProto) {
                // Code 86 is checked before isSuccess, so this branch wins even if the response
                // would also count as success.
                if (blePKIResponse.getErrCode() == 86) {
                    LogUtils.d(TAG, "车端:证书已过期或不存在: errorCode, " + blePKIResponse.getErrCode());
                    // On success, start runs again from the top, including the validity check; no
                    // analytics event is recorded for this answer.
                    new SendClearVCertToBleAndUploadVI().sendClearVehicleCertToBle(vin, bleDevice, new QuaririaCallback() {
                        @Override
                        public void onSuccess() {
                            // 车端证书已重新发送，重新开始身份认证
                            start(bleDevice);
                        }

                        @Override
                        public void onError(QuaririaException exception) {
                            // The certificate error's code is passed on in a new exception.
                            callback.onPKIConnectAuthFailure(new QuaririaException(exception.getErrorCode()));
                        }
                    });

                } else if (blePKIResponse.isSuccess()) {
                    // Analytics state 1 with error code 0 marks success; failures use state 0 with
                    // either the response's auth result code or the BLE exception's code.
                    analyticsAuthResult(vin, 1, 0);
                    callback.onPKIConnectAuthSuccess(vehicleProperty.getVin());
                } else {
                    analyticsAuthResult(vin, 0, blePKIResponse.getAuthResultCode());
                    callback.onPKIConnectAuthFailure(new QuaririaException(blePKIResponse.getAuthResultCode()));
                }
            }

            @Override
            public void onFail(com.quariria.key.components.dependence.error.BleException exception) {
                LogUtils.e(TAG, "writeAuth onFail:" + exception);
                analyticsAuthResult(vin, 0, exception.getCode());
                // The RTC handling matches the activate flow, except that failures not classed as
                // RTC-related map to 5002 here.
                if (new PKIRtcTimeUtils().isCauseOfRTC(exception)) {
                    if (!hasRetryCauseOfRtc) {
                        // The first RTC-related failure returns the VIN to the caller instead of
                        // an error code.
                        callback.onPKIConnectAuthFailureCauseOfRtc(vin);
                    } else {
                        callback.onPKIConnectAuthFailure(new PKIRtcTimeUtils().getRtcErrorException(exception));
                    }
                } else {
                    callback.onPKIConnectAuthFailure(new QuaririaException(5002));
                }
            }
        });
    }


    /***
     * 连接认证结果埋点
     */
    private void analyticsAuthResult(String vin, int state, int errorCode) {
        // Each event carries the VIN, the state, the error code, the auth time reported by
        // AnalyticsHelper and a fixed message text, all under one fixed event id.
        AnalyticsHelper.getInstance().addSessionExecuteEvent("001014008",
                new AnalyticsValue()
                        .put("vehicle_id", vin)
                        .put("state", Integer.valueOf(state))
                        .put("error_code", Integer.valueOf(errorCode))
                        .put("time", Long.valueOf(AnalyticsHelper.getInstance().getAuthUsedTime()))
                        .put("msg", "Auth失败"));
    }

    /**
     * 回调接口
     */
    private Callback callback;

    public interface Callback {

        /**
         * 身份认证成功
         */
        void onPKIConnectAuthSuccess(String vin);

        /**
         * 身份认证失败
         */
        void onPKIConnectAuthFailure(QuaririaException exception);

        /**
         * 身份认证失败 -- 因为RTC时间导致的
         */
        void onPKIConnectAuthFailureCauseOfRtc(String vin);
    }
}
