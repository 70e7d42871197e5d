/*
 * Plain holder of public, mutable fields: vehicle body, power and gear states as ints, speed as a
 * float, then AVP signal fields with a message checksum and counter. It has no logic or defaults
 * beyond Java's zero values.
 */
package com.quariria.key.park.internal.avp.subbusiness.bean;

public class AvpVehicleStatus {
  public int powerStatus;
  public int gearInfo;
  public float vehicleSPeed;
  public int chargingGunStatus;
  public int trunkStatus;
  public int driverDoorLockStatus;
  public int passengerLockStatus;
  public int rlDoorStatus;
  public int rrDoorStatus;
  public int bonnetStatus;
  public int vcuReadyStatus;
  public int keyPositionStatus;
  public int sunRoofStatus;
  public int passengerDoorStatus;
  public int driverDoorStatus;
  public int rlWindowStatus;
  public int flWindowStatus;
  public int frWindowStatus;
  public int rrWindowStatus;

  public int Avp_St;
  public int AVP_RecInd;
  public int AVP_QuitInd;
  public int AVP_HAVPCtrlSigSrc;
  public int AVP_DrvReq;
  public int avpResRouteLeg;
  public int FAPA_APAAuthst;
  public int SBM_Quit;
  public int msgCheckSum;
  public int msgCount;
}
