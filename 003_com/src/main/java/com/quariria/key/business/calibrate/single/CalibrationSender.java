/*
 * Sends previously cached calibration data back to a vehicle over BLE. calibrate reads a hex
 * string from BleCalibrateCache. If nothing is cached, it asks the global listener to request a
 * calibration and reports success at once. Otherwise it sends the PKI request with the PKI
 * callbacks when the vehicle property's secure key policy is 2. In every other case, including a
 * missing property, it sends the plain request with SendWriteCallback and SendReceiveCallback.
 * Both callback pairs report through forwardCallback, which relays to the callback stored by the
 * latest calibrate call.
 */
package com.quariria.key.business.calibrate.single;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quariria.key.ble.BleBizConnector;
import com.quariria.key.ble.BleEventDispatcher;
import com.quariria.key.ble.bean.send.BlePKISendSingleCalibrationRequest;
import com.quariria.key.ble.bean.send.BleSendSingleCalibrationRequest;
import com.quariria.key.ble.resend.BleDataSender;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.VehicleConnector;
import com.quariria.key.business.vehicle.VehicleConnectionPool;
import com.quariria.key.cache.BleCalibrateCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.delegate.ConnectGlobalDelegate;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.factory.BleDeviceFactory;
import com.quariria.key.registry.BleConnectionMap;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.StringUtils;

public class CalibrationSender {
    /**
     * Target of forwardCallback; it is overwritten on each calibrate call, so a reply that arrives
     * after a second call goes to the newer caller.
     */
    protected QuaririaCallback callback;

    public final void calibrate(String vin, @NonNull QuaririaCallback callback) {
        this.callback = callback;
        String calibrateData = BleCalibrateCache.getInstance().init(InitBusiness.getContext()).getCalibrateData();
        // Empty cache: both listener overloads, with and without the VIN, are told a calibration
        // is needed, and the call counts as done without any BLE traffic.
        if (StringUtils.isEmpty(calibrateData)) {
            ConnectGlobalDelegate.getInstance().getListener().onCalibrateRequest();
            ConnectGlobalDelegate.getInstance().getListener().onCalibrateRequest(vin);
            callback.onSuccess();
            return;
        }
        // A null property lands in this plain branch; the else-if below is its exact complement,
        // so exactly one request is sent.
        if (((null == ((VehicleConnector) (VehicleConnectionPool.getInstance().get(vin))).getVehicleProperty()) ||
                (((VehicleConnector) (VehicleConnectionPool.getInstance().get(vin))).getVehicleProperty().getVehicleSecureKeyPolicy() != 2))) {
            BleSendSingleCalibrationRequest bleSendSingleCalibrationRequest = new BleSendSingleCalibrationRequest();
            // Cached data is a hex string; for example, "0A1B" becomes the two bytes 0x0A 0x1B.
            bleSendSingleCalibrationRequest.setParam(vin, ByteTools.hexStringToBytes(calibrateData));
            LogUtils.d(CalibrationSender.class, "calibration()");
            BleDataSender sender = (BleDataSender) BleDeviceFactory.getInstance().get(vin);
            BleConnectionMap connectionMap = BleEventDispatcher.getInstance();
            // An empty VIN passes a null connection; otherwise the connection comes from the
            // dispatcher's entry for this VIN.
            sender.sendToDevice(TextUtils.isEmpty(vin) ? null : ((BleBizConnector) connectionMap.get(vin)).getConnection(),
                    bleSendSingleCalibrationRequest, new SendWriteCallback(forwardCallback), new SendReceiveCallback(forwardCallback));
        } else if ((null != ((VehicleConnector) (VehicleConnectionPool.getInstance().get(vin))).getVehicleProperty()) &&
                (((VehicleConnector) (VehicleConnectionPool.getInstance().get(vin))).getVehicleProperty().getVehicleSecureKeyPolicy() == 2)) {
            BlePKISendSingleCalibrationRequest blePKISendSingleCalibrationRequest = new BlePKISendSingleCalibrationRequest();
            blePKISendSingleCalibrationRequest.setParam(vin, ByteTools.hexStringToBytes(calibrateData));
            LogUtils.d(CalibrationSender.class, "calibration()");
            BleDataSender sender = (BleDataSender) BleDeviceFactory.getInstance().get(vin);
            BleConnectionMap connectionMap = BleEventDispatcher.getInstance();
            sender.sendToDevice(TextUtils.isEmpty(vin) ? null : ((BleBizConnector) connectionMap.get(vin)).getConnection(),
                    blePKISendSingleCalibrationRequest, new PkiWriteCallback(forwardCallback), new PkiReceiveCallback(forwardCallback));
        }
    }

    /**
     * Reads the callback field when a result arrives, not when the request is sent; the null
     * checks skip delivery while no calibrate call has stored one.
     */
    private QuaririaCallback forwardCallback = new QuaririaCallback() {
        @Override
        public void onSuccess() {
            if (null != callback) callback.onSuccess();
        }

        @Override
        public void onError(QuaririaException exception) {
            if (null != callback) callback.onError(exception);
        }
    };

}
