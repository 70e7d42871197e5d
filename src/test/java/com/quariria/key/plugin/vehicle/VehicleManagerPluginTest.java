package com.quariria.key.plugin.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quariria.key.config.vehicle.VehicleStatusInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Jobs 59 and 60: the vehicle plugin decodes status frames and leave-car warnings. */
@RunWith(RobolectricTestRunner.class)
public class VehicleManagerPluginTest {

    /** A frame: 5 header bytes, then a 25-byte payload, all closed, locked and off. */
    private static byte[] frame() {
        // 30 bytes: a 5-byte header and the 25 payload bytes, indexed below as 5 + n.
        byte[] f = new byte[30];
        f[5 + 9] = 0x0c; // both door locks locked (bits 2 and 3 set)
        return f;
    }

    @Test
    public void decodesStatusFrame() {
        byte[] f = frame();
        int p = 5;
        // Little-endian: 0x39 + 0x30 × 256 = 57 + 12288 = 12345.
        f[p] = 0x39; f[p + 1] = 0x30;              // total mileage 12345, little-endian
        // 0x10 + 0x27 × 256 = 16 + 9984 = 10000.
        f[p + 4] = 0x10; f[p + 5] = 0x27;          // available mileage 10000
        // The raw fuel byte is halved: 100 / 2 = 50.
        f[p + 6] = 100;                            // fuel: 50
        f[p + 7] = 0;                              // low oil
        // Voltage is in tenths: 125 gives 12.5.
        f[p + 8] = 125;                            // 12.5 V
        f[p + 9] = 0x08 | 0x10;                    // driver's door unlocked and open, passenger's locked
        // 1 + 4 + 32 + 128 = 165, which is past 127, hence the byte cast.
        f[p + 10] = (byte) (1 | (2 << 1) | (1 << 5) | 0x80); // right rear open, skylight 2, power 1, hood open
        f[p + 11] = 25;                            // 2 bar front left
        f[p + 12] = 5;                             // out of range: 0
        // Tire temperature is offset by 50: 75 - 50 = 25.
        f[p + 15] = 75;                            // 25 degrees front left
        // Scaled by ten: 40 gives 400.
        f[p + 19] = 40;                            // particulate matter 40 -> 400
        f[p + 23] = 0x20;                          // front-left window open
        f[p + 24] = 1;                             // rear-right window open

        VehicleStatusInfo info = VehicleManagerPlugin.getVehicleStatusInfo(f);

        assertEquals(12345, info.getTotalMileage());
        assertEquals(10000, info.getAvailableMileage());
        assertEquals(50, info.getResidualOil());
        assertTrue(info.isLowOil());
        assertEquals(12.5, info.getVoltage(), 1e-9);
        assertTrue(info.isDrivingDoorLock());
        assertFalse(info.isPassengerDoorLock());
        assertTrue(info.isDrivingDoor());
        assertFalse(info.isPassengerDoor());
        assertTrue(info.isRightRearDoor());
        assertEquals(2, info.getSkylight());
        assertEquals(1, info.getPowerState());
        assertEquals("1", info.getTheHood());
        assertEquals(2, info.getFlTirePressure());
        assertEquals(0, info.getFrTirePressure());
        assertEquals(25, info.getFlTireTemperature());
        assertEquals(400, info.getParticulateMatter());
        assertEquals("1", info.getFlWindow());
        assertEquals("0", info.getFrWindow());
        assertEquals("1", info.getRrWindow());
        assertFalse(info.isChargingGunState());
    }

    @Test
    public void hatchbackDoorIsBitsOneToSevenOfByte24() {
        byte[] f = frame();
        // 0x83 is 1000 0011. Bit 0 is the rear-right window, and 0x83 >> 1 = 65 is the hatchback
        // door.
        f[5 + 24] = (byte) 0x83;                   // hatchback door 65, rear-right window open
        assertEquals(65, VehicleManagerPlugin.getVehicleStatusInfo(f).getHatchbackDoor());
    }

    @Test
    public void warnsOfOpenDoorUnlockedDoorAndOpenWindow() {
        byte[] f = frame();
        f[5 + 9] = 0x08 | 0x10;  // driver's door unlocked and open
        f[5 + 23] = 0x20;        // front-left window open

        // Warnings come in this order: lock, door, window.
        assertEquals(Arrays.asList(VehicleWarnEvent.UN_DOOR_LOCKED, VehicleWarnEvent.UN_DOOR_CLOSED,
                VehicleWarnEvent.UN_WINDOWS_CLOSED), VehicleManagerPlugin.getWarnItemList(f));
        assertTrue(VehicleManagerPlugin.getWarnItemList(frame()).isEmpty());
    }

    @Test
    public void shortFrameGivesNullAndNoWarnings() {
        // 29 bytes is one short of the 30 a frame needs. A null frame also gives an empty warning
        // list.
        byte[] f = new byte[5 + 24];
        assertNull(VehicleManagerPlugin.getVehicleStatusInfo(f));
        assertTrue(VehicleManagerPlugin.getWarnItemList(f).isEmpty());
        assertTrue(VehicleManagerPlugin.getWarnItemList(null).isEmpty());
    }
}
