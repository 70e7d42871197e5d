package com.quariria.key.business.calibrate;

import android.os.Build;
import android.text.TextUtils;

import com.quariria.ares.AnalyticsValue;
import com.quariria.key.ble.BleConnectManager;
import com.quariria.key.ble.bean.send.BlePKISendMultiCalibrationRequest;
import com.quariria.key.ble.bean.send.BleSendMultiCalibrationRequest;
import com.quariria.key.ble.logic.BleDataSender;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.calibrate.multi.MultiCalibrateHelper;
import com.quariria.key.business.key.DigitalKeyManager;
import com.quariria.key.cache.AccountCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.analytics.helper.AnalyticsHelper;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.protocol.BleDataSenderManager;
import com.quariria.key.tools.ByteTools;

/**
 * Sends calibration data to the vehicle over BLE, choosing the PKI or plain request by the vehicle
 * key policy.
 */
public final class CalibrateUploader {
    /**
     * Holds the callback of the latest upload only; a second call replaces it for all pending
     * responses.
     */
    QuaririaCallback callback;

    /**
     * calibrateData must be a hex string; property is dereferenced at once, so the later null
     * check never applies.
     */
    public final void uploadCalibration(final String calibrateData, QuaririaVehicleProperty property, final String token, QuaririaCallback callback) {
        this.callback = callback;
        final String vehicleId = property.getVin();
        int userType;
        LogUtils.i(MultiCalibrateHelper.class, "MultiCalibrateHelper : ----------prepareMultiCalibration");
        // Owners are sent user type 1, everyone else 2.
        if (DigitalKeyManager.isVehicleMaster(property)) {
            userType = 1;
        } else {
            userType = 2;
        }
        String phone = AccountCache.getInstance().init(InitBusiness.getAppContext()).getPhoneNumber();
        // Keeps the last 11 characters, e.g. "8613812345678" becomes "13812345678"; a missing
        // phone or one of at most 11 characters is kept as it is.
        if (phone != null && phone.length() > 11) {
            phone = phone.substring(phone.length() - 11);
        }
        boolean isPKI = false;
        // Policy 2 selects the PKI request; every other value uses the plain one.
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
            BleDataSender channel = BleDataSenderManager.getInstance().get(vehicleId);
            BleConnectManager devices = BleConnectManager.getInstance();
            // Only the plain path passes calibrateData to its response listener, which caches it
            // after a successful write.
            channel.send(TextUtils.isEmpty(vehicleId) ? null : devices.getBleDevice(vehicleId), request,
                    new CalibrateUploader$3(this, vehicleId), new CalibrateUploader$5(this, vehicleId, calibrateData));
        }else {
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
                    new CalibrateUploader$2(this, vehicleId), new CalibrateUploader$4(this, vehicleId));
        }
    }

    // state is 1 on success and 0 on failure
    static void reportCalibrationResult(String vehicleId, int state, int errorCode) {
        AnalyticsHelper.getInstance().addSessionExecuteEvent("001998001", new AnalyticsValue().put("vehicle_id", vehicleId).put("state", state).put("error_code", errorCode).put("time", AnalyticsHelper.getInstance().getPersonalUsedTime()));
    }
}
