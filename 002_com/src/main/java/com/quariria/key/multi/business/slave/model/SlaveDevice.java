/*
 * Parses a vehicle-side byte payload into a device name and two 4-byte random values, and compares
 * a returned value with the second one. The two-argument constructor parses at once, so the
 * payload must hold at least 10 bytes: 2 for the name suffix, then 4 each for randomA and randomB.
 * A shorter array makes System.arraycopy throw. The no-argument constructor leaves the name null
 * and both randoms zero-filled.
 */
package com.quariria.key.multi.business.slave.model;

import com.quariria.key.tools.ByteTools;

public class SlaveDevice {

    private String vin;
    private String deviceName;
    private byte[] data;
    private byte[] randomA = new byte[4];
    private byte[] randomB = new byte[4];

    public SlaveDevice() {
    }

    public SlaveDevice(String vin, byte[] data) {
        this.vin = vin;
        this.data = data;
        parseData();
    }

    private void parseData() {

        byte[] buf = new byte[2];
        System.arraycopy(data, 0, buf, 0, buf.length);
        deviceName = "STB".concat(vin).concat(ByteTools.bytesToString(buf));
        System.arraycopy(data, 2, randomA, 0, randomA.length);
        System.arraycopy(data, 6, randomB, 0, randomB.length);
    }

    public String getDeviceName() {
        return deviceName;
    }

    public byte[] getRandomA() {
        return randomA;
    }

    public byte[] getRandomB() {
        return randomB;
    }

    /**
     * Compares the hex string forms of both arrays, so equal contents match. A null on either side
     * gives false.
     */
    public boolean checkRandomBSuccess(byte[] randomBResult){
        if (randomBResult != null && randomB != null){
            return ByteTools.hexBytes2String(randomBResult).equals(ByteTools.hexBytes2String(randomB));
        }
        return false;
    }

    @Override
    public String toString() {
        return "deviceName: " + deviceName + ": randomA: " + ByteTools.hexBytes2String(randomA) + "  randomB: " + ByteTools.hexBytes2String(randomB);
    }
}
