/*
 * Public facade for remote parking on one vehicle, identified by its VIN. The constructor reuses
 * the RpaParkManager that ParkingBleManager already holds for that VIN, or creates and registers
 * one. Every other method forwards to that shared manager, so two facades built for the same VIN
 * drive the same parking session.
 */
package com.quariria.key.park.rpa;

import androidx.annotation.NonNull;

import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.park.internal.ble.ParkingBleManager;
import com.quariria.key.park.internal.rpa.RpaParkManager;
import com.quariria.key.park.internal.rpa.config.QuaririaParkConfig;
import com.quariria.key.park.rpa.listener.QuaririaParkListener;

public class QuaririaParkManager {
  private RpaParkManager rpaParkManager;

  public QuaririaParkManager(@NonNull QuaririaVehicleProperty property) {
    LogUtils.i(this,"enter quariria rpa park manager");
    // The lookup happens before any creation, so a second facade for the same VIN picks up the
    // registered manager instead of replacing it.
    rpaParkManager = ParkingBleManager.getInstance().getRpaParkManager(property.getVin());
    if (rpaParkManager == null) {
      rpaParkManager = new RpaParkManager(property.getVin());
      // Registering stores the new manager under the VIN, so later constructors and
      // ParkingBleManager find this instance.
      ParkingBleManager.getInstance().registerRpa(property.getVin(), rpaParkManager);

    }
  }

  /**
   * 设置车辆泊车监听器
   * @param parkListener 车辆泊车监听器
   */
  public void setParkListener(@NonNull QuaririaParkListener parkListener) {
    LogUtils.i(this,"enter set rpa park listener");
    rpaParkManager.setParkListener(parkListener);
  }

  /**
   * 设置当前APP是否在有效触摸屏幕
   * @param effectively true表示当前触摸有效<br/>
   *                    false表示触摸松开
   */
  public void setEffectivelyTouching(boolean effectively) {
    // The flag is forwarded as it comes, and it needs to follow each press and release of the
    // screen.
    rpaParkManager.setEffectivelyTouching(effectively);
  }

  public void setParkOutDirection(int direction) {
    rpaParkManager.setParkOutDirection(direction);
  }

  /**
   * 取消本次泊车
   */
  public void cancelPark() {
    rpaParkManager.cancelParking();
  }

  /**
   * 启用远程泊车入车功能
   */
  public void enableParkIn() {
    rpaParkManager.enableParkingIn();
  }

  /**
   * 启动远程泊车出车
   */
  public void parkOut() {
    rpaParkManager.startParkOut();
  }

  /**
   * 查询车辆泊车配置信息
   * @return QuaririaParkConfig 泊车配置信息
   */
  public QuaririaParkConfig queryVehicleParkConfig() {
    return rpaParkManager.queryVehicleConfig();
  }

  /**
   * 是否能开始泊车模式
   */
  public int couldStartPark() {
    // The status code is logged and then returned unchanged to the caller.
    int couldStart = rpaParkManager.couldStartPark();
    LogUtils.i("QuaririaParkManager","  "+couldStart);
    return couldStart;
  }
}
