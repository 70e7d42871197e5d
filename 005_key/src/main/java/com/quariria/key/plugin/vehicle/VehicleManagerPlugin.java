package com.quariria.key.plugin.vehicle;

import com.quariria.key.config.vehicle.VehicleStatusInfo;

import java.util.ArrayList;

/**
 * 车辆管理器，主要用于车辆信息的维护以及车辆相关信息
 */
public class VehicleManagerPlugin {

    /**
     * 获取车辆状态信息
     * @param vehicleStatus 车辆状态信息字节数组
     * @return 车辆状态信息
     */
    public static VehicleStatusInfo getVehicleStatusInfo(byte[] vehicleStatus) {
        // A new transfer object is made on every call; it keeps no state between calls.
        return getTransfer().onTransfer(vehicleStatus);
    }

    /**
     * 获取报警信息
     * @param vehicleStatus 车辆状态信息字节数组
     * @return 报警信息
     */
    public static ArrayList<Integer> getWarnItemList(byte[] vehicleStatus){
     // This decodes the data again instead of reusing an earlier getVehicleStatusInfo result.
     return  getTransfer().getWarnItemList(vehicleStatus);
    }

    /**
     * 获取转换对象
     * @return 信息转换对象
     */
    private static VehicleStatusInfoTransfer getTransfer(){
        return new CustomVehicleStatusInfoTransfer();
    }
}
