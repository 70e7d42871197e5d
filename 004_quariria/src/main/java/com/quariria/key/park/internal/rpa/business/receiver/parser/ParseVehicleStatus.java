/*
 * Decodes a vehicle body status frame into door, lock, trunk, hood, window, sunroof and power
 * fields, once, in the constructor. Private per-part checks answer from those fields, and the
 * public checks group them, with isVehicleLocked requiring every one to pass. Byte 0 carries
 * sunroof and power, byte 1 the locks, doors, hood and trunk, and byte 2 four two-bit window
 * fields. An instance is a fixed snapshot, since nothing re-reads a frame after construction.
 */
package com.quariria.key.park.internal.rpa.business.receiver.parser;

/**
 * @Description 解析车身信息
 */
public class ParseVehicleStatus {
    /**
     * Door fields hold one bit each; 0 means closed and 1 means open, which is what the door
     * checks test.
     */
    private int driverDoorStatus = 0;    //主驾驶车门开合状态
    private int passengerDoorStatus = 0;    //副驾驶车门开合状态
    private int leftRearDoorStatus = 0;    //左后车门开合状态
    private int rightRearDoorStatus = 0;    //右后车门开合状态

    /**
     * Unlike the doors, a lock bit counts as locked when 1, so an all-zero byte 1 reads as every
     * door closed but unlocked.
     */
    private int driverLockStatus = 0;    //主驾驶门锁
    private int passengerLockStatus = 0;    //副驾驶门锁
    private int trunkStatus = 0;    //后备厢开合状态
    private int hoodStatus = 0;    //引擎盖开合状态

    private int powerStatus = 0;    //车辆电源状态

    /**
     * Window fields are two bits each, and only the value 1 counts as closed, so 0, 2 and 3 all
     * read as not closed.
     */
    private int driverWindowStatus = 0;    //主驾驶车窗状态
    private int passengerWindowStatus = 0;    //副驾驶车窗状态
    private int leftBehindWindowStatus = 0;    //左后车窗状态
    private int rightBehindWindowStatus = 0;    //右后车窗状态

    /**
     * Any nonzero value in this four-bit field means the sunroof is not closed; power likewise
     * counts as off only at 0.
     */
    private int sunroofStatus = 0;    //天窗开闭状态

    /**
     * The message must hold at least three bytes, or parsing throws ArrayIndexOutOfBoundsException
     * from the constructor.
     */
    public ParseVehicleStatus(byte[] message) {
        parseVehicleStatus(message);
    }


    /**
     * 解析车身状态信息
     */
    private void parseVehicleStatus(byte[] message) {
        // The driver lock is bit 7 of byte 1 and the passenger lock is bit 6.
        driverLockStatus = message[1] >> 7 & 0x01;
        // Java sign-extends a byte before shifting, so the & 0x01 mask is what isolates the bit:
        // byte 0xC0 is -64, -64 >> 7 is -1, and -1 & 1 is 1.
        passengerLockStatus = message[1] >> 6 & 0x01;

        // Byte 1 bit layout: bit 7 driver lock, bit 6 passenger lock, bits 5 to 2 doors, bit 1 hood,
        // bit 0 trunk.
        driverDoorStatus = message[1] >> 5 & 0x01;
        passengerDoorStatus = message[1] >> 4 & 0x01;
        leftRearDoorStatus = message[1] >> 3 & 0x01;
        rightRearDoorStatus = message[1] >> 2 & 0x01;

        trunkStatus = message[1] & 0x01;
        hoodStatus = message[1] >> 1 & 0x01;
        // Byte 2 holds the driver window in bits 7-6, passenger in 5-4, left rear in 3-2 and right
        // rear in 1-0; 0x55 gives 1 in every field, so all four windows read as closed.
        driverWindowStatus = message[2] >> 6 & 0x03;
        passengerWindowStatus = message[2] >> 4 & 0x03;
        leftBehindWindowStatus = message[2] >> 2 & 0x03;
        rightBehindWindowStatus = message[2] & 0x03;
        //天窗状态
        sunroofStatus = message[0] & 0x0F;
        // Power takes bits 5-4 of byte 0, after the sunroof took bits 3-0.
        powerStatus = message[0] >> 4 & 0x03;
    }

    /**
     * 是否已经关门
     *
     * @return true:关门   false:未关门
     */
    public boolean isDoorClosed() {
        if (isDriverDoorClosed() && isPassengerDoorClosed() && isLeftRearDoorClosed() && isRightRearDoorClosed()) {
            return true;
        }
        return false;
    }

    private boolean isDriverLocked() {
        if (driverLockStatus == 1) {
            return true;
        }
        return false;
    }

    private boolean isPassengerLocked() {
        if (passengerLockStatus == 1) {
            return true;
        }
        return false;
    }

    private boolean isDriverDoorClosed() {
        if (driverDoorStatus == 0) {
            return true;
        }
        return false;
    }

    private boolean isPassengerDoorClosed() {
        if (passengerDoorStatus == 0) {
            return true;
        }
        return false;
    }

    private boolean isLeftRearDoorClosed() {
        if (leftRearDoorStatus == 0) {
            return true;
        }
        return false;
    }

    private boolean isRightRearDoorClosed() {
        if (rightRearDoorStatus == 0) {
            return true;
        }
        return false;
    }

    /**
     * 是否已经上锁
     *
     * @return true:上锁 false:未上锁
     */
    public boolean isDoorLocked() {
        // Both lock bits must be 1; a single locked side returns false.
        if (isDriverLocked() && isPassengerLocked()) {
            return true;
        }
        return false;
    }

    /**
     * 是否已经关闭后备厢
     *
     * @return true:后备厢已经关闭  false:后备厢未关闭
     */
    public boolean isTrunkClosed() {
        if (trunkStatus == 0) {
            return true;
        }
        return false;
    }

    /**
     * 是否已经关闭引擎盖
     *
     * @return true:引擎盖已经关闭  false:引擎盖未关闭
     */
    public boolean isHoodClosed() {
        if (hoodStatus == 0) {
            return true;
        }
        return false;
    }

    /**
     * 是否已经关闭车窗
     *
     * @return true:车窗已经关闭  false:车窗未关闭
     */
    public boolean isWindowClosed() {
        if (isDriverWindowClosed() && isPassengerWindowClosed() && isLeftRearWindowClosed() && isRightRearWindowClosed()) {
            return true;
        }
        return false;
    }

    private boolean isDriverWindowClosed() {
        if (driverWindowStatus == 1) {
            return true;
        }
        return false;
    }

    private boolean isPassengerWindowClosed() {
        if (passengerWindowStatus == 1) {
            return true;
        }
        return false;
    }

    private boolean isLeftRearWindowClosed() {
        if (leftBehindWindowStatus == 1) {
            return true;
        }
        return false;
    }

    private boolean isRightRearWindowClosed() {
        if (rightBehindWindowStatus == 1) {
            return true;
        }
        return false;
    }

    /**
     * 是否已经关闭天窗
     *
     * @return true:天窗已经关闭  false:天窗未关闭
     */
    public boolean isSunroofClosed() {
        if (sunroofStatus == 0) {
            return true;
        }
        return false;
    }

    /**
     * 车辆电源是否关闭
     *
     * @return true: 表示车辆动力已关闭  false:车辆动力未关闭
     */
    public boolean isPowerClosed() {
        if (powerStatus == 0) {
            return true;
        }
        return false;
    }

    /**
     * 车辆是否停车加锁成功
     *
     * @return true:已经成功停车加锁  false:未停车加锁成功
     */
    public boolean isVehicleLocked() {
        // Every door, lock, window, trunk, hood, sunroof and power check must pass.
        if (isDriverLocked() && isPassengerLocked() && isDriverDoorClosed() && isPassengerDoorClosed()
                && isLeftRearDoorClosed() && isRightRearDoorClosed() && isDriverWindowClosed()
                && isTrunkClosed() && isHoodClosed() && isPassengerWindowClosed()
                && isLeftRearWindowClosed() && isRightRearWindowClosed() && isSunroofClosed()
                && isPowerClosed()) {
            // Worked case: byte 0 = 0x00, byte 1 = 0xC0 and byte 2 = 0x55 pass every check; any
            // door, hood or trunk bit set, a lock bit cleared, or a window field other than 1
            // gives false.
            return true;
        }
        return false;
    }


}
