/*
 * Completion listener for the key-slot upload. Success and failure both record the same trace and
 * finish as a connect success, so a failed upload never fails the connection.
 */
package com.quariria.key.business;

import com.quariria.key.business.bean.QuaririaVehicleCustomDataResponse;
import com.quariria.key.business.trace.BusinessLog;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.listener.VehicleCustomDataListener;

final class VehicleConnector$5$3 extends VehicleCustomDataListener {
    private VehicleConnector$5 owner;

    VehicleConnector$5$3(VehicleConnector$5 o) {
        super();
        owner = o;
    }

    @Override
    public final void onSuccess(QuaririaVehicleCustomDataResponse quaririaVehicleCustomDataResponse) {
        BusinessLog.record("车辆连接完成");
        owner.vehicleConnector.onConnectSuccess();
    }

    @Override
    public final void onFailure(QuaririaVehicleCustomDataResponse quaririaVehicleCustomDataResponse, QuaririaException quaririaException) {
        BusinessLog.record("车辆连接完成");
        owner.vehicleConnector.onConnectSuccess();
    }
}
