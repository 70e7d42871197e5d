/*
 * Callback base class for vehicle control commands. Every method is an empty no-op, so subclasses
 * override only the events they need. Both isEnableCommandRawDataReturn overloads return false
 * unless overridden, which matches the class's own note that raw data return is off by default.
 */
package com.quariria.key.listener;

import com.quariria.key.business.bean.QuaririaVehicleCommandResponse;
import com.quariria.key.exception.QuaririaException;

/**
 * 车辆控制指令回调接口
 *<p>
 * 收到车辆控制指令并处理完成后回调
 *</p>
 *<p>
 * 成功：{@link #onSendSuccess(QuaririaVehicleCommandResponse)}->{@link #onExecuting(QuaririaVehicleCommandResponse)}->{@link #onExecuteSuccess(QuaririaVehicleCommandResponse)}
 *</p>
 *<p>
 * 失败：{@link #onSendSuccess(QuaririaVehicleCommandResponse)}->{@link #onExecuting(QuaririaVehicleCommandResponse)}->{@link #onExecuteFail(QuaririaVehicleCommandResponse, QuaririaException)}
 *</p>
 *
 */
public class VehicleCommandListener {

  public void onSendSuccess(QuaririaVehicleCommandResponse result) {
  }

  public void onSendFail(QuaririaVehicleCommandResponse result, QuaririaException ex) {
  }

  public void onExecuting(QuaririaVehicleCommandResponse result) {
  }

  public void onExecuteSuccess(QuaririaVehicleCommandResponse result) {
  }

  public void onExecuteFail(QuaririaVehicleCommandResponse result, QuaririaException ex) {
  }

  /**
   * 添加RAW数据回调，用于指令返回值
   * 已废弃，需要使用带VIN的onReceiveCommandRawData
   */
  @Deprecated
  public void onReceiveCommandRawData(byte[] rawData, QuaririaException ex){
  }

  /**
   * 添加RAW数据回调，用于指令返回值
   */
  public void onReceiveCommandRawData(String vin, byte[] rawData, QuaririaException ex){
  }

  /**
   * 是否启用RAW数据回调，用于指令返回值
   * 默认不开启
   */
  @Deprecated
  public boolean isEnableCommandRawDataReturn(){
    // This overload without a vin is deprecated together with the onReceiveCommandRawData that
    // takes no vin; the vin versions replace them.
    return false;
  }

  /**
   * 是否启用RAW数据回调，用于指令返回值
   * 默认不开启
   */
  public boolean isEnableCommandRawDataReturn(String vin){
    // An override can return true for a given vin to enable raw data return; this base default
    // keeps it off for every vin.
    return false;
  }
}
