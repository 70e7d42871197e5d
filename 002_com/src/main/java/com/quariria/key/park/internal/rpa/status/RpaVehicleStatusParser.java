/*
 * Unpacks a vehicle status frame into RpaVehicleStatus, taking each field by shifting its byte
 * right and masking it to the field's width. The frame must hold at least ten bytes because index
 * 9 is read, and byte 5 is never read.
 */
package com.quariria.key.park.internal.rpa.status;

/**
 * Parses the RPA vehicle status broadcast bytes
 */
public class RpaVehicleStatusParser {

    /**
     * One shared instance: each call overwrites its fields and returns this same object, so a
     * result kept from an earlier call changes with the next parse.
     */
    private static final RpaVehicleStatus vehicleStatus = new RpaVehicleStatus();

    /*
     *  Parse the vehicle status
     */
    public static RpaVehicleStatus getVehicleStatus(byte[] bytes) {

        // Java bytes are signed and >> copies the sign bit, but the mask drops those copied bits;
        // for 0xB5 (1011 0101) this gives key position 2, BCM key 3 and sunroof 5.
        vehicleStatus.keyPositionStatus = (bytes[0] >> 6) & 0x3;
        vehicleStatus.bcmKeyStatus = (bytes[0] >> 4) & 0x3;
        vehicleStatus.sunRoofStatus = bytes[0] & 0xF;

        vehicleStatus.trunkStatus = bytes[1] & 0x1;
        vehicleStatus.bonnetStatus = (bytes[1] >> 1) & 0x1;
        vehicleStatus.rrDoorStatus = (bytes[1] >> 2) & 0x1;
        vehicleStatus.rlDoorStatus = (bytes[1] >> 3) & 0x1;
        vehicleStatus.passengerDoorStatus = (bytes[1] >> 4) & 0x1;
        vehicleStatus.driverDoorStatus = (bytes[1] >> 5) & 0x1;
        vehicleStatus.passengerLockStatus = (bytes[1] >> 6) & 0x1;
        vehicleStatus.driverDoorLockStatus = (bytes[1] >> 7) & 0x1;

        vehicleStatus.rrWindowStatus = bytes[2] & 0x3;
        vehicleStatus.rlWindowStatus = (bytes[2] >> 2) & 0x3;
        vehicleStatus.frWindowStatus = (bytes[2] >> 4) & 0x3;
        vehicleStatus.flWindowStatus = (bytes[2] >> 6) & 0x3;

        vehicleStatus.gearInfo = (bytes[3] >> 4) & 0xF;
        vehicleStatus.vcuReadyStatus = (bytes[3] >> 3) & 0x1;
        vehicleStatus.powerType = (bytes[3] >> 2) & 0x1;
        vehicleStatus.chargingGunStatus = bytes[3] & 0x3;

        vehicleStatus.frontCameraStatus = (bytes[4] >> 7) & 0x1;
        vehicleStatus.leftCameraStatus = (bytes[4] >> 6) & 0x1;
        vehicleStatus.rightCameraStatus = (bytes[4] >> 5) & 0x1;
        vehicleStatus.rearCameraStatus = (bytes[4] >> 4) & 0x1;
        vehicleStatus.epbSysStatus = bytes[4] & 0x7;

        vehicleStatus.remoteParkingMode = (bytes[6] >> 6) & 0x3;
        vehicleStatus.remoteParkingEnable = (bytes[6] >> 5) & 0x1;
        vehicleStatus.shortPressSupport = (bytes[6] >> 4) & 0x1;
        vehicleStatus.apaActFuncInd = bytes[6] & 0xF;

        // Bits 0-1 and bit 7 of byte 7 are not read.
        vehicleStatus.apaStatus = (bytes[7] >> 4) & 0x7;
        vehicleStatus.apaAuthStatus = (bytes[7] >> 2) & 0x3;

        vehicleStatus.apaRecoverInd = (bytes[8] >> 5) & 0x7;
        vehicleStatus.apaQuitInd = bytes[8] & 0x1F;

        vehicleStatus.PAS_APADrvReq = bytes[9] & 0x1F;
        vehicleStatus.SBM_Quit = (bytes[9] >> 5) & 0x1;

        return vehicleStatus;
    }
}
