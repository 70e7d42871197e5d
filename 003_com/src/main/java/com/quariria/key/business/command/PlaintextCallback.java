/*
 * Relays the vehicle's reply to a plaintext custom-data request to the listener on the
 * CustomDataSender that created it. Each callback looks up the sender's customData and listener
 * fields at the moment it runs, so the values used are those of the sender's latest sendCustomData
 * call.
 */
package com.quariria.key.business.command;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleCustomPlaintextResponse;
import com.quariria.key.ble.resend.BleProtocolListener;
import com.quariria.key.business.bean.QuaririaVehicleCustomDataResponse;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.listener.VehicleCustomDataListener;

final class PlaintextCallback implements BleProtocolListener<BleCustomPlaintextResponse> {
    /**
     * Link back to the owning sender; this class reads its fields but never writes them.
     */
    private CustomDataSender customDataSender;

    PlaintextCallback(final CustomDataSender customDataSender) {
        this.customDataSender = customDataSender;
    }

    /**
     * A null sender listener is replaced by a new default VehicleCustomDataListener before
     * onFailure is called.
     */
    @Override
    public void onFail(BleException exception) {
        // Protocol failures pass the BleException through inside QuaririaException, unlike the fixed
        // codes 3000 and 3002 used by the sender.
        LogUtils.i("CustomDataSender",
                "writeCustomData onFail " + exception.toString());
        (customDataSender.listener == null ? new VehicleCustomDataListener()
                : customDataSender.listener).onFailure(
                new QuaririaVehicleCustomDataResponse().init(customDataSender.customData),
                new QuaririaException(exception));
    }

    /**
     * On reply, the listener gets the request data plus the bean's data as the response payload.
     */
    @Override
    public void onReceive(BleCustomPlaintextResponse bean, BleWholeProtocol protocol) {
        // A throwaway response is built just for logging, so the object passed to onSuccess is not
        // shared with the log.
        LogUtils.i("CustomDataSender",
                "writeCustomData onReceive " + bean.toString()
                        + " , bean: " + new QuaririaVehicleCustomDataResponse().init(
                        customDataSender.customData));
        (customDataSender.listener == null ? new VehicleCustomDataListener()
                : customDataSender.listener).onSuccess(
                new QuaririaVehicleCustomDataResponse().init(customDataSender.customData)
                        .setResponseData(bean.getData()));
    }
}
