/*
 * Sends the post-connection identity authentication request for one vehicle over BLE and routes
 * the outcome to an AuthListener. setVehicleProperty and setListener must be called before
 * connectAuth, which dereferences both. Write failures are reported here, while the vehicle's
 * reply goes to AuthResponseListener, which reads this object's fields and may call connectAuth
 * again after clearing the vehicle certificate.
 */
package com.quariria.key.activation;

import com.quariria.key.ble.bean.send.BlePKIConnectAuthRequest;
import com.quariria.key.ble.resend.BleDataSender;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.components.dependence.ble.core.callback.BleWriteCallback;
import com.quariria.key.components.dependence.ble.core.command.BleCommand;
import com.quariria.key.components.dependence.ble.core.exception.WriteError;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.factory.BleDeviceFactory;
import com.quariria.key.tools.ByteTools;

/**
 * 连接后身份认证
 */
public final class ConnectAuthActuator {
    /**
     * Supplies the VIN that names both the request and the BLE sender to use.
     */
    QuaririaVehicleProperty vehicleProperty;
    /**
     * Defaults to false; AuthResponseListener reads it to choose between asking for a certificate
     * update and reporting a converted error.
     */
    boolean retryEnabled = false;
    /**
     * Package-visible so the response and renew callbacks can report to it.
     */
    AuthListener listener;

    /**
     * 设置车控信息
     */
    public final ConnectAuthActuator setVehicleProperty(
        QuaririaVehicleProperty vehicleProperty, boolean retryEnabled) {
        this.vehicleProperty = vehicleProperty;
        this.retryEnabled = retryEnabled;
        return this;
    }

    /**
     * 设置监听
     */
    public final ConnectAuthActuator setListener(AuthListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 执行方法
     */
    public final void connectAuth(BleCommand command) {
        LogUtils.i("ConnectAuthActuator","---------开始连接-身份认证-------");
        final String vin = vehicleProperty.getVin();
        BlePKIConnectAuthRequest blePKIConnectAuthRequest = new BlePKIConnectAuthRequest(vin);
        // An invalid request is reported as code 2017 and nothing is sent.
        if (!blePKIConnectAuthRequest.isValidRequest()) {
            listener.onError2(new QuaririaException(2017));
            return;
        }
        // The cast and the call assume the factory holds a BleDataSender for this VIN.
        BleDataSender bleDataSender = (BleDataSender) BleDeviceFactory.getInstance()
                .get(vin);
        // Write progress is only logged per chunk; the reply goes to a new AuthResponseListener
        // holding this actuator, the VIN and the command.
        bleDataSender.sendToDevice(command,
                blePKIConnectAuthRequest, new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        LogUtils.d(
                            "ConnectAuthActuator",
                                new StringBuilder("writerAuth onWriteSuccess()")
                                    .append(" current:").append(current).append(",total:")
                                    .append(total).append(",justWrite:")
                                    .append(ByteTools.hexBytes2String(justWrite))
                                    .toString());
                    }

                    @Override
                    public void onWriteFailure(WriteError exception) {
                        LogUtils.d(
                            "ConnectAuthActuator",
                                new StringBuilder("writerAuth onWriteFailure()")
                                    .append(" exception:")
                                    .append(exception).toString());
                        // A failed write is reported as code 3002.
                        listener.onError2(new QuaririaException(3002));
                    }
                }, new AuthResponseListener(this, vin, command));

    }


    /**
     * Auth listener
     */
    public interface AuthListener {
        /**
         * 认证成功回调方法
         *
         * @param vin VIN值
         */
        void onAuthSuccess(String vin);

        /**
         * 连接身份认证失败回调方法
         *
         * @param exception 异常
         */
        void onError2(QuaririaException exception);

        /**
         * 证书更新回调
         */
        void onNeedCertUpdate(String vin);
    }
}
