/*
 * Sends the stored certificate data for a VIN to the vehicle over BLE, through the VIN's
 * registered BleDataSender. SendCertWriteCallback reports write failures, and SendCertReceiver
 * handles the reply and any follow-up upload.
 */
package com.quariria.key.certificate;

import com.quariria.key.ble.bean.send.BlePKISendCertRequest;
import com.quariria.key.ble.logic.BleDataSender;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.dependence.dkble.fastble.data.BleDevice;
import com.quariria.key.registry.BleSenderRegistry;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;

public class VehicleCertSender {

    static final String TAG = VehicleCertSender.class.getSimpleName();

    public final void sendVehicleCert(
            String vin,
            BleDevice writer,
            QuaririaCallback callback
    ) {
        BlePKISendCertRequest request = new BlePKISendCertRequest();
        request.setVin(vin);
        ResponseConfig apiResult = DKTAHelper.getInstance().loadCertificate(vin, 6);
        // If loading fails, an empty byte array is sent instead of stopping the request.
        request.setData(apiResult.isSuccess() ? (byte[]) apiResult.getResData() : new byte[]{});

        BleDataSender sender = BleSenderRegistry.getInstance().get(vin);

        // The write and reply handlers share the same callback, so either of them can end the
        // flow.
        sender.send(
                writer,
                request,
                new SendCertWriteCallback(callback),
                new SendCertReceiver(vin, callback)
        );
    }

}
