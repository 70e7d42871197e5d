/*
 * Sends a clear-certificate request over BLE for one vehicle. It loads stored certificate data for
 * the VIN from DKTAHelper, attaches it to the request, and hands the request to that VIN's
 * registered BleDataSender together with a write callback and a reply receiver that share the same
 * listener.
 */
package com.quariria.key.certificate;

import com.quariria.key.ble.bean.send.BlePKISendClearCertRequest;
import com.quariria.key.ble.logic.BleDataSender;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.dkble.fastble.data.BleDevice;
import com.quariria.key.registry.BleSenderRegistry;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;

public class ClearCertSender {

    static final String TAG = ClearCertSender.class.getSimpleName();

    public final void sendClearCert(String vin, BleDevice writer,
                                    QuaririaCallback listener) {
        BlePKISendClearCertRequest request = new BlePKISendClearCertRequest();
        request.setVin(vin);
        ResponseConfig apiResult = DKTAHelper.getInstance().loadCertificate(vin, 6);
        // When loading fails the request still goes out, carrying an empty byte array.
        request.setData(apiResult.isSuccess() ? (byte[]) apiResult.getResData() : new byte[]{});

        BleDataSender requestSender = BleSenderRegistry.getInstance().get(vin);
        // Write failures and reply results both report to the same listener, so it can hear from
        // either path.
        requestSender.send(
                writer,
                request,
                new ClearCertWriteCallback(listener),
                new ClearCertReceiver(listener)
        );
    }
}
