package com.quariria.key.compat.stone.business.bean;

import androidx.annotation.Keep;

/**
 * 车辆个性化设置项
 * <p>
 * type 1 is passive entry, type 2 the leave-car warning; isOpen tells whether it is on. The app
 * fills one in for VckBizProxy.setPersonalProfile, and the server returns a list of them.
 */
@Keep
public class VckSetupBean {

    private String vin;
    private int type;
    private boolean isOpen;

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * The accessors are isOpen/setOpen, the bean naming for a boolean field called isOpen.
     */
    public void setOpen(boolean open) {
        isOpen = open;
    }
}
