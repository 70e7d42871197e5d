package com.quariria.key.plugin.vehicle;

import com.quariria.key.config.vehicle.VehicleStatusInfo;

import java.util.ArrayList;

/**
 * 车辆信息转换接口
 */
public interface VehicleStatusInfoTransfer {

    /**
     * 将车辆状态字节数组转换为车辆状态信息
     * @param data 车辆状态字节数组
     * @return 车辆状态信息
     */
    VehicleStatusInfo onTransfer(byte[] data);

    /**
     * 获取报警信息
     * @param data 车辆状态字节数组
     */
    @SuppressWarnings("unused")
    ArrayList<Integer> getWarnItemList(byte[] data);
}
