/*
 * Mutable holder for a single integer press type, which starts at zero until it is set.
 */
package com.quariria.key.park.internal.rpa.config;

public class QuaririaParkConfig {

    private int pressType;

    public QuaririaParkConfig() {
        this.pressType = 0;
    }

    public int getPressType(){
        return pressType;
    }

    public void setPressType(int pressType) {
        this.pressType = pressType;
    }

}
