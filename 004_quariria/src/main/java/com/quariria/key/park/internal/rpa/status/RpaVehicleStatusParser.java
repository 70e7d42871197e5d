/*
 * Unpacks a raw vehicle status frame bit by bit into RpaVehicleStatus fields. Every call writes
 * into one static instance and returns that same object, so a result kept from an earlier call
 * changes when the next frame is parsed.
 */
package com.quariria.key.park.internal.rpa.status;

/**
 * 数据解析，数据封装 <br/>
 */
public class RpaVehicleStatusParser {
  private static final RpaVehicleStatus vehicleStatus = new RpaVehicleStatus();

  /**
   * 按位解析车辆状态数据，结果写入共享的 {@link RpaVehicleStatus} 实例并返回
   * @param byteArray 车辆状态数据
   */
  public static RpaVehicleStatus getVehicleStatus(byte[] byteArray) {
    // The input must have at least ten bytes, because indexes 0 to 9 are read. Byte shifts
    // sign-extend, but each mask keeps only the wanted low bits. Byte 0 splits as bits 7-6, 5-4
    // and 3-0.
    vehicleStatus.keyPositionStatus = (byteArray[0] >> 6) & 0x03;
    vehicleStatus.bcmKeyStatus = (byteArray[0] >> 4) & 0x03;
    vehicleStatus.sunRoofStatus = (byteArray[0]) & 0x0f;

    vehicleStatus.trunkStatus = (byteArray[1]) & 0x01;
    vehicleStatus.bonnetStatus = (byteArray[1] >> 1) & 0x01;
    vehicleStatus.rrDoorStatus = (byteArray[1] >> 2) & 0x01;
    vehicleStatus.rlDoorStatus = (byteArray[1] >> 3) & 0x01;
    vehicleStatus.passengerDoorStatus = (byteArray[1] >> 4) & 0x01;
    vehicleStatus.driverDoorStatus = (byteArray[1] >> 5) & 0x01;
    vehicleStatus.passengerLockStatus = (byteArray[1] >> 6) & 0x01;
    vehicleStatus.driverDoorLockStatus = (byteArray[1] >> 7) & 0x01;

    vehicleStatus.rrWindowStatus = (byteArray[2]) & 0x03;
    vehicleStatus.rlWindowStatus = (byteArray[2] >> 2) & 0x03;
    vehicleStatus.frWindowStatus = (byteArray[2] >> 4) & 0x03;
    vehicleStatus.flWindowStatus = (byteArray[2] >> 6) & 0x03;

    // Byte 3 example: 0xD5 is binary 1101 0101. It yields gearInfo 13, vcuReadyStatus 0, powerType
    // 1 and chargingGunStatus 1, so isPGear returns true.
    vehicleStatus.gearInfo = (byteArray[3] >> 4) & 0x0f;
    vehicleStatus.vcuReadyStatus = (byteArray[3] >> 3) & 0x01;
    vehicleStatus.powerType = (byteArray[3] >> 2) & 0x01;
    vehicleStatus.chargingGunStatus = (byteArray[3]) & 0x03;

    vehicleStatus.frontCameraStatus = (byteArray[4] >> 7) & 0x01;
    vehicleStatus.leftCameraStatus = (byteArray[4] >> 6) & 0x01;
    vehicleStatus.rightCameraStatus = (byteArray[4] >> 5) & 0x01;
    vehicleStatus.rearCameraStatus = (byteArray[4] >> 4) & 0x01;
    // epbSysStatus takes bits 2-0 and the cameras take bits 7-4, so bit 3 of byte 4 is not read.
    vehicleStatus.epbSysStatus = (byteArray[4]) & 0x07;

    vehicleStatus.remoteParkingMode = (byteArray[6] >> 6) & 0x03;
    vehicleStatus.remoteParkingEnable = (byteArray[6] >> 5) & 0x01;
    vehicleStatus.shortPressSupport = (byteArray[6] >> 4) & 0x01;
    vehicleStatus.apaActFuncInd = (byteArray[6]) & 0x0f;

    // The mask 0x07 after shifting by 4 takes bits 6-4, leaving bit 7 out; apaAuthStatus takes
    // bits 3-2.
    vehicleStatus.apaStatus = (byteArray[7] >> 4) & 0x07;
    vehicleStatus.apaAuthStatus = (byteArray[7] >> 2) & 0x03;

    vehicleStatus.apaRecoverInd = (byteArray[8] >> 5) & 0x07;
    vehicleStatus.apaQuitInd = (byteArray[8]) & 0x1f;

    // The low five bits of byte 9 form PAS_APADrvReq, and bit 5 is SBM_Quit.
    vehicleStatus.PAS_APADrvReq = (byteArray[9]) & 0x1f;
    vehicleStatus.SBM_Quit = (byteArray[9] >> 5) & 0x01;

    return vehicleStatus;
  }

}
