/*
 * Checks that a vehicle-info response carries a payload, then queues its parsing as a task on the
 * shared VehicleInfoThread, so parsing runs off the caller's thread.
 */
package com.quariria.key.ble.processor;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BleVehicleInfoResponse;
import com.quariria.key.ble.task.VehicleInfoThread;
import com.quariria.key.business.vehicle.ParseVehicleInfoRunnable;
import com.quariria.key.components.implementation.log.LogUtils;

public final class VehicleInfoProcessor {

    /**
     * 处理车辆信息
     */
    public static void process(String vin, BleWholeProtocol BleWholeProtocol) {

        try {
            // The cast assumes callers pass only vehicle-info responses; any other body throws
            // ClassCastException, which the catch below prints.
            BleVehicleInfoResponse bleVehicleInfo = (BleVehicleInfoResponse) BleWholeProtocol.getProto();
            // A null or empty payload is logged and nothing is queued.
            if (null == bleVehicleInfo.getData() || bleVehicleInfo.getData().length <= 0) {
                LogUtils.e("BleVehicleInfoProcessor", new Exception("车辆信息返回数据为空"));
                return;
            }
            byte[] vehicleInfoData = bleVehicleInfo.getData();
            VehicleInfoThread.getInstance().postTask(new ParseVehicleInfoRunnable(vin, vehicleInfoData));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
