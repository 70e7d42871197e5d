// Stand-in for the vivo car keep-alive companion library, which the tree does not hold;
// 002's alive.third.vivo.VivoWrapper calls it by reflection. It plays the vendor's
// keep-alive service on a vivo phone: once init(Context) has run, registerConfig uploads the car
// (the digital card) to it and unRegisterConfig deletes it. The service's state outlives the app,
// so it is kept per vin in a static map.
package com.quariria.vck.third.vivo;

import android.content.Context;
import android.os.Build;

import com.quariria.vck.third.DeviceBean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VivoAliveWrapper {

    private static final Map<String, DeviceBean> REGISTERED = new ConcurrentHashMap<>();

    private Context context;

    public VivoAliveWrapper() {
    }

    /** The car registered for a vin, as the SDK handed it over; null when none. */
    public static DeviceBean registeredDevice(String vin) {
        return REGISTERED.get(vin);
    }

    public boolean isVivoPhone() {
        return Build.BRAND.toLowerCase().contains("vivo");
    }

    public void init(Context context) {
        this.context = context;
    }

    public boolean registerConfig(DeviceBean bean) {
        if (null == context || null == bean.vin || null == bean.macAddress) {
            return false;
        }
        REGISTERED.put(bean.vin, bean);
        return true;
    }

    public boolean unRegisterConfig(DeviceBean bean) {
        return null != REGISTERED.remove(bean.vin);
    }

    public boolean hasIssuedRegister(String vin) {
        return REGISTERED.containsKey(vin);
    }
}
