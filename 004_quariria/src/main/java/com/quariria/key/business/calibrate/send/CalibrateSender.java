/*
 * Sends the cached calibration data to a vehicle over BLE, choosing a plain or a PKI
 * single-calibration request from the vehicle's secure key policy. calibrate stores the caller's
 * callback in a field. The write callback and the receive listener built for each send report
 * through internalCallback, which forwards to that field. With no cached data, it notifies the
 * global connect listener and reports success without sending anything.
 */
package com.quariria.key.business.calibrate.send;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quariria.key.ble.BleConnectManager;
import com.quariria.key.ble.bean.send.BlePKISendSingleCalibrationRequest;
import com.quariria.key.ble.bean.send.BleSendSingleCalibrationRequest;
import com.quariria.key.ble.logic.BleDataSender;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.VehicleConnector;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.connect.VehicleConnectManager;
import com.quariria.key.cache.BleCalibrateCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.global.ConnectGlobalDelegate;
import com.quariria.key.registry.BleSenderRegistry;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.StringUtils;

public class CalibrateSender {
    /**
     * Each calibrate call overwrites this field, and internalCallback reads it when a result
     * arrives, so results from an earlier send reach the most recent caller.
     */
    protected QuaririaCallback callback;

    public final void calibrate(String vin, @NonNull QuaririaCallback callback) {
        this.callback = callback;
        BleCalibrateCache bleCalibrateCache = BleCalibrateCache.getInstance().init(InitBusiness.getAppContext());
        String data = bleCalibrateCache.getCalibrateData();
        // Both forms of onCalibrateRequest are called, the one without arguments and the one with
        // the vin. The caller's onSuccess follows even though nothing was written.
        if (StringUtils.isEmpty(data)) {// 未获取到标定数据，通知上层
            ConnectGlobalDelegate.getIns().getVehicleConnectListener().onCalibrateRequest();
            ConnectGlobalDelegate.getIns().getVehicleConnectListener().onCalibrateRequest(vin);
            this.callback.onSuccess();
            return;
        }
        // The cached string goes through ByteTools.hexStringToBytes, and the bytes become the
        // request payload. This branch returns, so the PKI branch below runs only when the policy
        // check is true.
        if (!isPkiPolicy(vin)) {
            // 发送标定数据
            BleSendSingleCalibrationRequest request = new BleSendSingleCalibrationRequest();
            request.setParam(vin, ByteTools.hexStringToBytes(data));
            calibration(internalCallback, request, vin);
            return;
        }

        if (isPkiPolicy(vin)) {
            BlePKISendSingleCalibrationRequest request = new BlePKISendSingleCalibrationRequest();
            request.setParam(vin, ByteTools.hexStringToBytes(data));
            calibration(internalCallback, request, vin);
        }
    }

    // 车辆安全策略为 2 时使用 PKI 标定请求
    private boolean isPkiPolicy(String vin) {
        VehicleConnector connector = ((VehicleConnector) VehicleConnectManager.getInstance().get(vin));
        QuaririaVehicleProperty property = connector.getVehicleProperty();
        // A missing vehicle property counts as non-PKI, so only a property whose policy equals 2
        // selects the PKI request.
        return property != null && property.getVehicleSecureKeyPolicy() == 2;
    }

    /**
     * One instance per sender, passed to every send. It checks the field for null because it reads
     * the field at call time.
     */
    private QuaririaCallback internalCallback = new QuaririaCallback() {

        @Override
        public void onSuccess() {
            if (callback != null) {
                callback.onSuccess();
            }
        }

        @Override
        public void onError(QuaririaException exception) {
            if (callback != null) {
                callback.onError(exception);
            }
        }
    };


    /**
     * 发送标定信息
     *
     * @param request 单次标定请求
     * @param vin     车辆 vin
     */
    private void calibration(QuaririaCallback callback, BleSendSingleCalibrationRequest request, String vin) {
        LogUtils.d(CalibrateSender.class, "calibration()");
        // The BLE sender registered for this vin performs the write. An empty vin makes the device
        // argument null.
        BleDataSender bleDataSender = (BleDataSender) BleSenderRegistry.getInstance().get(vin);
        bleDataSender.send(
                TextUtils.isEmpty(vin) ? null : BleConnectManager.getInstance().getBleDevice(vin),
                request, new SingleWriteCallback(callback), new SingleCalibrationListener(callback));
    }

    /**
     * 发送 PKI 标定信息
     *
     * @param request PKI 单次标定请求
     * @param vin     车辆 vin
     */
    private void calibration(QuaririaCallback callback, BlePKISendSingleCalibrationRequest request, String vin) {
        LogUtils.d(CalibrateSender.class, "calibration()");
        BleDataSender bleDataSender = (BleDataSender) BleSenderRegistry.getInstance().get(vin);
        // Same path as the plain overload, but with the PKI request and the PKI write callback and
        // receive listener.
        bleDataSender.send(
                TextUtils.isEmpty(vin) ? null : BleConnectManager.getInstance().getBleDevice(vin),
                request, new PKIWriteCallback(callback), new PKICalibrationListener(callback));
    }

}
