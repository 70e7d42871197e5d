/*
 * Mutable holder with a getter and a setter for each of its eight int fields. Every field starts
 * at 0, so a new instance counts as an empty slot until setPathId stores a non-zero id.
 */
package com.quariria.key.park.internal.avp.subbusiness.bean;

import androidx.annotation.Keep;

/**
 * One path the vehicle offers, decoded from a 3-byte route record by AvpPathGetter; matGps is 1
 * when the path matches the GPS position. Path id 0 marks an empty slot.
 */
@Keep
public class AvpPathInfo {
    /**
     * Check this field first; when it is 0, the other fields do not describe a path.
     */
    private int pathId;
    private int depress;
    private int parkingType;
    private int lotType;
    private int status;
    private int source;
    private int length;
    private int matGps;

    public int getPathId() {
        return pathId;
    }

    /**
     * No setter checks the range of its value, so the decoding step must produce valid values
     * before they are stored.
     */
    public void setPathId(int pathId) {
        this.pathId = pathId;
    }

    public int getDepress() {
        return depress;
    }

    public void setDepress(int depress) {
        this.depress = depress;
    }

    public int getParkingType() {
        return parkingType;
    }

    public void setParkingType(int parkingType) {
        this.parkingType = parkingType;
    }

    public int getLotType() {
        return lotType;
    }

    public void setLotType(int lotType) {
        this.lotType = lotType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getMatGps() {
        return matGps;
    }

    public void setMatGps(int matGps) {
        this.matGps = matGps;
    }
}
