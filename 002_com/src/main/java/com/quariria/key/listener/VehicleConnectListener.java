package com.quariria.key.listener;

import com.quariria.key.business.bean.QuaririaBleDevice;
import com.quariria.key.compat.stone.business.exception.VckException;
import com.quariria.key.exception.QuaririaException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 车辆蓝牙连接状态监听
 *
 */
public class VehicleConnectListener {

  /**
   * 连接成功
   */
  public void onConnected(String vin) {}

  /**
   * 连接失败
   */
  @Deprecated
  public void onConnectFailure(String vin, VckException vckException) {}

  /**
   * 连接失败
   */
  public void onConnectFail(String vin, QuaririaException quaririaException) {}

  /**
   * 连接断开
   */
  public void onDisconnect(String vin) {}

  /**
   * 连接断开
   */
  public void onDisconnect(String vin, QuaririaException resultCode) {}

  /**
   * 接收钥匙配对码
   */
  @Deprecated
  public void onPairCode(String vin, String pairCode) {}

  /**
   * 接收钥匙配对码
   */
  public void onReceivePairCode(String vin, String pairCode) {}

  /**
   * 配对完成
   */
  @Deprecated
  public void onPairCompleted() {}

  /**
   * 配对完成
   */
  public void onPairCompleted(String vin) {}

  /**
   * 发送标校请求回调。
   */
  @Deprecated
  public void onCalibrateRequest() {
  }

  /**
   * 发送标校请求回调。
   */
  public void onCalibrateRequest(String vin) {
  }

  /**
   * 接收车辆状态信息
   */
  @Deprecated
  public void onReceiveVehicleStatus(byte[] statusInfoBytes) {}

  /**
   * 接收车辆状态信息
   */
  public void onReceiveVehicleStatus(String vin, byte[] bytes) {}

  /**
   * 返回车辆信息
   */
  public void onReceiveVehicleInfo(String vin, Map<String, Map<String, Object>> statusInfoForMap) {}

  /**
   * 返回车辆信息
   */
  public void onReceiveVehicleInfo(String vin, HashMap<String, String> statusMap) {}

  /**
   * 接收外设数据
   */
  public void onReceiveDataFromPeripheral(String vin, byte[] bytes) {}

  /**
   * 接收寸步信息
   */
  @Deprecated
  public void onReceivePilotedParking(byte[] rawInfo) {}

  /**
   * 接收寸步信息
   *
   * @param rawInfo 状态数据
   */
  public void onReceivePilotedParking(String vin, byte[] rawInfo) {}

  /**
   * 返回BleDevice
   *
   * @param quaririaBleDevice QuaririaBleDevice
   */
  @Deprecated
  public void onReadBleDevice(QuaririaBleDevice quaririaBleDevice) {}


  /**
   * 返回BleDevice
   *
   * @param quaririaBleDevice QuaririaBleDevice
   */
  public void onReadBleDevice(String vin, QuaririaBleDevice quaririaBleDevice) {}

  /**
   * 离车报警
   *
   * @param warningsList List<Integer>
   */
  @Deprecated
  public void onReceiveWarningsWhenLeaveCar(List<Integer> warningsList) {}

  /**
   * 离车报警
   *
   * @param warningsList List<Integer>
   */
  public void onReceiveWarningsWhenLeaveCar(String vin, List<Integer> warningsList) {}

}
