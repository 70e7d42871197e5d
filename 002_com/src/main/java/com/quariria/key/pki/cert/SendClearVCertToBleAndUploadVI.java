/*
 * Sends the stored device certificate for a VIN to the vehicle over BLE in a
 * BlePKISendClearCertRequest and reports the vehicle's reply through a QuaririaCallback. Writing
 * and replying are tracked by two separate callbacks. The write callback only logs each chunk on
 * success and reports write failures. The receive callback turns the response's success flag into
 * onSuccess or error 1026.
 */
package com.quariria.key.pki.cert;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BlePKISendClearCertResponse;
import com.quariria.key.ble.bean.send.BlePKISendClearCertRequest;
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
 * 下发明文车端证书
 */
public class SendClearVCertToBleAndUploadVI {

    private static final String TAG = SendClearVCertToBleAndUploadVI.class.getSimpleName();

    public void sendClearVehicleCertToBle(final String vin, final BleDevice bleDevice, final QuaririaCallback callback) {
        final BlePKISendClearCertRequest sendCertRequest = new BlePKISendClearCertRequest();
        sendCertRequest.setVin(vin);
        // The payload comes from CertManager.getDeviceCert for the same vin that selects the
        // sender below.
        sendCertRequest.setData(CertManager.getDeviceCert(vin));
        // The sender is looked up by vin, and the request is written to the bleDevice passed in.
        BleDataSenderManager.getInstance().get(vin).send(bleDevice, sendCertRequest,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        // Called for each written chunk with current and total, so a successful
                        // write is not completion; only onReceive reports success.
                        LogUtils.d(TAG, "writerAuth onWriteSuccess() current:" + current + ",total:" + total + ",justWrite:" + ByteTools.hexBytes2String(justWrite));
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        // The BLE write error code is passed through unchanged as the
                        // QuaririaException code.
                        LogUtils.d(TAG, "writerAuth onWriteFailure() exception:" + exception);
                        callback.onError(new QuaririaException(exception.getCode()));
                    }
                },
                new BleOnReceiveCallback<BlePKISendClearCertResponse>() {
                    @Override
                    public void onReceive(BlePKISendClearCertResponse data, BleWholeProtocol wholeProto) {
                        if (data.isSuccess()) {
                            callback.onSuccess();
                        } else {
                            callback.onError(new QuaririaException(1026));
                        }
                    }

                    @Override
                    public void onFail(com.quariria.key.components.dependence.error.BleException exception) {
                        LogUtils.e(TAG, "writeAuth onFail:" + exception);
                        // This BleException is the protocol-layer type, not the fastble one above.
                        // It is wrapped whole instead of being reduced to a code.
                        callback.onError(new QuaririaException(exception));
                    }
                });
    }
}
