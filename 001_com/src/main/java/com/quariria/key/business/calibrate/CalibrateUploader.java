/*
 * Uploads multi-calibration data to a connected vehicle over BLE and reports the outcome to the
 * caller and to analytics. Each call builds one request, plain or PKI depending on the vehicle's
 * secure key policy. The request carries the vin, a trimmed phone number, a user type, the device
 * brand and model, the calibration bytes and the token, and goes out through the data sender
 * registered for the vin. Write callbacks act only on failure; the response listeners decide
 * success, treating result 63 as a refusal. Only the plain path caches the sent data after
 * success.
 */
package com.quariria.key.business.calibrate;

import android.os.Build;
import android.text.TextUtils;

import com.quariria.ares.AnalyticsValue;
import com.quariria.key.ble.BleConnectManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BlePKISendMultiCalibrationResponse;
import com.quariria.key.ble.bean.recv.BleSendMultiCalibrationResponse;
import com.quariria.key.ble.bean.send.BlePKISendMultiCalibrationRequest;
import com.quariria.key.ble.bean.send.BleSendMultiCalibrationRequest;
import com.quariria.key.ble.logic.BleDataSender;
import com.quariria.key.ble.logic.BleOnReceiveCallback;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.calibrate.multi.MultiCalibrateHelper;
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

public final class CalibrateUploader {
    /**
     * Set by each upload and read by the nested listeners when results arrive. If one instance
     * starts a second upload before the first finishes, both uploads report to the newer callback.
     */
    QuaririaCallback callback;

    /**
     * property must not be null, as its vin is read first. calibrateData is a hex string: it is
     * converted to bytes for the request and kept as text for the cache.
     */
    public final void uploadCalibration(final String calibrateData, QuaririaVehicleProperty property, final String token, QuaririaCallback callback) {
        this.callback = callback;
        final String vehicleId = property.getVin();
        int userType;
        LogUtils.i(MultiCalibrateHelper.class, "MultiCalibrateHelper : ----------prepareMultiCalibration");
        // User type 1 marks the vehicle's master and 2 anyone else; it is sent as one byte.
        if (DigitalKeyManager.isVehicleMaster(property)) {
            userType = 1;
        } else {
            userType = 2;
        }
        // The phone number comes from the account cache for the app context.
        String phone = AccountCache.getInstance().init(InitBusiness.getAppContext()).getPhoneNumber();
        // Keeps the last 11 characters, e.g. "8613812345678" becomes "13812345678"; a missing
        // phone or one of at most 11 characters is kept as it is.
        if (phone != null && phone.length() > 11) {
            phone = phone.substring(phone.length() - 11);
        }
        boolean isPKI = false;
        // Secure key policy 2 selects the PKI request and PKI listeners; any other value takes the
        // plain path.
        if (property != null && property.getVehicleSecureKeyPolicy() == 2) {
            isPKI = true;
        }
        if(!isPKI) {
            BleSendMultiCalibrationRequest request = new BleSendMultiCalibrationRequest();
            request.setVin(vehicleId);
            request.setPhone(phone);
            request.setUserType((byte) userType);
            request.setUserPermission((byte) 0);
            request.setBrand(Build.BRAND);
            request.setModel(Build.MODEL);
            request.setCalibrateParam(ByteTools.hexStringToBytes(calibrateData));
            request.setToken(token);
            LogUtils.d(MultiCalibrateHelper.class, "uploadMultipleCalibration()");
            // The sender, and for a non-empty vin the device, are looked up by vin. The sender is
            // used without a null check, so one must be registered for the vin before upload.
            BleDataSender channel = BleDataSenderManager.getInstance().get(vehicleId);
            BleConnectManager devices = BleConnectManager.getInstance();
            channel.send(TextUtils.isEmpty(vehicleId) ? null : devices.getBleDevice(vehicleId), request,
                    new PlainWriteCallback(this, vehicleId), new PlainResponseListener(this, vehicleId, calibrateData));
        }else {
            // Fills the same fields as the plain branch. Only the request type and listeners
            // differ, and these listeners never write the calibration cache.
            BlePKISendMultiCalibrationRequest request = new BlePKISendMultiCalibrationRequest();
            request.setVin(vehicleId);
            request.setPhone(phone);
            request.setUserType((byte) userType);
            request.setUserPermission((byte) 0);
            request.setBrand(Build.BRAND);
            request.setModel(Build.MODEL);
            request.setCalibrateParam(ByteTools.hexStringToBytes(calibrateData));
            request.setToken(token);
            LogUtils.d(MultiCalibrateHelper.class, "uploadMultipleCalibration()");
            BleDataSender channel = BleDataSenderManager.getInstance().get(vehicleId);
            BleConnectManager devices = BleConnectManager.getInstance();
            channel.send(TextUtils.isEmpty(vehicleId) ? null : devices.getBleDevice(vehicleId), request,
                    new PkiWriteCallback(this, vehicleId), new PkiResponseListener(this, vehicleId));
        }
    }

    // state is 1 on success and 0 on failure
    static void reportCalibrationResult(String vehicleId, int state, int errorCode) {
        // Each event carries the vehicle id, state, error code and the used time read from the
        // analytics helper at report time.
        AnalyticsHelper.getInstance().addSessionExecuteEvent("001998001", new AnalyticsValue().put("vehicle_id", vehicleId).put("state", state).put("error_code", errorCode).put("time", AnalyticsHelper.getInstance().getPersonalUsedTime()));
    }

    /**
     * Write callback for the PKI upload. A successful write only logs, since PkiResponseListener
     * decides the outcome when the vehicle replies.
     */
    static final class PkiWriteCallback extends BleWriteCallback {
        private String vehicleId;
        private CalibrateUploader uploader;

        PkiWriteCallback(CalibrateUploader uploader, String vehicleId) {
            this.uploader = uploader;
            this.vehicleId = vehicleId;
        }

        @Override
        public final void onWriteSuccess(int method, int code, byte[] data) {
            LogUtils.d(MultiCalibrateHelper.class, "uploadPKIMultipleCalibration onWriteSuccess");
        }

        @Override
        public final void onWriteFailure(BleException exception) {
            LogUtils.e(MultiCalibrateHelper.class, "uploadPKIMultipleCalibration onWriteFailure() exception:" + exception);
            CalibrateUploader.reportCalibrationResult(vehicleId, 0, exception.getCode());
            if (null != uploader.callback) {
                // The caller gets 3002 on a failed write; the BLE code goes only to analytics.
                uploader.callback.onError(new QuaririaException(3002));
            }
        }
    }

    /**
     * Write callback for the plain upload; like the PKI one, it acts only on failure.
     */
    static final class PlainWriteCallback extends BleWriteCallback {
        private String vehicleId;
        private CalibrateUploader uploader;

        PlainWriteCallback(CalibrateUploader uploader, String vehicleId) {
            this.uploader = uploader;
            this.vehicleId = vehicleId;
        }


        @Override
        public final void onWriteSuccess(int method, int code, byte[] data) {
            LogUtils.d(MultiCalibrateHelper.class, "uploadMultipleCalibration onWriteSuccess");
        }

        @Override
        public final void onWriteFailure(BleException exception) {
            LogUtils.e(MultiCalibrateHelper.class, "uploadMultipleCalibration onWriteFailure() exception:" + exception);
            // A null exception is reported to analytics with error code -1.
            int errorCode = -1;
            if (exception != null) {
                errorCode = exception.getCode();
            }
            CalibrateUploader.reportCalibrationResult(vehicleId, 0, errorCode);
            if (null != uploader.callback) {
                uploader.callback.onError(new QuaririaException(3002));
            }
        }
    }

    /**
     * Response listener for the PKI upload; a response counts as success unless the vehicle refuses
     * it (result 63).
     */
    static final class PkiResponseListener implements BleOnReceiveCallback {
        private String vehicleId;
        private CalibrateUploader uploader;

        PkiResponseListener(CalibrateUploader uploader, String vehicleId) {
            this.uploader = uploader;
            this.vehicleId = vehicleId;
        }

        @Override
        public final void onFail(com.quariria.key.components.dependence.error.BleException exception) {
            LogUtils.e(MultiCalibrateHelper.class, "uploadPKIMultipleCalibration onFail(), exception:" + exception);
            CalibrateUploader.reportCalibrationResult(vehicleId, 0, exception.getCode());
            if (null != uploader.callback) {
                // A failed receive passes the BLE exception itself to the caller, unlike a failed
                // write, which gives 3002.
                uploader.callback.onError(new QuaririaException(exception));
            }
        }

        @Override
        public final void onReceive(Object obj, BleWholeProtocol protocol) {
            BlePKISendMultiCalibrationResponse data = (BlePKISendMultiCalibrationResponse) obj;
            LogUtils.d(MultiCalibrateHelper.class, "uploadPKIMultipleCalibration onReceive() data.getResult()" + data.getResult());
            // For example, result 63 reports state 0 with code 7002, while result 5 reports state
            // 1 with code 0.
            if (data.getResult() == 63) {
                CalibrateUploader.reportCalibrationResult(vehicleId, 0, 7002);
                if (null != uploader.callback) {
                    uploader.callback.onError(new QuaririaException(7002));
                }
                return;
            }
            CalibrateUploader.reportCalibrationResult(vehicleId, 1, 0);
            if (null != uploader.callback) {
                uploader.callback.onSuccess();
            }
        }
    }

    /**
     * Response listener for the plain upload; on any response but a refusal (result 63) it saves
     * the sent data as the last written value for this vehicle.
     */
    static final class PlainResponseListener implements BleOnReceiveCallback {
        private String vehicleId;
        private String calibrateData;
        private CalibrateUploader uploader;

        PlainResponseListener(CalibrateUploader uploader, String vehicleId, String calibrateData) {
            this.uploader = uploader;
            this.vehicleId = vehicleId;
            this.calibrateData = calibrateData;
        }

        @Override
        public final void onFail(com.quariria.key.components.dependence.error.BleException exception) {
            LogUtils.e(MultiCalibrateHelper.class, "uploadMultipleCalibration onFail(), exception:" + exception);
            // Same handling as the PKI receive failure; nothing is cached.
            CalibrateUploader.reportCalibrationResult(vehicleId, 0, exception.getCode());
            if (null != uploader.callback) {
                uploader.callback.onError(new QuaririaException(exception));
            }
        }

        @Override
        public final void onReceive(Object obj, BleWholeProtocol protocol) {
            // A refusal (result 63) fails with 7002 and leaves the cache as it was.
            BleSendMultiCalibrationResponse data = (BleSendMultiCalibrationResponse) obj;
            LogUtils.d(MultiCalibrateHelper.class, "uploadMultipleCalibration onReceive() data.getResult()" + data.getResult());
            if (data.getResult() == 63) {
                CalibrateUploader.reportCalibrationResult(vehicleId, 0, 7002);
                if (null != uploader.callback) {
                    uploader.callback.onError(new QuaririaException(7002));
                }
                return;
            }
            // Saves calibrateData, the hex text as passed in, as the last written data for this
            // vehicle and persists it, all before analytics and the caller hear of success.
            BleCalibrateCache.getInstance().init(InitBusiness.getAppContext()).setLastWriteData(vehicleId, calibrateData).onSave(InitBusiness.getAppContext());
            CalibrateUploader.reportCalibrationResult(vehicleId, 1, 0);
            if (null != uploader.callback) {
                uploader.callback.onSuccess();
            }
        }
    }
}
