/*
 * Public entry to valet parking for one vehicle, forwarding each call to an AvpParkManager. The
 * constructor asks ParkingBleManager for a manager by vin and, if none is returned, creates one
 * and registers it under that vin. Api objects built for a vin already registered therefore work
 * on the registered manager and its parking session.
 */
package com.quariria.key.park.avp;

import androidx.annotation.Keep;

import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.park.avp.callback.AvpResponse;
import com.quariria.key.park.avp.callback.QuaririaAvpApiCallback;
import com.quariria.key.park.avp.listener.QuaririaAvpListener;
import com.quariria.key.park.internal.avp.AvpParkManager;
import com.quariria.key.park.internal.ble.ParkingBleManager;

@Keep
public class QuaririaAvpApi {
    private AvpParkManager avpParkManager;

    public QuaririaAvpApi(QuaririaVehicleProperty property) {
        LogUtils.i((Object) this, "enter quariria avp api");
        // property must not be null; getVin is read up to three times.
        this.avpParkManager = ParkingBleManager.getInstance().getAvpManager(property.getVin());
        if (this.avpParkManager == null) {
            this.avpParkManager = new AvpParkManager(property.getVin());
            ParkingBleManager.getInstance().registerAvp(property.getVin(), this.avpParkManager);
        }
    }

    /**
     * The listener is stored on the manager, replacing any earlier one. A parking session copies
     * the listener only when the session is created, so set it before enableParking or before the
     * vehicle can request parking.
     */
    public void setAvpListener(QuaririaAvpListener listener) {
        LogUtils.i((Object) this, "enter set avp listener");
        this.avpParkManager.setAvpListener(listener);
    }

    public void enableParking(QuaririaAvpApiCallback callback) {
        this.avpParkManager.enableParking(callback);
    }

    public AvpResponse getPath() {
        return this.avpParkManager.getPath();
    }

    public boolean selectPath(int pathId) {
        return this.avpParkManager.selectPath(pathId);
    }

    public boolean startParking() {
        return this.avpParkManager.startParking();
    }

    public boolean pauseParking() {
        return this.avpParkManager.pauseParking();
    }

    public boolean cancelParking() {
        return this.avpParkManager.cancelParking();
    }

    public void takeOverParking() {
        this.avpParkManager.takeOverParking();
    }
}
