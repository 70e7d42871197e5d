/*
 * Takes a vehicle-info response from a BLE packet and, when it carries bytes, queues their parsing
 * together with the vin on the shared VehicleInfoHandler thread. Empty payloads are only logged.
 */
package com.quariria.key.ble.logic.processor;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.recv.BleVehicleInfoResponse;
import com.quariria.key.ble.logic.runnable.ParseVehicleInfoRunnable;
import com.quariria.key.ble.logic.runnable.VehicleInfoHandler;
import com.quariria.key.components.implementation.log.LogUtils;

public class BleVehicleInfoProcessor {

    private static final String TAG = "BleVehicleInfoProcessor";

    /**
     * Synchronized on the instance. A proto that is null or not a BleVehicleInfoResponse fails
     * inside the try and is only printed.
     */
    public synchronized void handlerVehicleInfoProto(String vin, BleWholeProtocol wholeProto) {
        try {
            IBaseProtocol proto = wholeProto.getProto();
            onProcessVehicleInfoData(vin, (BleVehicleInfoResponse) proto);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * 处理车辆信息回复
     */
    private void onProcessVehicleInfoData(String vin, BleVehicleInfoResponse data) {

        // A null or zero-length payload is logged as an exception object rather than thrown.
        if (null == data.getData() || 0 >= data.getData().length ) {

            LogUtils.e(TAG, new Exception("车辆信息返回数据为空"));
        } else {

            byte[] finalCarInfo = data.getData();
            VehicleInfoHandler.getInstance().post(new ParseVehicleInfoRunnable(vin, finalCarInfo));
        }
    }

}
