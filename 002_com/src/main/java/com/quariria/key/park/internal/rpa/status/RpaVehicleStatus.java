package com.quariria.key.park.internal.rpa.status;

import androidx.annotation.Keep;

/**
 * RPA vehicle status
 */
@Keep
public class RpaVehicleStatus {

    /*
     *  [0]
     */
    /**
     * The length is 2 bits.
     * 0x0 Not Ready,
     * 0x1 PowerON,
     * 0x2 ACC,
     * 0x3 Lock.
     */
    public int keyPositionStatus;

    /**
     * The length is 2 bits.
     * 0x0 BCM Key Not Found,
     * 0x1 BCM Key Not In Vehicle,
     * 0x2 BCM Key In Vehicle,
     * 0x3 Invalid.
     */
    public int bcmKeyStatus;

    /**
     * The length is 4 bits.
     * 0x0 init status,
     * 0x1 slide,
     * 0x2 open,
     * 0x3 close,
     * 0x4 tilt,
     * 0x5 close-throwing,
     * 0x6 open-throwing,
     * 0x7 shift_top,
     * 0x8 shift_bottom,
     * 0x9 close_pause,
     * 0xa open_pause,
     * 0xb throwing_pause.
     */
    public int sunRoofStatus;

    /*
     * [1]
     */
    public int trunkStatus;
    /**
     * In byte 1, each of these fields and trunkStatus is a single 0/1 bit: trunk bit 0, bonnet 1,
     * rr door 2, rl door 3, passenger door 4, driver door 5, passenger lock 6, driver lock 7.
     */
    public int bonnetStatus;
    public int rrDoorStatus;
    public int rlDoorStatus;
    public int passengerDoorStatus;
    public int driverDoorStatus;
    public int passengerLockStatus;
    public int driverDoorLockStatus;

    /*
     * [2]
     */
    /**
     * The length is 2 bits.
     * 0x0 Init,
     * 0x1 up,
     * 0x2 down,
     * 0x3 reserved.
     */
    public int rrWindowStatus;
    /**
     * These use the same 2-bit coding as rrWindowStatus. In byte 2, rr is bits 0-1, rl 2-3, fr 4-5
     * and fl 6-7.
     */
    public int rlWindowStatus;
    public int frWindowStatus;
    public int flWindowStatus;

    /*
     * [3]
     */
    /**
     * The length is 4 bits.
     */
    public int gearInfo;
    /**
     * In byte 3, gearInfo is bits 4-7, vcuReadyStatus is bit 3, powerType is bit 2 and
     * chargingGunStatus is bits 0-1. The two middle fields are 0 or 1.
     */
    public int vcuReadyStatus;
    public int powerType;
    /**
     * The length is 2 bits.
     * 0x0 chargerConnect_Off ,
     * 0x1 chargerConnect_On,
     * 0x2 Reserved,
     * 0x3 chargerConnect_INVALID.
     */
    public int chargingGunStatus;

    /*
     * [4]
     */
    public int frontCameraStatus;
    /**
     * In byte 4, the camera flags are one bit each, from front at bit 7 down to rear at bit 4.
     * epbSysStatus is bits 0-2.
     */
    public int leftCameraStatus;
    public int rightCameraStatus;
    public int rearCameraStatus;
    /**
     * The length is 3 bits.
     * 0x0 NoActive,
     * 0x1 Active,
     * 0x2 SysFault,
     * 0x3 SysReady,
     * 0x4 SysInProcess.
     */
    public int epbSysStatus;

    /*
     * [6]
     */
    /**
     * The length is 2 bits.
     */
    public int remoteParkingMode;
    /**
     * In byte 6, remoteParkingEnable is bit 5 and shortPressSupport is bit 4, each 0 or 1.
     */
    public int remoteParkingEnable;
    public int shortPressSupport;
    /**
     * The length is 4 bits.
     * 0x0 None,
     * 0x1 APA Optimal park in,
     * 0x2 APA Last park in,
     * 0x3 APA Park out,
     * 0x4 APA Left out,
     * 0x5 APA Right out,
     * 0x6, 0x7, 0x8, 0x9, 0xa Reserved,
     * 0xb Invalid.
     */
    public int apaActFuncInd;

    /*
     * [7]
     */
    /**
     * The length is 3 bits.
     * 0x0 NULL(initial),
     * 0x1 DSM Parking fail by failures triggered,
     * 0x2 Parking Ready,
     * 0x3 DSM Parking in progress,
     * 0x4 DSM Succeed,
     * 0x5 DSM Pause,
     * 0x6 DSM fail,
     * 0x7 Reserved.
     */
    public int apaStatus;
    /**
     * The length is 2 bits.
     * 0x0 No Request (initial),
     * 0x1 Authentication OK,
     * 0x2 Authorization Failed,
     * 0x3 Authentication In Progress.
     */
    public int apaAuthStatus;

    /*
     * [8]
     */
    /**
     * The length is 3 bits.
     * 0x0 None, ∗
     * 0x1 Self-detect,
     * 0x2 Driver/passenger door open,
     * 0x3 Trunk open,
     * 0x4 Door locked, ∗ Reserved after DSM incapable
     * 0x5 Back parking steering wheel angle excess condition,
     * 0x6 Front parking speed excess,
     * 0x7 Reserved.
     */
    public int apaRecoverInd;
    /**
     * apaQuitInd is bits 0-4 of byte 8, range 0-31. It does not overlap apaRecoverInd in bits 5-7.
     */
    public int apaQuitInd;

    /*
     * [9]
     */
    public int PAS_APADrvReq;
    /**
     * In byte 9, PAS_APADrvReq is bits 0-4 (range 0-31) and SBM_Quit is bit 5.
     */
    public int SBM_Quit;
}
