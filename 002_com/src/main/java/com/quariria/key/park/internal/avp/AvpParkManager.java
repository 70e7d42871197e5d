/*
 * Keeps at most one parking session per vehicle and routes app calls and vehicle messages to it. A
 * session starts either from the app through enableParking, as an InitiativeAvpParking, or from
 * vehicle info that signals a take-over request, as a TakeOverAvpParking. It ends only when
 * onParkingFinish clears it. While no session exists, app calls return false, a no-route response
 * or nothing. Vehicle messages other than a valid take-over request are dropped.
 */
package com.quariria.key.park.internal.avp;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.park.avp.callback.AvpResponse;
import com.quariria.key.park.avp.callback.QuaririaAvpApiCallback;
import com.quariria.key.park.avp.listener.QuaririaAvpListener;
import com.quariria.key.park.internal.avp.exception.QuaririaAvpErrorCode;
import com.quariria.key.park.internal.avp.parking.AvpParking;
import com.quariria.key.park.internal.avp.parking.InitiativeAvpParking;
import com.quariria.key.park.internal.avp.parking.TakeOverAvpParking;
import com.quariria.key.park.internal.avp.subbusiness.VehicleInfoParser;
import com.quariria.key.park.internal.avp.subbusiness.bean.AvpVehicleStatus;

public class AvpParkManager implements AvpParking.AvpCallback {
    private static final String TAG = "AvpParkManager";
    /**
     * Read only when a session is created, so changing it later does not reach a running session.
     */
    private QuaririaAvpListener listener;
    private final String vin;

    public AvpParkManager(String vin) {
        this.vin = vin;
    }

    public void setAvpListener(QuaririaAvpListener listener) {
        this.listener = listener;
    }

    /**
     * The current session; null means idle.
     */
    private AvpParking avpParking = null;

    /**
     * Would create a TakeOverAvpParking if none existed, but every caller makes sure a session
     * exists first. In practice it just returns the current one.
     */
    private AvpParking getAvpParking() {
        if (avpParking == null) {
            this.avpParking = new TakeOverAvpParking(this.vin, this);
            this.avpParking.setAvpListener(this.listener);
        }
        return this.avpParking;
    }

    public void enableParking(QuaririaAvpApiCallback callback) {
        AvpResponse avpResponse;
        LogUtils.i(TAG, "enter awakeParking, avpParking is " + this.avpParking);
        // Any active session, whether started by the app or by the vehicle, makes a second
        // enableParking fail with AVP_BUSY rather than replace it.
        if (this.avpParking != null) {
            avpResponse = new AvpResponse(QuaririaAvpErrorCode.AVP_BUSY);
            callback.onResult(avpResponse);
            return;
        }
        // Stored before enableParking runs, so the manager counts as busy from this point on.
        AvpParking initiativeParking = new InitiativeAvpParking(this.vin, this);
        this.avpParking = initiativeParking;
        initiativeParking.setAvpListener(this.listener);
        this.avpParking.enableParking(callback);
    }

    /** Returns 1 or 2 when the vehicle requests take-over parking, otherwise 0. */
    private int getVehicleRequestParkingType(byte[] bytes) {
        // The status parser needs at least 12 bytes; null or shorter input counts as no request.
        if (bytes == null || bytes.length < 12) {
            LogUtils.i(this, "车身状态不数据格式不正确");
            return 0;
        }
        AvpVehicleStatus avpVehicleStatus = VehicleInfoParser.getAvpVehicleStatus(bytes);
        // Example: control source 3 with driver request 55 gives 1, and with 56 gives 2. Source 3
        // with any other request, or any other source, gives 0.
        if (avpVehicleStatus.AVP_HAVPCtrlSigSrc == 3 && avpVehicleStatus.AVP_DrvReq == 55) {
            return 1;
        }
        if (avpVehicleStatus.AVP_HAVPCtrlSigSrc == 3 && avpVehicleStatus.AVP_DrvReq == 56) {
            return 2;
        }
        return 0;
    }

    public void takeOverParking() {
        LogUtils.i(TAG, "enter takeOverParking");
        // Without a session nothing happens, and the caller gets no signal.
        if (this.avpParking == null) {
            return;
        }
        getAvpParking().takeOverParking();
    }

    public void onReceiveParkingRoute(byte[] bytes) {
        if (this.avpParking == null) {
            return;
        }
        getAvpParking().onReceiveParkingRoute(bytes);
    }

    public void onReceiveParkingInfo(byte[] bytes) {
        // Vehicle info is ignored entirely until the app sets a listener, even when it carries a
        // take-over request.
        if (this.listener == null) {
            LogUtils.i((Object) this, "app not set listener, can not process vehicle info");
        } else if (this.avpParking == null && getVehicleRequestParkingType(bytes) == 0) {
            LogUtils.i(TAG, "now is invalid vehicle request parking");
        } else {
            // The bytes are parsed again for each check. With no session, a type of 1 or 2 starts
            // a take-over session, which first gets onParkingReceived with that type and then the
            // same bytes as parking info. With a session already running, the bytes go straight to
            // it whatever their type.
            if (this.avpParking == null && (getVehicleRequestParkingType(bytes) == 1 || getVehicleRequestParkingType(bytes) == 2)) {
                LogUtils.i(TAG, "enter start take over parking");
                this.avpParking = new TakeOverAvpParking(this.vin, this);
                this.avpParking.setAvpListener(this.listener);
                this.avpParking.onParkingReceived(getVehicleRequestParkingType(bytes));
            }
            getAvpParking().onReceiveParkingInfo(bytes);
        }
    }

    public void onReceiveVehicleChallengeInfo(int parameterID, int serialCode, byte[] value) {
        if (this.avpParking == null) {
            return;
        }
        getAvpParking().onReceiveVehicleChallengeInfo(parameterID, serialCode, value);
    }

    public AvpResponse getPath() {
        LogUtils.i(TAG, "enter getPath");
        // Without a session, the response has AVP_NO_ROUTE as its code.
        if (this.avpParking == null) {
            AvpResponse avpResponse = new AvpResponse();
            avpResponse.setCode(QuaririaAvpErrorCode.AVP_NO_ROUTE);
            return avpResponse;
        }
        return getAvpParking().getPath();
    }

    public boolean selectPath(int pathId) {
        LogUtils.i(TAG, "enter selectPath, pathId is " + pathId);
        if (this.avpParking == null) {
            return false;
        }
        return getAvpParking().selectPath(pathId);
    }

    public boolean startParking() {
        LogUtils.i(TAG, "enter startParking");
        if (this.avpParking == null) {
            return false;
        }
        return getAvpParking().startParking();
    }

    public boolean pauseParking() {
        LogUtils.i(TAG, "enter pauseParking");
        if (this.avpParking == null) {
            return false;
        }
        return getAvpParking().pauseParking();
    }

    public boolean cancelParking() {
        LogUtils.i(TAG, "enter cancelParking");
        if (this.avpParking == null) {
            return false;
        }
        return this.avpParking.cancelParking();
    }

    public void onParkingFinish() {
        LogUtils.i(TAG, "now finish parking");
        // Clearing the session lets the next enableParking or vehicle take-over request start a
        // new one.
        this.avpParking = null;
    }

    public void onVehicleDisConnected() {
        // A disconnect with no session is ignored. With a session, the session is told but not
        // cleared here; clearing still waits for onParkingFinish.
        if (this.avpParking != null) {
            LogUtils.i((Object) this, "receive disconnect when avp");
            this.avpParking.onReceiveDisconnect();
        }
    }
}
