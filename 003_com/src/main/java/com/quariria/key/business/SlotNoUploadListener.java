/*
 * Listener for the slot-number upload that ends the connection the same way on both outcomes. It
 * logs the total connect time and calls onConnectSuccess on the callback's connector, so a failed
 * upload never fails the connection.
 */
package com.quariria.key.business;

import com.quariria.key.business.bean.QuaririaVehicleCustomDataResponse;
import com.quariria.key.business.vehicle.TimeLogger;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.listener.VehicleCustomDataListener;

final class SlotNoUploadListener extends VehicleCustomDataListener {
    private SlotNoUploadCallback uploadCallback;

    SlotNoUploadListener(SlotNoUploadCallback uploadCallback) {
        this.uploadCallback = uploadCallback;
    }

    @Override
    public void onSuccess(QuaririaVehicleCustomDataResponse response) {
        TimeLogger.logTotal("车辆连接完成");
        uploadCallback.connector.onConnectSuccess();
    }

    @Override
    public void onFailure(QuaririaVehicleCustomDataResponse response, QuaririaException exception) {
        TimeLogger.logTotal("车辆连接完成");
        uploadCallback.connector.onConnectSuccess();
    }
}
