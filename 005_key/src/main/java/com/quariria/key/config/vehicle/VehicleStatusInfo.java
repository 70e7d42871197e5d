/*
 * Holds one decoded snapshot of vehicle status: mileage, fuel, voltage, door, lock, window, tire,
 * air-quality and comfort-feature states, each behind a plain getter and setter with no checks.
 * CustomVehicleStatusInfoTransfer.onTransfer creates a new instance for each frame and sets every
 * field from fixed payload offsets. Its getWarnItemList then reads the door, lock, trunk,
 * skylight, window, power and hood values to build warning codes.
 */
package com.quariria.key.config.vehicle;

public class VehicleStatusInfo {


    //车辆总里程(单位：KM)
    private int totalMileage;
    //车辆可续航里程(单位:km)
    private int availableMileage;
    //油量情况
    private int residualOil;
    //低油量报警
    private boolean lowOil;
    // 车辆电瓶电压(单位：V)
    private double voltage;
    //车外灯状态
    private boolean carLamp;
    //制动液位传感器状态
    private boolean brakeFluid;
    // 主驾车锁状态
    private boolean drivingDoorLock;
    // 副驾车锁状态
    private boolean passengerDoorLock;
    // 主驾车门状态
    private boolean drivingDoor;
    // 副驾车门状态
    private boolean passengerDoor;
    //后备箱状态
    private boolean trunk;
    // 左后车门状态
    private boolean leftRearDoor;
    // 右后车门状态
    private boolean rightRearDoor;
    // 天窗状态
    private int skylight;
    //电源状态
    private int powerState;
    // 发动机舱盖状态
    private String theHood;
    //左前轮胎压力
    private int flTirePressure;
    // 右前轮胎压力
    private int frTirePressure;
    // 左后轮胎压力
    private int rlTirePressure;
    // 右后轮胎压力
    private int rrTirePressure;
    // 左前轮胎的温度(℃)
    private int flTireTemperature;
    // 右前轮胎的温度(℃)
    private int frTireTemperature;
    // 左后轮胎的温度(℃)
    private int rlTireTemperature;
    // 右后轮胎的温度(℃)
    private int rrTireTemperature;
    // PM2.5
    private int particulateMatter;
    //bcm类型
    private int bcmType = -1;
    // 车辆油耗
    private double oilConsumption;
    //宾客模式开启或关闭
    private String closeGuest;

    /**
     * When filled by the transfer, payload bytes 0 to 3 are read little-endian into a signed int,
     * so a set top bit gives a negative value; e.g. bytes 10 27 00 00 (hex) give 10000.
     */
    public int getTotalMileage() {
        return totalMileage;
    }

    public void setTotalMileage(int totalMileage) {
        this.totalMileage = totalMileage;
    }

    /**
     * Payload byte 4 is the low byte and byte 5 the high byte, both unsigned, so the range is 0 to
     * 65535.
     */
    public int getAvailableMileage() {
        return availableMileage;
    }

    public void setAvailableMileage(int availableMileage) {
        this.availableMileage = availableMileage;
    }

    /**
     * Payload byte 6 is read unsigned and halved with integer division, giving 0 to 127; e.g. 0xC8
     * (200) gives 100.
     */
    public int getResidualOil() {
        return residualOil;
    }

    public void setResidualOil(int residualOil) {
        this.residualOil = residualOil;
    }

    /**
     * True only when payload byte 7 is exactly zero.
     */
    public boolean isLowOil() {
        return lowOil;
    }

    public void setLowOil(boolean lowOil) {
        this.lowOil = lowOil;
    }

    /**
     * Payload byte 8, unsigned, divided by 10.0; e.g. 124 gives 12.4.
     */
    public double getVoltage() {
        return voltage;
    }

    public void setVoltage(double voltage) {
        this.voltage = voltage;
    }

    public boolean isCarLamp() {
        return carLamp;
    }

    public void setCarLamp(boolean carLamp) {
        this.carLamp = carLamp;
    }

    /**
     * True when bit 1 of payload byte 9 is 0, the opposite sense to the door and lamp flags beside
     * it.
     */
    public boolean isBrakeFluid() {
        return brakeFluid;
    }

    public void setBrakeFluid(boolean brakeFluid) {
        this.brakeFluid = brakeFluid;
    }

    /**
     * Set through getLockStatus, so true means bit 2 of payload byte 9 is 0; getWarnItemList adds
     * UN_DOOR_LOCKED when this or the passenger lock flag is true.
     */
    public boolean isDrivingDoorLock() {
        return drivingDoorLock;
    }

    public void setDrivingDoorLock(boolean drivingDoorLock) {
        this.drivingDoorLock = drivingDoorLock;
    }

    public boolean isPassengerDoorLock() {
        return passengerDoorLock;
    }

    public void setPassengerDoorLock(boolean passengerDoorLock) {
        this.passengerDoorLock = passengerDoorLock;
    }

    /**
     * Door, trunk and lamp flags come from single bits of payload bytes 9 and 10 and are true when
     * the bit is 1; any true door flag adds UN_DOOR_CLOSED.
     */
    public boolean isDrivingDoor() {
        return drivingDoor;
    }

    public void setDrivingDoor(boolean drivingDoor) {
        this.drivingDoor = drivingDoor;
    }

    public boolean isPassengerDoor() {
        return passengerDoor;
    }

    public void setPassengerDoor(boolean passengerDoor) {
        this.passengerDoor = passengerDoor;
    }

    public boolean isTrunk() {
        return trunk;
    }

    public void setTrunk(boolean trunk) {
        this.trunk = trunk;
    }

    public boolean isLeftRearDoor() {
        return leftRearDoor;
    }

    public void setLeftRearDoor(boolean leftRearDoor) {
        this.leftRearDoor = leftRearDoor;
    }

    public boolean isRightRearDoor() {
        return rightRearDoor;
    }

    public void setRightRearDoor(boolean rightRearDoor) {
        this.rightRearDoor = rightRearDoor;
    }

    /**
     * Bits 1 to 4 of payload byte 10, so 0 to 15; only the values 1, 2, 3, 5, 6 and 7 add
     * UN_SKYLIGHT_CLOSED.
     */
    public int getSkylight() {
        return skylight;
    }

    public void setSkylight(int skylight) {
        this.skylight = skylight;
    }

    /**
     * Bits 5 and 6 of payload byte 10, so 0 to 3; any non-zero value adds POWER_FAILURE.
     */
    public int getPowerState() {
        return powerState;
    }

    public void setPowerState(int powerState) {
        this.powerState = powerState;
    }

    /**
     * A one-character string, "0" or "1", taken from bit 7 of payload byte 10; "1" adds
     * UN_HOOD_CLOSED.
     */
    public String getTheHood() {
        return theHood;
    }

    public void setTheHood(String theHood) {
        this.theHood = theHood;
    }


    /**
     * All four pressures come from payload bytes 11 to 14: raw values outside 10 to 80 become 0,
     * others are divided by 10 with truncation, giving 1 to 8; e.g. 35 gives 3.
     */
    public int getFlTirePressure() {
        return flTirePressure;
    }

    public void setFlTirePressure(int flTirePressure) {
        this.flTirePressure = flTirePressure;
    }

    public int getFrTirePressure() {
        return frTirePressure;
    }

    public void setFrTirePressure(int frTirePressure) {
        this.frTirePressure = frTirePressure;
    }

    public int getRlTirePressure() {
        return rlTirePressure;
    }

    public void setRlTirePressure(int rlTirePressure) {
        this.rlTirePressure = rlTirePressure;
    }

    public int getRrTirePressure() {
        return rrTirePressure;
    }

    public void setRrTirePressure(int rrTirePressure) {
        this.rrTirePressure = rrTirePressure;
    }

    /**
     * All four temperatures come from payload bytes 15 to 18: raw values outside 10 to 170 become
     * 0, others have 50 taken off, giving -40 to 120, so a stored 0 can come from a raw 50 or from
     * a rejected byte.
     */
    public int getFlTireTemperature() {
        return flTireTemperature;
    }

    public void setFlTireTemperature(int flTireTemperature) {
        this.flTireTemperature = flTireTemperature;
    }

    public int getFrTireTemperature() {
        return frTireTemperature;
    }

    public void setFrTireTemperature(int frTireTemperature) {
        this.frTireTemperature = frTireTemperature;
    }

    public int getRlTireTemperature() {
        return rlTireTemperature;
    }

    public void setRlTireTemperature(int rlTireTemperature) {
        this.rlTireTemperature = rlTireTemperature;
    }

    public int getRrTireTemperature() {
        return rrTireTemperature;
    }

    public void setRrTireTemperature(int rrTireTemperature) {
        this.rrTireTemperature = rrTireTemperature;
    }

    /**
     * The little-endian 16-bit value of payload bytes 19 and 20, multiplied by 10 when at most
     * 1000 and set to 0 otherwise, so 0 to 10000.
     */
    public int getParticulateMatter() {
        return particulateMatter;
    }

    public void setParticulateMatter(int particulateMatter) {
        this.particulateMatter = particulateMatter;
    }

    /**
     * Stays -1 until set; the transfer stores the low three bits of payload byte 21, so 0 to 7.
     */
    public int getBcmType() {
        return bcmType;
    }

    public void setBcmType(int bcmType) {
        this.bcmType = bcmType;
    }

    /**
     * Payload byte 22, unsigned, times 0.1, so 0.0 to 25.5.
     */
    public double getOilConsumption() {
        return oilConsumption;
    }

    public void setOilConsumption(double oilConsumption) {
        this.oilConsumption = oilConsumption;
    }

    /**
     * This and the four strings after it (closeUnlock, leaveLock, passiveUnlock, passiveLock) hold
     * "0" or "1" from bits 0 to 4 of payload byte 23.
     */
    public String getCloseGuest() {
        return closeGuest;
    }

    public void setCloseGuest(String closeGuest) {
        this.closeGuest = closeGuest;
    }

    public String getCloseUnlock() {
        return closeUnlock;
    }

    public void setCloseUnlock(String closeUnlock) {
        this.closeUnlock = closeUnlock;
    }

    public String getLeaveLock() {
        return leaveLock;
    }

    public void setLeaveLock(String leaveLock) {
        this.leaveLock = leaveLock;
    }

    public String getPassiveUnlock() {
        return passiveUnlock;
    }

    public void setPassiveUnlock(String passiveUnlock) {
        this.passiveUnlock = passiveUnlock;
    }

    public String getPassiveLock() {
        return passiveLock;
    }

    public void setPassiveLock(String passiveLock) {
        this.passiveLock = passiveLock;
    }

    /**
     * The window strings come from bits 5 to 7 of payload byte 23 and bit 0 of byte 24; a "1" in
     * any of them adds UN_WINDOWS_CLOSED.
     */
    public String getFlWindow() {
        return flWindow;
    }

    public void setFlWindow(String flWindow) {
        this.flWindow = flWindow;
    }

    public String getFrWindow() {
        return frWindow;
    }

    public void setFrWindow(String frWindow) {
        this.frWindow = frWindow;
    }

    public String getRlWindow() {
        return rlWindow;
    }

    public void setRlWindow(String rlWindow) {
        this.rlWindow = rlWindow;
    }

    public String getRrWindow() {
        return rrWindow;
    }

    public void setRrWindow(String rrWindow) {
        this.rrWindow = rrWindow;
    }

    /**
     * The upper seven bits of payload byte 24, so 0 to 127.
     */
    public int getHatchbackDoor() {
        return hatchbackDoor;
    }

    public void setHatchbackDoor(int hatchbackDoor) {
        this.hatchbackDoor = hatchbackDoor;
    }

    /**
     * False whenever the payload has only 25 bytes; otherwise true only when payload byte 25
     * equals 1.
     */
    public boolean isChargingGunState() {
        return chargingGunState;
    }

    public void setChargingGunState(boolean chargingGunState) {
        this.chargingGunState = chargingGunState;
    }

    //靠近解锁状态
    private String closeUnlock;
    //离车锁车状态
    private String leaveLock;
    //无钥匙解锁状态
    private String passiveUnlock;
    // 无钥匙上锁状态
    private String passiveLock;
    //左前车窗状态
    private String flWindow;
    // 右前车窗状态
    private String frWindow;
    // 左后车窗状态
    private String rlWindow;
    // 右后车窗状态
    private String rrWindow;
    //尾门(厢门开关与尾门)
    private int hatchbackDoor;
    //充电枪状态
    private boolean chargingGunState;


}
