/*
 * Decodes a raw vehicle status frame into a VehicleStatusInfo and derives warning codes from it.
 * onTransfer drops a five-byte header and requires at least 25 payload bytes. It then reads fixed
 * offsets: multi-byte counters little-endian through byteArrayToInt, single bytes as unsigned
 * values with range clamps, and flag bytes through byte2bits, whose string index 0 is the top bit.
 * getWarnItemList runs onTransfer on the same bytes and maps the decoded states to
 * VehicleWarnEvent codes; the class keeps no state.
 */
package com.quariria.key.plugin.vehicle;

import com.quariria.key.config.vehicle.VehicleStatusInfo;

import java.util.ArrayList;

/**
 * 车辆信息转换类
 */
public class CustomVehicleStatusInfoTransfer implements VehicleStatusInfoTransfer {
    @Override
    public VehicleStatusInfo onTransfer(byte[] data) {
        // Null or header-only input returns null instead of throwing, and getWarnItemList turns
        // that null into an empty list.
        if (data == null || data.length < 5) {
            return null;
        }
        // Everything below indexes carInfo, so payload offset n is data[n + 5].
        byte[] carInfo = new byte[data.length - 5];
        System.arraycopy(data, 5, carInfo, 0, data.length - 5);
        // Offsets 0 to 24 are read without further checks, so any frame shorter than 30 bytes is
        // rejected; offset 25 is optional and checked separately below.
        if (carInfo.length < 25) {
            return null;
        }
        VehicleStatusInfo info = new VehicleStatusInfo();
        info.setTotalMileage(CustomVehicleStatusInfoTransfer.getTotalMileage(carInfo));
        info.setAvailableMileage(CustomVehicleStatusInfoTransfer.getAvailableMileage(carInfo));
        info.setParticulateMatter(CustomVehicleStatusInfoTransfer.effectivePm(CustomVehicleStatusInfoTransfer.getPMValue(carInfo)));
        info.setResidualOil(CustomVehicleStatusInfoTransfer.byteToInt(carInfo[6]) / 2);
        info.setLowOil((CustomVehicleStatusInfoTransfer.byteToInt(carInfo[7])) == 0);
        info.setVoltage(CustomVehicleStatusInfoTransfer.byteToInt(carInfo[8]) / 10.0);
        // byte2bits returns eight characters with the most significant bit first, so charAt(7) is
        // bit 0 and charAt(0) is bit 7.
        String bit_A = CustomVehicleStatusInfoTransfer.byte2bits(carInfo[9]);
        info.setCarLamp(getDoorStatus(String.valueOf(bit_A.charAt(7))));
        info.setBrakeFluid(String.valueOf(bit_A.charAt(6)).equals("0"));
        info.setDrivingDoorLock(getLockStatus(String.valueOf(bit_A.charAt(5))));
        info.setPassengerDoorLock(getLockStatus(String.valueOf(bit_A.charAt(4))));
        info.setDrivingDoor(getDoorStatus(String.valueOf(bit_A.charAt(3))));
        info.setPassengerDoor(getDoorStatus(String.valueOf(bit_A.charAt(2))));
        info.setTrunk(getDoorStatus(String.valueOf(bit_A.charAt(1))));
        info.setLeftRearDoor(getDoorStatus(String.valueOf(bit_A.charAt(0))));
        String bit_B = byte2bits(carInfo[10]);
        info.setRightRearDoor(getDoorStatus(String.valueOf(bit_B.charAt(7))));
        info.setTheHood(String.valueOf(bit_B.charAt(0)));
        // Shifting right by 1 and masking with 0xf keeps bits 1 to 4; e.g. byte 0x26 (0010 0110)
        // gives a skylight of 3, and the next line gives a power state of 1.
        info.setSkylight((byte) (carInfo[10] >> 1) & 0xf);
        info.setPowerState((byte) (carInfo[10] >> 5) & 3);
        // A frame of exactly 30 bytes carries no charging-gun byte, so the flag is false.
        if(carInfo.length>25) {
            info.setChargingGunState(carInfo[25] == 1);
        }else{
            info.setChargingGunState(false);
        }
        // The division by 10 runs after byteToIntP's clamp, so a rejected byte stays 0.
        info.setFlTirePressure(effectiveTirePressure(byteToIntP(carInfo[11]) / 10));
        info.setFrTirePressure(effectiveTirePressure(byteToIntP(carInfo[12]) / 10));
        info.setRlTirePressure(effectiveTirePressure(byteToIntP(carInfo[13]) / 10));
        info.setRrTirePressure(effectiveTirePressure(byteToIntP(carInfo[14]) / 10));
        info.setFlTireTemperature(effectiveTemperature(byteToIntC(carInfo[15])));
        info.setFrTireTemperature(effectiveTemperature(byteToIntC(carInfo[16])));
        info.setRlTireTemperature(effectiveTemperature(byteToIntC(carInfo[17])));
        info.setRrTireTemperature(effectiveTemperature(byteToIntC(carInfo[18])));
        // Only the low three bits count, giving 0 to 7 in place of the -1 default.
        info.setBcmType(carInfo[21] & 7);
        info.setOilConsumption((int) (carInfo[22] & 0xff) * 0.1);
        String bit_C = byte2bits(carInfo[23]);
        info.setCloseGuest(String.valueOf(bit_C.charAt(7)));
        info.setCloseUnlock(String.valueOf(bit_C.charAt(6)));
        info.setLeaveLock(String.valueOf(bit_C.charAt(5)));
        info.setPassiveUnlock(String.valueOf(bit_C.charAt(4)));
        info.setPassiveLock(String.valueOf(bit_C.charAt(3)));
        info.setFlWindow(String.valueOf(bit_C.charAt(2)));
        info.setFrWindow(String.valueOf(bit_C.charAt(1)));
        info.setRlWindow(String.valueOf(bit_C.charAt(0)));
        String bit_D = byte2bits(carInfo[24]);
        info.setRrWindow(String.valueOf(bit_D.charAt(7)));
        // The mask drops the sign bits that the shift carries in, which keeps the result in 0 to
        // 127.
        info.setHatchbackDoor(((int) carInfo[24] >> 1) & 127);
        return info;
    }

    @Override
    public ArrayList<Integer> getWarnItemList(byte[] data){
        ArrayList<Integer> warnItems = new ArrayList<>();
        // The warning list comes from a fresh decode, so the same length rules apply and a
        // rejected frame gives no warnings.
        VehicleStatusInfo vehicleStatusInfo = onTransfer(data);
        if (null == vehicleStatusInfo) {
            return warnItems;
        }
        if (vehicleStatusInfo.isDrivingDoorLock() || vehicleStatusInfo.isPassengerDoorLock()) {
            warnItems.add(VehicleWarnEvent.UN_DOOR_LOCKED);
        }
        if (vehicleStatusInfo.isDrivingDoor() || vehicleStatusInfo.isPassengerDoor() ||
                vehicleStatusInfo.isLeftRearDoor() || vehicleStatusInfo.isRightRearDoor()) {
            warnItems.add(VehicleWarnEvent.UN_DOOR_CLOSED);
        }
        if (vehicleStatusInfo.isTrunk()) {
            warnItems.add(VehicleWarnEvent.UN_TRUNK_CLOSED);
        }
        // Skylight values 0 and 4, and any value from 8 to 15, add no warning.
        if (1 == vehicleStatusInfo.getSkylight() || 2 == vehicleStatusInfo.getSkylight()
                || 3 == vehicleStatusInfo.getSkylight() || 5 == vehicleStatusInfo.getSkylight()
                || 6 == vehicleStatusInfo.getSkylight() || 7 == vehicleStatusInfo.getSkylight()) {
            warnItems.add(VehicleWarnEvent.UN_SKYLIGHT_CLOSED);
        }
        if ("1".equals(vehicleStatusInfo.getFlWindow()) || "1".equals(vehicleStatusInfo.getFrWindow()) ||
                "1".equals(vehicleStatusInfo.getRlWindow()) || "1".equals(vehicleStatusInfo.getRrWindow())) {
            warnItems.add(VehicleWarnEvent.UN_WINDOWS_CLOSED);
        }
        if (0 != vehicleStatusInfo.getPowerState()) {
            warnItems.add(VehicleWarnEvent.POWER_FAILURE);
        }
        if ("1".equals(vehicleStatusInfo.getTheHood())) {
            warnItems.add(VehicleWarnEvent.UN_HOOD_CLOSED);
        }
        return warnItems;
    }


    /**
     * Reverses bytes 0 to 3 because byteArrayToInt expects the most significant byte first, which
     * makes the read little-endian; e.g. 10 27 00 00 gives 0x2710 = 10000.
     */
    private static int getTotalMileage(byte[] data) {
        byte[] totalMileage = new byte[4];
        totalMileage[0] = data[3];
        totalMileage[1] = data[2];
        totalMileage[2] = data[1];
        totalMileage[3] = data[0];
        return byteArrayToInt(totalMileage);
    }

    /**
     * The two top bytes are zero, so the result is unsigned, 0 to 65535; byte 4 is low and byte 5
     * high.
     */
    private static int getAvailableMileage(byte[] data) {
        byte[] availableMileage = new byte[4];
        availableMileage[0] = 0;
        availableMileage[1] = 0;
        availableMileage[2] = data[5];
        availableMileage[3] = data[4];
        return byteArrayToInt(availableMileage);
    }

    private static int getPMValue(byte[] data) {
        byte[] pm = new byte[4];
        pm[0] = 0;
        pm[1] = 0;
        pm[2] = data[20];
        pm[3] = data[19];
        return byteArrayToInt(pm);
    }

    private static int effectiveTemperature(int ft) {
        if (ft == -110120) {
            ft = 0;
        }
        return ft;
    }

    private static int effectiveTirePressure(int ft) {
        if (ft == -110120) {
            ft = 0;
        }
        return ft;
    }

    /**
     * Keeps 0 to 1000 and scales it by 10; getPMValue never returns a negative number, so in
     * practice only values above 1000 become 0.
     */
    private static int effectivePm(int pm) {
        if (pm < 0 || pm > 1000) {
            pm = 0;
        } else {
            pm = pm * 10;
        }
        return pm;
    }

    private static boolean getDoorStatus(String status) {
        return "1".equals(status);
    }

    private static boolean getLockStatus(String status) {
        return "0".equals(status);
    }

    /**
     * byte数组转int
     */
    private static int byteArrayToInt(byte[] b) {
        // Masking each byte with 0xFF stops sign extension from spilling into the higher bytes of
        // the result.
        return b[3] & 0xFF | (b[2] & 0xFF) << 8 | (b[1] & 0xFF) << 16 | (b[0] & 0xFF) << 24;
    }

    /**
     * byte转int
     */
    private static int byteToInt(byte b) {
        return b & 0xFF;
    }

    /**
     * byte转二进制
     */
    private static String byte2bits(byte b) {
        // The int copy is sign-extended, and OR-ing in 256 guarantees at least nine binary digits,
        // so the last eight always hold the byte's bits with leading zeros; e.g. 5 becomes 261,
        // "100000101", and the method returns "00000101".
        int z = b;
        z |= 256;
        String str = Integer.toBinaryString(z);
        int len = str.length();
        return str.substring(len - 8, len);
    }

    /**
     * 胎压转换
     */
    private static int byteToIntP(byte b) {
        int ft = b & 0xFF;
        // Raw values outside 10 to 80 become 0.
        if (ft < 10 || ft > 80) {
            ft = 0;
        }
        return ft;

    }

    /**
     * 胎温转换
     */
    private static int byteToIntC(byte b) {
        int ft = b & 0xFF;
        // Raw values outside 10 to 170 become 0; valid ones are offset by 50, so 10 becomes -40
        // and 170 becomes 120.
        if (ft < 10 || ft > 170) {
            ft = 0;
        } else {
            ft = ft - 50;
        }
        return ft;
    }



}
