package com.quariria.key.ble.bean;

import com.quariria.key.components.dependence.error.BleException;

/**
 * 通讯解析接口
 */

public interface IBaseProtocol {

    /**
     * 解析方法
     *
     * @param data     待解析的源数据
     * @param bodyBegin body的开始位置
     * @param vin 车辆的VIN码
     */
    void byte2proto(byte[] data, int bodyBegin, String vin) throws BleException;

    /**
     * 组装方法
     *
     * @return 组装后的报文
     */
    byte[] proto2byte();
}
