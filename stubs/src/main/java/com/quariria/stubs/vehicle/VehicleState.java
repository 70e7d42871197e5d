// Part of the vehicle stand-in (see Vehicle): the body state of the car that its control commands
// change and its status frames report. Doors, windows, sunroof, trunk, hood and power, plus a few
// readings, in the layout the car sends in its status frame (message 0x10, sealed with the BLE
// session): a 5-byte header {0x02, version 1, 0, 0, payload length} and a 26-byte payload:
//   0-3 total mileage (km, little endian)   4-5 range (km, little endian)   6 fuel (% x 2)
//   7 fuel not low (1)   8 battery voltage (V x 10)
//   9  bit0 lamps on, bit1 brake fluid low, bit2 driver door locked, bit3 passenger door locked,
//      bit4 driver door open, bit5 passenger door open, bit6 trunk open, bit7 left rear door open
//   10 bit0 right rear door open, bits1-4 sunroof (0 closed, 1 open), bits5-6 power (0 off, 1 on),
//      bit7 hood open
//   11-14 tyre pressures (bar x 10)   15-18 tyre temperatures (deg C + 50)   19-20 PM2.5 (LE)
//   21 body controller type   22 consumption (l/100km x 10)
//   23 bits5-7 front left, front right, rear left window open   24 bit0 rear right window open
//   25 charging gun locked (1)
package com.quariria.stubs.vehicle;

public final class VehicleState {

    public boolean doorsLocked = true;
    public boolean driverDoorOpen;
    public boolean passengerDoorOpen;
    public boolean windowsOpen;
    public boolean sunroofOpen;
    public boolean trunkOpen;
    public boolean hoodOpen;
    public boolean powerOn;
    public boolean hornOn;
    public boolean flasherOn;
    public int mileageKm = 12345;
    public int rangeKm = 420;
    public int fuelPercent = 60;
    public double voltage = 12.6;

    /** The status frame's clear bytes (header and payload). */
    public synchronized byte[] statusBytes() {
        byte[] p = new byte[26];
        p[0] = (byte) mileageKm;
        p[1] = (byte) (mileageKm >> 8);
        p[2] = (byte) (mileageKm >> 16);
        p[3] = (byte) (mileageKm >> 24);
        p[4] = (byte) rangeKm;
        p[5] = (byte) (rangeKm >> 8);
        p[6] = (byte) (fuelPercent * 2);
        p[7] = 1;
        p[8] = (byte) Math.round(voltage * 10);
        p[9] = (byte) ((flasherOn ? 0x01 : 0) | (doorsLocked ? 0x0C : 0) | (driverDoorOpen ? 0x10 : 0)
                | (passengerDoorOpen ? 0x20 : 0) | (trunkOpen ? 0x40 : 0));
        p[10] = (byte) ((sunroofOpen ? 0x02 : 0) | (powerOn ? 0x20 : 0) | (hoodOpen ? 0x80 : 0));
        for (int i = 11; i <= 14; i++) {
            p[i] = 25;
        }
        for (int i = 15; i <= 18; i++) {
            p[i] = 70;
        }
        p[21] = 1;
        p[22] = 65;
        p[23] = (byte) (windowsOpen ? 0xE0 : 0);
        p[24] = (byte) (windowsOpen ? 0x01 : 0);
        p[25] = 1;
        byte[] status = new byte[5 + p.length];
        status[0] = 0x02;
        status[1] = 0x01;
        status[4] = (byte) p.length;
        System.arraycopy(p, 0, status, 5, p.length);
        return status;
    }
}
