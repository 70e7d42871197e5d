/*
 * Sends the stored device certificate for a VIN to the vehicle over BLE. When the vehicle answers
 * with data, that data is forwarded to the server through UploadVehicleInfo, which then completes
 * the callback. A successful reply with no data finishes at once. A failed reply gives 1026, a
 * write failure gives 3002, and a receive-side failure is wrapped whole.
 */
package com.quariria.key.pki.cert;

import android.util.Base64;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BlePKISendCertResponse;
import com.quariria.key.ble.bean.send.BlePKISendCertRequest;
import com.quariria.key.ble.logic.BleOnReceiveCallback;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.dkble.fastble.callback.BleWriteCallback;
import com.quariria.key.components.dependence.dkble.fastble.data.BleDevice;
import com.quariria.key.components.dependence.dkble.fastble.exception.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.protocol.BleDataSenderManager;
import com.quariria.key.tools.ByteTools;

/**
 * 下发车端证书，并上传车端返回的车辆信息
 */
public class SendVCertToBleAndUploadVI {

    private static final String TAG = SendVCertToBleAndUploadVI.class.getSimpleName();

    public void sendVehicleCertToBle(final String vin, final BleDevice bleDevice, final QuaririaCallback callback) {
        final BlePKISendCertRequest sendCertRequest = new BlePKISendCertRequest();
        sendCertRequest.setVin(vin);
        sendCertRequest.setData(CertManager.getDeviceCert(vin));
        // Writes go through the sender for vin. The write callback only logs chunks, so completion
        // is decided in onReceive.
        BleDataSenderManager.getInstance().get(vin).send(bleDevice, sendCertRequest,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        LogUtils.d(TAG, "send vehicle cert onWriteSuccess() current:" + current + ",total:" + total + ",justWrite:" + ByteTools.hexBytes2String(justWrite));
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        LogUtils.d(TAG, "send vehicle cert onWriteFailure() exception:" + exception);
                        // Unlike the clear-certificate sender, the BLE error code is dropped here
                        // and every write failure maps to 3002.
                        callback.onError(new QuaririaException(3002));
                    }
                },
                new BleOnReceiveCallback<BlePKISendCertResponse>() {
                    @Override
                    public void onReceive(BlePKISendCertResponse data, BleWholeProtocol wholeProto) {
                        // Example: a reply with the success flag and a 3-byte payload is
                        // Base64-encoded without line breaks and uploaded. callback then completes
                        // with the server's result, not here.
                        if (data.isSuccess() && null != data.getData() && data.getData().length != 0) {
                            LogUtils.d(TAG, "upload vehicle info: ===" + Base64.encodeToString(data.getData(),Base64.NO_WRAP));
                            new UploadVehicleInfo().uploadVehicleInfo(Base64.encodeToString(data.getData(),Base64.NO_WRAP), callback);
                        } else if (data.isSuccess() && (null == data.getData() || data.getData().length == 0)) {
                            LogUtils.d(TAG, "no need upload vehicle info...");
                            callback.onSuccess();
                        } else {
                            // Any reply whose success flag is false ends in 1026, whatever data it
                            // holds.
                            callback.onError(new QuaririaException(1026));
                        }
                    }

                    @Override
                    public void onFail(com.quariria.key.components.dependence.error.BleException exception) {
                        LogUtils.e(TAG, "send vehicle cert onFail:" + exception);
                        callback.onError(new QuaririaException(exception));
                    }
                });
    }
}
