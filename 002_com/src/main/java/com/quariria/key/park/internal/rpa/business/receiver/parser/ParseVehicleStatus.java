/*
 * Decodes three status bytes into separate door, lock, window, trunk, hood, sunroof and power
 * fields once, in the constructor, and then answers read-only questions by comparing those fields
 * with fixed values. Door, trunk, hood, sunroof and power count as closed at 0, and locks count as
 * locked at 1. Each window counts as closed only at 1 within its two-bit field. isVehicleLocked
 * requires every one of these checks at once.
 */
package com.quariria.key.park.internal.rpa.business.receiver.parser;

/**
 * 块描述: 解析车辆状态（车门，车窗，引擎盖、行李箱等）
 */
public class ParseVehicleStatus {
    private int driverDoorStatus         = 0;
    private int passengerDoorStatus      = 0;
    private int leftRearDoorStatus       = 0;
    private int rightRearDoorStatus      = 0;
    private int driverLockStatus         = 0;
    private int passengerLockStatus      = 0;
    private int trunkStatus              = 0;// 行李箱
    private int hoodStatus               = 0;// 引擎盖
    private int powerStatus              = 0;
    private int driverWindowStatus       = 0;
    private int passengerWindowStatus    = 0;
    private int leftBehindWindowStatus   = 0;
    private int rightBehindWindowStatus  = 0;
    private int sunroofStatus            = 0;

    /**
     * The array must hold at least three bytes, because indexes 0 to 2 are read and a shorter
     * array makes the constructor throw.
     */
    public ParseVehicleStatus(byte[] vcmStatus) {
        parseVehicleStatus(vcmStatus);
    }

    //是否主驾上锁
    private boolean isDriverLocked() {
        return driverLockStatus == 1;
    }
    // 副驾是否上锁
    private boolean isPassengerLocked() {
        return passengerLockStatus == 1;
    }
    //主驾是否关闭
    private boolean isDriverDoorClosed() {
        return driverDoorStatus == 0;
    }
    // 副驾是否关闭
    private boolean isPassengerDoorClosed() {
        return passengerDoorStatus == 0;
    }
    //左后门是否关闭
    private boolean isLeftRearDoorClosed() {
        return leftRearDoorStatus == 0;
    }
    //右后门是否关闭
    private boolean isRightRearDoorClosed() {
        return rightRearDoorStatus == 0;
    }
    //主驾窗户是否关闭
    private boolean isDriverWindowClosed() {
        return driverWindowStatus == 1;
    }
    //副驾窗户是否关闭
    private boolean isPassengerWindowClosed() {
        return passengerWindowStatus == 1;
    }
    //左后窗户是否关闭
    private boolean isLeftRearWindowClosed() {
        return leftBehindWindowStatus == 1;
    }
    //右后窗户是否关闭
    private boolean isRightRearWindowClosed() {
        return rightBehindWindowStatus == 1;
    }

    private void parseVehicleStatus(byte[] vcmStatus) {

        // Shifting a byte promotes it to a sign-extended int, and the mask keeps only the wanted
        // bit, so a negative byte still decodes: byte 1 = 0xC0 is -64, -64 >> 7 is -1, and -1 & 1
        // gives 1 for the driver lock.
        driverLockStatus         = vcmStatus[1] >> 7 & 0b00000001;
        passengerLockStatus      = vcmStatus[1] >> 6 & 0b00000001;
        // Bits 5 down to 2 of byte 1 hold the four doors, bit 1 holds the hood and bit 0 holds the
        // trunk.
        driverDoorStatus         = vcmStatus[1] >> 5 & 0b00000001;
        passengerDoorStatus      = vcmStatus[1] >> 4 & 0b00000001;
        leftRearDoorStatus       = vcmStatus[1] >> 3 & 0b00000001;
        rightRearDoorStatus      = vcmStatus[1] >> 2 & 0b00000001;
        trunkStatus              = vcmStatus[1] & 0b00000001;
        hoodStatus               = vcmStatus[1] >> 1 & 0b00000001;
        // Each window takes two bits of byte 2, from the driver's at bits 7-6 down to the right
        // rear at bits 1-0, so each field ranges from 0 to 3.
        driverWindowStatus       = vcmStatus[2] >> 6 & 0b00000011;
        passengerWindowStatus    = vcmStatus[2] >> 4 & 0b00000011;
        leftBehindWindowStatus   = vcmStatus[2] >> 2 & 0b00000011;
        rightBehindWindowStatus  = vcmStatus[2] & 0b00000011;
        // Byte 0 carries the sunroof in its low four bits and the power state in bits 5-4.
        sunroofStatus            = vcmStatus[0] & 0b00001111;
        powerStatus              = vcmStatus[0]>>4 & 0b00000011;


    }

    // 车门是否关闭
    public boolean isDoorClosed() {
        return isDriverDoorClosed() && isPassengerDoorClosed() && isLeftRearDoorClosed() && isRightRearDoorClosed();
    }

    // 车门是否上锁
    public boolean isDoorLocked() {
        return isDriverLocked() && isPassengerLocked();
    }

    // 后备箱是否关闭
    public boolean isTrunkClosed() {
        return trunkStatus == 0;
    }

    //前引擎盖是否关闭
    public boolean isHoodClosed() {
        return hoodStatus == 0;
    }
    //车窗是否关闭
    public boolean isWindowClosed() {
        // Only 1 counts as closed, so a value of 0, 2 or 3 in any window field makes this false.
        return isDriverWindowClosed() && isPassengerWindowClosed() && isLeftRearWindowClosed() && isRightRearWindowClosed();
    }
   //天窗是否关闭
    public boolean isSunroofClosed() {
        return sunroofStatus == 0;
    }

    // 车电源是否关闭
    public boolean isPowerClosed() {
        return powerStatus == 0;
    }
    // 车辆是否上锁：门锁锁上、车门关闭、车窗关闭、后备箱与引擎盖关闭、天窗关闭、电源关闭
    public boolean isVehicleLocked() {
        // Any nonzero door, trunk, hood, sunroof or power field, or any lock or window field other
        // than 1, makes this false.
        return isDriverLocked() && isPassengerLocked() && isDriverDoorClosed() &&isPassengerDoorClosed() &&
                isLeftRearDoorClosed() && isRightRearDoorClosed()&& isDriverWindowClosed() && isTrunkClosed() && isHoodClosed()&&
                isPassengerWindowClosed() && isLeftRearWindowClosed() && isRightRearWindowClosed() &&
                isSunroofClosed() && isPowerClosed();
    }
}
