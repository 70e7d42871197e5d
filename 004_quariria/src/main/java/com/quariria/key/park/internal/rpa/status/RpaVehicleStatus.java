/*
 * Holds one decoded snapshot of vehicle state as plain int fields that RpaVehicleStatusParser
 * fills from a raw status frame, plus a helper that tells whether the car is in P gear. The value
 * each field can take follows the bit width the parser masks out.
 */
package com.quariria.key.park.internal.rpa.status;

import androidx.annotation.Keep;

/**
 * 车辆状态数据封装 <br/>
 */
@Keep
public class RpaVehicleStatus {
  /**
   * Each field holds an unsigned bit group from the frame; for example keyPositionStatus is two
   * bits wide, so it ranges 0..3.
   */
  public int keyPositionStatus;
  public int bcmKeyStatus;
  public int sunRoofStatus;
  public int trunkStatus;
  public int bonnetStatus;
  public int rrDoorStatus;
  public int rlDoorStatus;
  public int passengerDoorStatus;
  public int driverDoorStatus;
  public int passengerLockStatus;
  public int driverDoorLockStatus;
  public int rrWindowStatus;
  public int rlWindowStatus;
  public int frWindowStatus;
  public int flWindowStatus;
  public int vcuReadyStatus;
  public int powerType;
  public int chargingGunStatus;
  public int frontCameraStatus;
  public int leftCameraStatus;
  public int rightCameraStatus;
  public int rearCameraStatus;
  /**
   * Four bits wide (0..15); on its own it does not identify a gear, because isPGear reads it
   * together with powerType.
   */
  public int gearInfo;
  public int epbSysStatus;
  public int remoteParkingMode;
  /**
   * 远程泊车使能
   */
  public int remoteParkingEnable;
  /**
   * 是否支持短按/长按模式
   */
  public int shortPressSupport;
  public int apaActFuncInd;
  public int apaStatus;
  public int apaAuthStatus;
  public int apaRecoverInd;
  public int apaQuitInd;
  public int PAS_APADrvReq;
  public int SBM_Quit;

  /**
   * P档的档位值取决于 powerType
   */
  public boolean isPGear() {
    // && binds tighter than ||, so P is gear 4 when powerType is 0, or gear 13 when powerType is
    // 1; for example gearInfo 13 with powerType 0 gives false.
    return  gearInfo == 4 && powerType == 0 || gearInfo == 13 && powerType == 1;
  }
}
