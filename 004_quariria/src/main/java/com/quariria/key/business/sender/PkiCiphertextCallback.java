/*
 * Receive callback for PKI encrypted custom data, used when the vehicle's key policy is 2. It
 * reports a reply or failure to the owning CustomDataSender's listener, using the request and
 * listener stored by that sender's latest sendCustomData call. When no listener is stored, a new
 * default VehicleCustomDataListener receives the call.
 */
package com.quariria.key.business.sender;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BlePKICustomCiphertextResponse;
import com.quariria.key.ble.logic.BleOnReceiveCallback;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.business.bean.QuaririaVehicleCustomDataResponse;
import com.quariria.key.listener.VehicleCustomDataListener;

final class PkiCiphertextCallback implements BleOnReceiveCallback<BlePKICustomCiphertextResponse> {
    private CustomDataSender sender;

    PkiCiphertextCallback(CustomDataSender sender) {
        this.sender = sender;
    }

    @Override
    public void onFail(BleException e) {
        LogUtils.i("CustomDataSender", "writeCustomData onFail " + e.toString());
        VehicleCustomDataListener listener = sender.listener == null
                ? new VehicleCustomDataListener() : sender.listener;
        // The BleException becomes the cause of the QuaririaException, and the response still
        // carries the stored VIN and request bytes.
        listener.onFailure(new QuaririaVehicleCustomDataResponse().init(sender.customData), new QuaririaException(e));
    }

    @Override
    public void onReceive(BlePKICustomCiphertextResponse o, BleWholeProtocol bleProtocol) {
        LogUtils.i("CustomDataSender", "writeCustomData onReceive " + o.toString()
                + " , bean: " + new QuaririaVehicleCustomDataResponse().init(sender.customData));
        VehicleCustomDataListener listener = sender.listener == null
                ? new VehicleCustomDataListener() : sender.listener;
        // Only the reply's data bytes are kept; the BleWholeProtocol argument is not used.
        listener.onSuccess(new QuaririaVehicleCustomDataResponse().init(sender.customData).setResponseData(o.getData()));
    }
}
