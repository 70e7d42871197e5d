/*
 * After a connection, sends the cached calibration data to the vehicle over BLE. When nothing is
 * cached, it asks the app listener to request calibration instead. checkCalibrateAfterConnect
 * stores the caller's callback in a field and picks a plain or PKI request from the vehicle
 * property. It passes innerCallBack, which forwards results to that field. The two upload methods
 * send the request and map write failure, receipt and receive failure onto the callback they are
 * given.
 */
package com.quariria.key.business.calibrate.single;

import androidx.annotation.NonNull;

import com.quariria.key.ble.BleConnectManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BlePKISendSingleCalibrationResponse;
import com.quariria.key.ble.bean.recv.BleSendSingleCalibrationResponse;
import com.quariria.key.ble.bean.send.BlePKISendSingleCalibrationRequest;
import com.quariria.key.ble.bean.send.BleSendSingleCalibrationRequest;
import com.quariria.key.ble.logic.BleOnReceiveCallback;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.business.connect.ConnectTool;
import com.quariria.key.business.connect.VehicleConnectManager;
import com.quariria.key.cache.BleCalibrateCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.global.ConnectGlobalDelegate;
import com.quariria.key.protocol.BleDataSenderManager;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.StringUtils;

public class SingleCalibrationHelper {

    /**
     * Replaced on each checkCalibrateAfterConnect call. innerCallBack reads it only when a result
     * arrives, so a later call redirects results still pending from an earlier one.
     */
    protected QuaririaCallback calibrateCallback;
    /**
     * Forwards each result to calibrateCallback as it stands at that moment, and does nothing
     * while that field is null.
     */
    private QuaririaCallback innerCallBack = new QuaririaCallback() {
        @Override
        public void onSuccess() {
            if (null != calibrateCallback) {
                calibrateCallback.onSuccess();
            }
        }

        @Override
        public void onError(QuaririaException e) {
            if (null != calibrateCallback) {
                calibrateCallback.onError(e);
            }
        }
    };

    /**
     * 连接成功后检查标定
     */
    public void checkCalibrateAfterConnect(String vin, @NonNull QuaririaCallback callback) {
        this.calibrateCallback = callback;
        // The cached data is read without a VIN.
        String calibrateData = BleCalibrateCache.getInstance().init(InitBusiness.getAppContext()).getCalibrateData();
        // With no cached data, both listener overloads are called and success is reported at once,
        // with no BLE traffic.
        if (StringUtils.isEmpty(calibrateData)) {
            ConnectGlobalDelegate.getIns().getVehicleConnectListener().onCalibrateRequest();
            ConnectGlobalDelegate.getIns().getVehicleConnectListener().onCalibrateRequest(vin);
            calibrateCallback.onSuccess();
        } else {
            // PKI vehicles get the PKI request class and plain vehicles the plain one. Both carry
            // the cached hex string converted to bytes.
            if (!ConnectTool.isPKI(VehicleConnectManager.getInstance().get(vin).getVehicleProperty())) {
                BleSendSingleCalibrationRequest request = new BleSendSingleCalibrationRequest();
                request.setParam(vin, ByteTools.hexStringToBytes(calibrateData));
                uploadSingleCalibration(vin, request, innerCallBack);
            } else if (ConnectTool.isPKI(VehicleConnectManager.getInstance().get(vin).getVehicleProperty())) {
                BlePKISendSingleCalibrationRequest request = new BlePKISendSingleCalibrationRequest();
                request.setParam(vin, ByteTools.hexStringToBytes(calibrateData));
                uploadPKISingleCalibration(vin, request, innerCallBack);
            }
        }
    }

    /**
     * A write success does nothing, so the outcome waits for receipt or receive failure. Any
     * received response counts as success; getResult is only logged. A write failure reports its
     * code and description.
     */
    protected void uploadSingleCalibration(final String vin, final BleSendSingleCalibrationRequest loginSession, final QuaririaCallback callback) {
        LogUtils.d(SingleCalibrationHelper.class, "calibration()");
        BleDataSenderManager.getInstance().get(vin).send(BleConnectManager.getInstance().getBleDevice(vin), loginSession, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                LogUtils.d(SingleCalibrationHelper.class, "calibration onWriteSuccess");
                //什么都不用做
            }

            @Override
            public void onWriteFailure(BleException exception) {
                LogUtils.e(SingleCalibrationHelper.class, "calibration onWriteFailure() exception:" + exception);
                if (null != callback) {
                    callback.onError(new QuaririaException(exception.getCode(), exception.getDescription()));
                }
            }
        }, new BleOnReceiveCallback<BleSendSingleCalibrationResponse>() {
            @Override
            public void onReceive(BleSendSingleCalibrationResponse data, BleWholeProtocol wholeProto) {
                LogUtils.d(SingleCalibrationHelper.class, "calibration onReceive() data.getResult()" + data.getResult());
                if (null != callback) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFail(com.quariria.key.components.dependence.error.BleException exception) {
                LogUtils.e(SingleCalibrationHelper.class, "calibration onFail(),exception:" + exception);
                if (null != callback) {
                    callback.onError(new QuaririaException(exception));
                }
            }
        });
    }

    /**
     * Same flow as uploadSingleCalibration, using the PKI request and response types. Any response
     * again counts as success.
     */
    protected void uploadPKISingleCalibration(final String vin, final BlePKISendSingleCalibrationRequest loginSession, final QuaririaCallback callback) {
        LogUtils.d(SingleCalibrationHelper.class, "calibration()");
        BleDataSenderManager.getInstance().get(vin).send(BleConnectManager.getInstance().getBleDevice(vin), loginSession, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                LogUtils.d(SingleCalibrationHelper.class, "calibration onWriteSuccess");
                //什么都不用做
            }

            @Override
            public void onWriteFailure(BleException exception) {
                LogUtils.e(SingleCalibrationHelper.class, "calibration onWriteFailure() exception:" + exception);
                if (null != callback) {
                    callback.onError(new QuaririaException(exception.getCode(), exception.getDescription()));
                }
            }
        }, new BleOnReceiveCallback<BlePKISendSingleCalibrationResponse>() {
            @Override
            public void onReceive(BlePKISendSingleCalibrationResponse data, BleWholeProtocol wholeProto) {
                LogUtils.d(SingleCalibrationHelper.class, "calibration onReceive() data.getResult()" + data.getResult());
                if (null != callback) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFail(com.quariria.key.components.dependence.error.BleException exception) {
                LogUtils.e(SingleCalibrationHelper.class, "calibration onFail(),exception:" + exception);
                if (null != callback) {
                    callback.onError(new QuaririaException(exception));
                }
            }
        });
    }
}
