// Stand-in for the Oppo (oplus carlink and wallet) car keep-alive companion library, which the tree
// does not hold; 002's alive.third.oppo.OppoWrapper calls it by reflection. It plays the vendor's
// keep-alive service on an Oppo-family phone: bindDevice hands the car to the service,
// forwardToWallet opens the wallet, where the user adds the car card (done at once here), and
// isIssuedCard reports that card; unbindDevice removes both. The service's state outlives the app,
// so it is kept per vin in static maps.
package com.quariria.vck.third.oppo;

import android.content.Context;
import android.os.Build;

import com.quariria.vck.third.DeviceBean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OppoAliveWrapper {

    private static final Map<String, DeviceBean> BOUND = new ConcurrentHashMap<>();
    /** vin -> the company whose card the wallet issued for that car. */
    private static final Map<String, String> CARDS = new ConcurrentHashMap<>();

    private Context context;

    public OppoAliveWrapper() {
    }

    /** The car the service keeps alive for a vin, as the SDK handed it over; null when none. */
    public static DeviceBean boundDevice(String vin) {
        return BOUND.get(vin);
    }

    public boolean isOppoPhone() {
        String brand = Build.BRAND.toLowerCase();
        return brand.contains("oppo") || brand.contains("oneplus") || brand.contains("realme")
                || brand.contains("oplus");
    }

    /** Every Oppo-family phone's system here carries the carlink service. */
    public boolean isSupportAlive() {
        return isOppoPhone();
    }

    public void init(Context context) {
        this.context = context;
    }

    public boolean isInitComplete() {
        return null != context;
    }

    public boolean bindDevice(DeviceBean bean) {
        if (!isInitComplete() || null == bean.vin || null == bean.macAddress) {
            return false;
        }
        BOUND.put(bean.vin, bean);
        return true;
    }

    public boolean unbindDevice(DeviceBean bean) {
        if (!isInitComplete() || null == BOUND.remove(bean.vin)) {
            return false;
        }
        CARDS.remove(bean.vin);
        return true;
    }

    /** The wallet issues the card of a bound car (the user's confirmation in the wallet). */
    public void forwardToWallet(String vin) {
        DeviceBean bean = BOUND.get(vin);
        if (null != bean) {
            CARDS.put(vin, String.valueOf(bean.companyId));
        }
    }

    public boolean isIssuedCard(String companyId, String vin) {
        return String.valueOf(companyId).equals(CARDS.get(vin));
    }
}
