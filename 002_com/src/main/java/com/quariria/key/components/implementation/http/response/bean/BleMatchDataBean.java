/*
 * Mutable pair of a signalVal string and an int type. The no-argument constructor leaves them null
 * and 0 until they are set.
 */
package com.quariria.key.components.implementation.http.response.bean;

public class BleMatchDataBean {

    private String signalVal;
    private int type;

    public BleMatchDataBean() {

    }

    public String getSignalVal() {
        return signalVal;
    }

    public void setSignalVal(String signalVal) {
        this.signalVal = signalVal;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
