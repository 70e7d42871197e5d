/*
 * Sends multi-point calibration data to the vehicle over BLE and reports the outcome through a
 * callback. upload stores the callback in a package-visible field that the write and result
 * listeners read when their events arrive, so a second upload on the same instance replaces the
 * callback the first upload's listeners will call. The request carries the trimmed phone number, a
 * user type from key ownership, the device brand and model, the decoded calibration data and the
 * token. The vehicle's secure key policy picks either the PKI request with its PKI listeners, or
 * the plain request with listeners that also keep the raw data.
 */
package com.quariria.key.business.calibrate;

import android.os.Build;
import android.text.TextUtils;

import com.quariria.key.ble.BleBizConnector;
import com.quariria.key.ble.BleEventDispatcher;
import com.quariria.key.ble.bean.send.BlePKISendMultiCalibrationRequest;
import com.quariria.key.ble.bean.send.BleSendMultiCalibrationRequest;
import com.quariria.key.ble.resend.BleDataSender;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.calibrate.multi.MultiCalibrateHelper;
import com.quariria.key.business.digitalkey.DigitalKeyManager;
import com.quariria.key.cache.AccountCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.factory.BleDeviceFactory;
import com.quariria.key.tools.ByteTools;

public final class MultiCalibrationUploader {

    /**
     * Written by upload and read by all four listeners; when it is null they still report
     * analytics but notify nobody.
     */
    QuaririaCallback callback;

    public MultiCalibrationUploader() {
    }

    public void upload(String rawData, QuaririaVehicleProperty vehicleProperty, String token, QuaririaCallback callback) {
        this.callback = callback;
        // vehicleProperty is dereferenced here, so callers must pass a non-null property.
        final String vin = vehicleProperty.getVin();
        // The token and the raw calibration data are kept out of the log.
        LogUtils.i(MultiCalibrateHelper.class, "MultiCalibrateHelper : ----------prepareMultiCalibration");
        //usertype,1车主，2普通用户
        byte userType = DigitalKeyManager.isOwnerKey(vehicleProperty) ? (byte)0x01 : (byte)0x02;

        // The account cache is refreshed against the app context before the phone number is read,
        // so the request uses the current account's number.
        AccountCache accountCache = AccountCache.getInstance().refreshIfChanged(InitBusiness.getContext());
        String ph = accountCache.getPhoneNumber();
        // Keeps the last 11 characters of the phone number. For example, "8613812345678" becomes
        // "13812345678". A missing number or one of at most 11 characters is kept as it is.
        if (ph != null && ph.length() > 11) {
            ph = ph.substring(ph.length() - 11);
        }

        // secure key policy 2 uses the PKI protocol
        boolean pkiFlag = vehicleProperty != null
                && vehicleProperty.getVehicleSecureKeyPolicy() == 2;

        //PKI与非PKI协议不一致，发往车端的数据需要区分
        if (!pkiFlag) {
            BleSendMultiCalibrationRequest blePKISendMultiCalibrationRequest = new BleSendMultiCalibrationRequest();
            blePKISendMultiCalibrationRequest.setVin(vin);
            blePKISendMultiCalibrationRequest.setPhone(ph);
            blePKISendMultiCalibrationRequest.setUserType(userType);
            // Both branches always send user permission 0.
            blePKISendMultiCalibrationRequest.setUserPermission((byte) 0);
            blePKISendMultiCalibrationRequest.setBrand(Build.BRAND);
            blePKISendMultiCalibrationRequest.setModel(Build.MODEL);
            // rawData is a hex string decoded to bytes for the vehicle. Only the plain path's
            // result listener keeps the original string so it can cache it.
            blePKISendMultiCalibrationRequest.setCalibrateParam(ByteTools.hexStringToBytes(rawData));
            blePKISendMultiCalibrationRequest.setToken(token);
            // An empty VIN sends with a null connection and skips the connector lookup, while the
            // sender is still fetched by that VIN.
            LogUtils.d(MultiCalibrateHelper.class, "uploadMultipleCalibration()");
            ((BleDataSender) BleDeviceFactory.getInstance().get(vin)).sendToDevice(
                    TextUtils.isEmpty(vin) ? null
                            : ((BleBizConnector) BleEventDispatcher.getInstance().get(vin)).getConnection(),
                    blePKISendMultiCalibrationRequest,
                    new WriteListener(this,vin),
                    new UploadResultListener(this,vin,rawData));
        } else {
            // This fills the same fields as the plain request. Only the request class and the
            // listeners differ, and the PKI result listener is given no raw data.
            BlePKISendMultiCalibrationRequest blePKISendMultiCalibrationRequest = new BlePKISendMultiCalibrationRequest();
            blePKISendMultiCalibrationRequest.setVin(vin);
            blePKISendMultiCalibrationRequest.setPhone(ph);
            blePKISendMultiCalibrationRequest.setUserType(userType);
            blePKISendMultiCalibrationRequest.setUserPermission((byte) 0);
            blePKISendMultiCalibrationRequest.setBrand(Build.BRAND);
            blePKISendMultiCalibrationRequest.setModel(Build.MODEL);
            blePKISendMultiCalibrationRequest.setCalibrateParam(ByteTools.hexStringToBytes(rawData));
            blePKISendMultiCalibrationRequest.setToken(token);
            LogUtils.d(MultiCalibrateHelper.class, "uploadMultipleCalibration()");
            ((BleDataSender) BleDeviceFactory.getInstance().get(vin)).sendToDevice(
                    TextUtils.isEmpty(vin) ? null
                            : ((BleBizConnector) BleEventDispatcher.getInstance().get(vin)).getConnection(),
                    blePKISendMultiCalibrationRequest,
                    new PkiWriteListener(this,vin),
                    new PkiUploadResultListener(this,vin));
        }
    }

}
