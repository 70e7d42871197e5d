package com.quariria.key.certificate;

import com.quariria.key.ble.bean.send.BlePKISendClearCertRequest;
import com.quariria.key.ble.channel.BleRequestSender;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.d.a.d.O00000oO;
import com.quariria.key.registry.BleSenderRegistry;
import com.quariria.key.secure.KeyIdProvider;
import com.quariria.key.response.ApiResult;

/**
 * Sends the clear-certificate request over BLE, built the same way as the vehicle certificate
 * send.
 */
public class ClearCertSender {

    static final String TAG = ClearCertSender.class.getSimpleName();

    public final void sendClearCert(String vin, O00000oO writer,
                                    QuaririaCallback listener) {
        BlePKISendClearCertRequest request = new BlePKISendClearCertRequest();
        request.setVin(vin);
        ApiResult apiResult = KeyIdProvider.getInstance().getCertData(vin, 6);
        // If certificate data is unavailable, an empty payload is sent instead of failing early.
        request.setData(apiResult.isSuccess() ? (byte[]) apiResult.getData() : new byte[]{});

        // Assumes a registered sender for this vin; a missing one would throw on send.
        BleRequestSender requestSender = BleSenderRegistry.getInstance().get(vin);
        requestSender.send(
                writer,
                request,
                new ClearCertWriteCallback(listener),
                new ClearCertReceiver(listener)
        );
    }
}
