package com.quariria.key.listener;

import com.quariria.key.business.bean.QuaririaBleDevice;
import com.quariria.key.compat.stone.business.exception.VckException;
import com.quariria.key.exception.QuaririaException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 车端连接状态变化的回调接口
 */
public class VehicleConnectListener {
    /**
     * 已成功建立连接的回调
     *
     * @param hashCode 连接的车辆的hashcode
     */
    public void onConnected(String hashCode) {
    }

    /**
     * 连接失败的回调
     *
     * @param hashCode     连接失败的车辆hashcode
     * @param vckException 连接异常
     * @deprecated Replace by {@link #onConnectFail(String, QuaririaException)}
     */
    @Deprecated
    public void onConnectFailure(String hashCode, VckException vckException) {
    }

    /**
     * 连接失败的回调
     *
     * @param hashCode        连接失败的车辆hashcode
     * @param quaririaException 连接异常，具体内容参照@QuaririaException
     */
    public void onConnectFail(String hashCode, QuaririaException quaririaException) {
    }

    /**
     * 断开连接的回调
     *
     * @param hashCode 连接断开的车辆hashcode
     */
    public void onDisconnect(String hashCode) {
    }

    /**
     * 断开连接的回调
     *
     * @param hashCode        连接断开的车辆hashcode
     * @param quaririaException 断开连接的异常，具体内容参照@QuaririaException
     */
    public void onDisconnect(String hashCode, QuaririaException quaririaException) {
    }

    /**
     * 返回屏幕显示配对码的回调.
     *
     * @param content 需要显示的配对码的字符串描述
     * @deprecated Replace by {@link #onReceivePairCode(String, String)}
     */
    @Deprecated
    public void onPairCode(String hashCode, String content) {
    }

    /**
     * 返回屏幕显示配对码的回调.
     *
     * @param hashCode 车辆唯一identifier
     * @param content  需要显示的配对码的字符串描述
     */
    public void onReceivePairCode(String hashCode, String content) {
    }

    /**
     * 配对结果信息的回调
     * Deprecated语句，使用新版回调替代接收，新版回调增加车辆hashcode
     *
     * @deprecated Replace by {@link #onPairCompleted(String)}
     */
    @Deprecated
    public void onPairCompleted() {
    }

    /**
     * 配对结果信息的回调
     *
     * @param hashCode 车辆唯一identifier
     */
    public void onPairCompleted(String hashCode) {
    }

    /**
     * 校准请求的回调，Deprecated语句，使用新版回调替代接收，新版回调增加车辆hashcode
     *
     * @deprecated Replace by {@link #onCalibrateRequest(String)}
     */
    @Deprecated
    public void onCalibrateRequest() {
    }

    /**
     * 校准请求的回调
     *
     * @param hashCode 需要校准的车的唯一hashcode
     */
    public void onCalibrateRequest(String hashCode) {
    }

    /**
     * 车端返回的车状态信息的回调
     *
     * @param rawData 原始数据
     * @deprecated Replace by {@link #onReceiveVehicleStatus(String, byte[])}
     */
    @Deprecated
    public void onReceiveVehicleStatus(byte[] rawData) {
    }

    /**
     * 车端返回的车状态信息的回调
     *
     * @param hashCode 车的hashcode
     * @param rawData  原始数据
     */
    public void onReceiveVehicleStatus(String hashCode, byte[] rawData) {
    }

    /**
     * 车端返回的车辆信息
     *
     * @param hashCode        车的hashcode
     * @param vehicleInfoList 车的基础信息
     */
    public void onReceiveVehicleInfo(String hashCode, Map<String, Map<String, Object>> vehicleInfoList) {
    }

    /**
     * 车端返回的车辆信息
     *
     * @param hashCode 车的hashcode
     * @param dataMap  车的基础信息
     */
    public void onReceiveVehicleInfo(String hashCode, HashMap<String, String> dataMap) {
    }

    /**
     * 蓝牙底层返回数据
     *
     * @param hashCode 返回数据车的hashCode
     * @param data     数据的byte[]格式
     */
    public void onReceiveDataFromPeripheral(String hashCode, byte[] data) {
    }

    /**
     * 车端返回的自动泊车回调
     *
     * @param rawData 原始数据
     * @deprecated Replace by {@link #onReceivePilotedParking(String, byte[])}
     */
    @Deprecated
    public void onReceivePilotedParking(byte[] rawData) {
    }

    /**
     * 车端返回的自动泊车回调
     *
     * @param hashCode 车辆的唯一标识
     * @param rawData  原始数据
     */
    public void onReceivePilotedParking(String hashCode, byte[] rawData) {
    }

    /**
     * 返回该车所连蓝牙设备信息
     *
     * @param bleDevice 蓝牙设备信息
     * @deprecated Replace by {@link #onReadBleDevice(String, QuaririaBleDevice)}
     */
    @Deprecated
    public void onReadBleDevice(QuaririaBleDevice bleDevice) {
    }

    /**
     * 返回该车所连蓝牙设备信息
     *
     * @param hashCode  车hashCode
     * @param bleDevice 蓝牙设备信息
     */
    public void onReadBleDevice(String hashCode, QuaririaBleDevice bleDevice) {
    }

    /**
     * 车端收集的离车告警信息
     *
     * @param warningInfoList 告警信息列表
     * @deprecated Replace by {@link #onReceiveWarningsWhenLeaveCar(String, List)}
     */
    @Deprecated
    public void onReceiveWarningsWhenLeaveCar(List<Integer> warningInfoList) {
    }

    /**
     * 车端收集的离车告警信息
     *
     * @param hashCode        车hashCode
     * @param warningInfoList 告警信息列表
     */
    public void onReceiveWarningsWhenLeaveCar(String hashCode, List<Integer> warningInfoList) {
    }
}
