/*
 * Writes calibration data for a vehicle over BLE, together with the user's phone number, user
 * type, phone brand, model and a token. writeCalibrationToBle builds either a PKI or a non-PKI
 * request with the same fields. It sends the request through the vin's BleDataSenderManager sender
 * to that vin's device, and the matching response callback decides the outcome. Each outcome goes
 * to analytics and then to the callback held in calibrateCallback. Only the non-PKI path, on
 * success, saves the written data to BleCalibrateCache.
 */
package com.quariria.key.business.calibrate;

import android.os.Build;

import com.quariria.ares.AnalyticsValue;
import com.quariria.key.ble.BleConnectManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BlePKISendMultiCalibrationResponse;
import com.quariria.key.ble.bean.recv.BleSendMultiCalibrationResponse;
import com.quariria.key.ble.bean.send.BlePKISendMultiCalibrationRequest;
import com.quariria.key.ble.bean.send.BleSendMultiCalibrationRequest;
import com.quariria.key.ble.logic.BleOnReceiveCallback;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.calibrate.multi.MultiCalibrateHelper;
import com.quariria.key.business.connect.ConnectTool;
import com.quariria.key.business.key.DigitalKeyManager;
import com.quariria.key.cache.AccountCache;
import com.quariria.key.cache.BleCalibrateCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.analytics.helper.AnalyticsHelper;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.protocol.BleDataSenderManager;
import com.quariria.key.tools.ByteTools;

public class UserInfoUploader {
    /**
     * Set at the start of each writeCalibrationToBle call and read by the asynchronous BLE
     * callbacks, so results go to the callback of the most recent call. Every report checks it for
     * null first.
     */
    private QuaririaCallback calibrateCallback;

    public void writeCalibrationToBle(String calibrateData, QuaririaVehicleProperty property, String token, QuaririaCallback callback) {
        calibrateCallback = callback;
        final String vin = property.getVin();

        LogUtils.i(MultiCalibrateHelper.class, "MultiCalibrateHelper : ----------prepareMultiCalibration");

        // The vehicle's master is user type 1 and anyone else is type 2, narrowed to a byte for
        // the request.
        int userType = DigitalKeyManager.isVehicleMaster(property) ? 1 : 2;

        String phoneNumber = AccountCache.getInstance().init(InitBusiness.getAppContext()).getPhoneNumber();
        // Keeps only the last 11 characters. For example, a 13-character number with a two-digit
        // prefix becomes its final 11 digits. A missing number or one of at most 11 characters is
        // kept as it is.
        if (phoneNumber != null && phoneNumber.length() > 11) {
            phoneNumber = phoneNumber.substring(phoneNumber.length()-11);
        }

        // ConnectTool.isPKI selects the request and response classes. Both branches fill the same
        // fields with the same values.
        boolean pki = ConnectTool.isPKI(property);
        if (!pki) {
            BleSendMultiCalibrationRequest bleMultipleCalibrationUploadRequest = new BleSendMultiCalibrationRequest();
            bleMultipleCalibrationUploadRequest.setVin(vin);
            bleMultipleCalibrationUploadRequest.setPhone(phoneNumber);
            bleMultipleCalibrationUploadRequest.setUserType((byte) userType);
            // User permission is sent as 0 on both paths.
            bleMultipleCalibrationUploadRequest.setUserPermission((byte) 0);
            bleMultipleCalibrationUploadRequest.setBrand(Build.BRAND);
            bleMultipleCalibrationUploadRequest.setModel(Build.MODEL);
            // calibrateData arrives as a hex string and is converted to raw bytes for the request.
            // The string form is passed on separately so it can be cached.
            bleMultipleCalibrationUploadRequest.setCalibrateParam(ByteTools.hexStringToBytes(calibrateData));
            bleMultipleCalibrationUploadRequest.setToken(token);

            uploadMultipleCalibration(vin, calibrateData, bleMultipleCalibrationUploadRequest);
        } else {
            BlePKISendMultiCalibrationRequest blePKISendMultiCalibrationRequest = new BlePKISendMultiCalibrationRequest();
            blePKISendMultiCalibrationRequest.setVin(vin);
            blePKISendMultiCalibrationRequest.setPhone(phoneNumber);
            blePKISendMultiCalibrationRequest.setUserType((byte) userType);
            blePKISendMultiCalibrationRequest.setUserPermission((byte) 0);
            blePKISendMultiCalibrationRequest.setBrand(Build.BRAND);
            blePKISendMultiCalibrationRequest.setModel(Build.MODEL);
            blePKISendMultiCalibrationRequest.setCalibrateParam(ByteTools.hexStringToBytes(calibrateData));
            blePKISendMultiCalibrationRequest.setToken(token);

            uploadPKIMultipleCalibration(vin, blePKISendMultiCalibrationRequest);
        }
    }



    /**
     * calibrateData travels beside the request so the hex string can be stored as the last written
     * data once the vehicle accepts it.
     */
    private void uploadMultipleCalibration(final String vin, final String calibrateData, BleSendMultiCalibrationRequest bleCalibrateRequest) {
        LogUtils.d(MultiCalibrateHelper.class, "uploadMultipleCalibration()");
        // Both the sender and the BLE device are looked up by vin. The write callback covers
        // transmission, and the receive callback covers the vehicle's reply.
        BleDataSenderManager.getInstance().get(vin).send(BleConnectManager.getInstance().getBleDevice(vin), bleCalibrateRequest, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                LogUtils.d(MultiCalibrateHelper.class, "uploadMultipleCalibration onWriteSuccess");
            }

            @Override
            public void onWriteFailure(BleException exception) {
                LogUtils.e(MultiCalibrateHelper.class, "uploadMultipleCalibration onWriteFailure() exception:" + exception);
                // A null exception is tolerated and reaches analytics as code -1. The caller
                // receives code 3002 for any write failure regardless.
                int code = null == exception ? -1 : exception.getCode();
                String description = null == exception ? "标定失败了" : exception.getDescription();

                analyticsUserInfo(vin, 0, code);
                if (null != calibrateCallback) {
                    calibrateCallback.onError(new QuaririaException(3002));
                }
            }
        }, new BleOnReceiveCallback<BleSendMultiCalibrationResponse>() {
            @Override
            public void onReceive(BleSendMultiCalibrationResponse data, BleWholeProtocol wholeProto) {
                // Any received response but a refusal (result 63) counts as success.
                LogUtils.d(MultiCalibrateHelper.class, "uploadMultipleCalibration onReceive() data.getResult()" + data.getResult());
                // A refusal is reported to analytics and the caller as 7002 and returns before the
                // cache is touched, so the previously stored last written data stays unchanged.
                if (data.getResult() == 63) {
                    analyticsUserInfo(vin, 0, 7002);
                    if (null != calibrateCallback) {
                        calibrateCallback.onError(new QuaririaException(7002));
                    }
                    return;
                }

                // Records calibrateData as the last data written for this vin and persists it
                // before analytics and the success callback run.
                BleCalibrateCache.getInstance()
                        .init(InitBusiness.getAppContext())
                        .setLastWriteData(vin, calibrateData)
                        .onSave(InitBusiness.getAppContext());

                analyticsUserInfo(vin, 1, 0);

                if (null != calibrateCallback) {
                    calibrateCallback.onSuccess();
                }
            }

            @Override
            public void onFail(com.quariria.key.components.dependence.error.BleException exception) {
                LogUtils.e(MultiCalibrateHelper.class, "uploadMultipleCalibration onFail(), exception:" + exception);

                // Receive failures pass the BLE exception's own code to analytics and wrap the
                // exception itself for the caller, whereas write failures give the caller 3002.
                analyticsUserInfo(vin, 0, exception.getCode());
                if (null != calibrateCallback) {
                    calibrateCallback.onError(new QuaririaException(exception));
                }
            }
        });
    }

    /**
     * PKI counterpart of uploadMultipleCalibration with the same mapping of outcomes to codes. A
     * success here does not update BleCalibrateCache, so no calibrateData is passed in.
     */
    private void uploadPKIMultipleCalibration(final String vin, BlePKISendMultiCalibrationRequest bleCalibrateRequest) {
        LogUtils.d(MultiCalibrateHelper.class, "uploadMultipleCalibration()");
        BleDataSenderManager.getInstance().get(vin).send(BleConnectManager.getInstance().getBleDevice(vin), bleCalibrateRequest, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                LogUtils.d(MultiCalibrateHelper.class, "uploadPKIMultipleCalibration onWriteSuccess");
            }

            @Override
            public void onWriteFailure(BleException exception) {
                LogUtils.e(MultiCalibrateHelper.class, "uploadPKIMultipleCalibration onWriteFailure() exception:" + exception);
                analyticsUserInfo(vin, 0, exception.getCode());
                if (null != calibrateCallback) {
                    calibrateCallback.onError(new QuaririaException(3002));
                }
            }
        }, new BleOnReceiveCallback<BlePKISendMultiCalibrationResponse>() {
            @Override
            public void onReceive(BlePKISendMultiCalibrationResponse data, BleWholeProtocol wholeProto) {
                LogUtils.d(MultiCalibrateHelper.class, "uploadPKIMultipleCalibration onReceive() data.getResult()" + data.getResult());
                // As on the non-PKI path, result 63 is the only reply treated as a refusal. Any
                // other received result counts as success.
                if (data.getResult() == 63) {
                    analyticsUserInfo(vin, 0, 7002);
                    if (null != calibrateCallback) {
                        calibrateCallback.onError(new QuaririaException(7002));
                    }
                    return;
                }

                analyticsUserInfo(vin, 1, 0);
                if (null != calibrateCallback) {
                    calibrateCallback.onSuccess();
                }
            }

            @Override
            public void onFail(com.quariria.key.components.dependence.error.BleException exception) {
                LogUtils.e(MultiCalibrateHelper.class, "uploadPKIMultipleCalibration onFail(), exception:" + exception);

                analyticsUserInfo(vin, 0, exception.getCode());
                if (null != calibrateCallback) {
                    calibrateCallback.onError(new QuaririaException(exception));
                }
            }
        });
    }

    /**
     * Sends one analytics event carrying the vin, a state of 1 for success or 0 for failure, an
     * error code that is 0 on success, and the time from getPersonalUsedTime.
     */
    private void analyticsUserInfo(String vin, int state, int error) {
        AnalyticsHelper.getInstance().addSessionExecuteEvent(
                "001998001",
                new AnalyticsValue()
                        .put("vehicle_id", vin)
                        .put("state", state)
                        .put("error_code", error)
                        .put("time", AnalyticsHelper.getInstance().getPersonalUsedTime())
        );
    }
}
