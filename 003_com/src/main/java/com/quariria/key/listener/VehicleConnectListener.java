package com.quariria.key.listener;

import com.quariria.key.business.bean.QuaririaBleDevice;
import com.quariria.key.compat.stone.business.exception.BusinessException;
import com.quariria.key.exception.QuaririaException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 车辆连接相关的回调
 *
 */
public class VehicleConnectListener {

    /**
     * 连接成功的回调
     *
     * @param vin 车辆vin
     */
    public void onConnected(String vin) {
    }

    /**
     * 连接后获取车辆状态等信息的回调
     *
     * @param statusList 车辆状态列表
     */
    @Deprecated
    public void onReceiveVehicleStatus(byte[] statusList) {
    }

    /**
     * 连接后获取车辆状态等信息的回调
     *
     * @param vin        车辆vin
     * @param statusList 车辆状态列表
     */
    public void onReceiveVehicleStatus(
            String vin,
            byte[] statusList) {
    }

    /**
     * 车辆信息的回调
     *
     * @param vin     车辆vin
     * @param newInfo 车辆信息
     */
    public void onReceiveVehicleInfo(
            String vin, Map<String, Map<String, Object>> newInfo) {

    }

    /**
     * 车辆信息的回调
     *
     * @param vin     车辆vin
     * @param newInfo 车辆信息
     */
    public void onReceiveVehicleInfo(String vin,
                                     HashMap<String, String> newInfo) {

    }

    /**
     * 外设返回的蓝牙插件的透传消息
     *
     * @param vin        车辆vin
     * @param bleMessage 蓝牙透传的信息
     */
    public void onReceiveDataFromPeripheral(String vin, byte[] bleMessage) {
    }

    /**
     * pairCode的回调
     *
     * @param vin     车辆vin
     * @param pairKey 钥匙配对码
     */
    @Deprecated
    public void onPairCode(String vin, String pairKey) {
    }

    /**
     * 配对码的回调
     *
     * @param vin     车辆vin
     * @param pairKey 钥匙配对码
     */
    public void onReceivePairCode(String vin, String pairKey) {
    }

    /**
     * 配对完成的回调
     */
    @Deprecated
    public void onPairCompleted() {
    }

    /**
     * 配对完成的回调
     *
     * @param vin 车辆vin
     */
    public void onPairCompleted(String vin) {
    }

    /**
     * 连接失败的回调
     *
     * @param vin           车辆vin
     * @param businessError 失败原因
     */
    @Deprecated
    public void onConnectFailure(String vin, BusinessException businessError) {
    }

    /**
     * 连接失败的回调
     *
     * @param vin          车辆vin
     * @param businessExce 失败原因
     */
    public void onConnectFail(String vin, QuaririaException businessExce) {

    }

    /**
     * 蓝牙断连的回调
     *
     * @param vin 车辆vin
     */
    public void onDisconnect(String vin) {
    }

    /**
     * 蓝牙断连的回调
     *
     * @param vin    车辆vin
     * @param errorl 蓝牙断连的错误
     */
    public void onDisconnect(String vin, QuaririaException errorl) {
    }

    /**
     * 校准请求
     */
    @Deprecated
    public void onCalibrateRequest() {
    }

    /**
     * 校准请求
     *
     * @param vin 车辆vin
     */
    public void onCalibrateRequest(String vin) {
    }

    /**
     * 获取远程泊车车辆允许信息
     *
     * @param info 远程泊车车位允许信息
     */
    @Deprecated
    public void onReceivePilotedParking(byte[] info) {
    }

    /**
     * 获取远程泊车车辆允许信息
     *
     * @param vin  车辆vin
     * @param info 远程泊车车位允许信息
     */
    public void onReceivePilotedParking(String vin, byte[] info) {
    }

    /**
     * 读取蓝牙设备信息的回调
     *
     * @param device 蓝牙连接设备
     */
    @Deprecated
    public void onReadBleDevice(QuaririaBleDevice device) {

    }

    /**
     * 读取蓝牙设备信息的回调
     *
     * @param vin    车辆vin
     * @param device 蓝牙连接设备
     */
    public void onReadBleDevice(String vin, QuaririaBleDevice device) {
    }

    /**
     * 离车报警回调
     *
     * @param warnings 离车报警内容
     */
    @Deprecated
    public void onReceiveWarningsWhenLeaveCar(List<Integer> warnings) {
    }

    /**
     * 离车报警回调
     *
     * @param vin      车辆vin
     * @param warnings 离车报警内容
     */
    public void onReceiveWarningsWhenLeaveCar(String vin, List<Integer> warnings) {
    }

}
