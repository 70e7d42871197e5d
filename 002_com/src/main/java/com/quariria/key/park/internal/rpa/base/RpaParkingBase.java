/*
 * Runs three parking watchdog timers on a handler bound to the main looper and reports any expiry
 * to the subclass as a stop with an error code. Subclasses arm the searching and guidance timers
 * and re-arm the heartbeat timer, which fires only if it is not re-armed within its period.
 * removeAllTimeout disarms everything. Because the handler uses the main looper,
 * onProcessParkingStop runs on the main thread whichever thread armed the timer. A default parking
 * config is also supplied lazily.
 */
package com.quariria.key.park.internal.rpa.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.park.internal.rpa.config.QuaririaParkConfig;

public abstract class RpaParkingBase {
    /**
     * Timeout when receiving the response of the car
     */
    private static final int MSG_RECEIVE_VEHICLE_TIME_OUT = 0x1001;

    /**
     * Timeout for finding a car parking space
     */
    private static final int MSG_SEARCHING_TIME_OUT = 0x1002;

    /**
     * Timeout for the guidance state
     */
    private static final int MSG_GUIDANCE_TIME_OUT = 0x1003;

    /**
     * heart beat time is 5s
     */
    private static final long TIME_HEART = 5000;

    /**
     * time of searching state
     */
    private static final long TIME_SEARCHING = 610000;

    /**
     * time of guidance state
     */
    private static final long TIME_GUIDANCE = 250000;
    /**
     * Created on first use by getHandler and then kept. All three timers share it and are told
     * apart only by message code.
     */
    private Handler handler;
    /**
     * Subclasses may assign this directly. getConfig fills it with a default QuaririaParkConfig
     * only while it is still null.
     */
    protected QuaririaParkConfig parkConfig;

    /**
     * Handles a status frame received from the vehicle.
     */
    public abstract void onReceiveStatus(byte[] targetStatus);

    public abstract void cancelParking();

    /**
     * Stops parking with the given error code, e.g. on a timeout.
     */
    protected abstract void onProcessParkingStop(int errorCode);

    public abstract void setEffectivelyTouching(boolean isEffectively);

    /**
     * Call this interface when recalling the free state.
     */
    protected abstract void onProcessParkReset();

    public abstract void onVehicleDisconnect();

    /**
     * Disarms all three timers. Removing a message that was never queued has no effect, so this
     * can be called in any state.
     */
    protected void removeAllTimeout() {
        removeHeartTimeOut();
        removeSearchingTimeOut();
        removeGuidanceTimeOut();
    }

    private Handler getHandler() {
        if (handler != null) {
            return handler;
        } else {
            // Heartbeat expiry passes 10070 to onProcessParkingStop. Searching and guidance expiry
            // share 10042, so the subclass cannot distinguish those two from the code.
            handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == MSG_RECEIVE_VEHICLE_TIME_OUT) {
                        LogUtils.i(this, "receive beat heart time out");
                        onProcessParkingStop(10070);
                    } else if (msg.what == MSG_SEARCHING_TIME_OUT || msg.what == MSG_GUIDANCE_TIME_OUT) {
                        LogUtils.i(this, "enter searching or guidance timeout");
                        onProcessParkingStop(10042);
                    }
                    // Returning false lets the Handler's own handleMessage run afterwards; the
                    // base Handler's version does nothing.
                    return false;
                }
            });
            return handler;
        }
    }

    public void startSearchingTimeOut() {
        LogUtils.i(this, "enter start searching time out");
        // Fires after 610000 ms, which is 610 s or 10 min 10 s. Unlike startHeartTimeOut, it does
        // not clear a pending message first, so two calls leave two queued. removeSearchingTimeOut
        // removes both, because removeMessages drops every message with that code.
        getHandler().sendEmptyMessageDelayed(MSG_SEARCHING_TIME_OUT, TIME_SEARCHING);
    }

    public void removeSearchingTimeOut() {
        LogUtils.i(this, "enter remove searching time out");
        getHandler().removeMessages(MSG_SEARCHING_TIME_OUT);
    }

    public void startGuidanceTimeOut() {
        LogUtils.i(this, "enter start guidance time out");
        // Fires after 250000 ms, which is 250 s. It shares the searching timer's stop code, and
        // repeated calls likewise queue extra messages.
        getHandler().sendEmptyMessageDelayed(MSG_GUIDANCE_TIME_OUT, TIME_GUIDANCE);
    }

    public void removeGuidanceTimeOut() {
        LogUtils.i(this, "enter remove guidance time out");
        getHandler().removeMessages(MSG_GUIDANCE_TIME_OUT);
    }

    protected void startHeartTimeOut() {
        // Clearing first keeps at most one heartbeat message pending, so each call restarts the
        // 5000 ms window. If calls arrive every 3 s the timeout never fires; once they stop, it
        // fires 5 s after the last call.
        removeHeartTimeOut();
        getHandler().sendEmptyMessageDelayed(MSG_RECEIVE_VEHICLE_TIME_OUT, TIME_HEART);
    }

    protected void removeHeartTimeOut() {
        getHandler().removeMessages(MSG_RECEIVE_VEHICLE_TIME_OUT);
    }

    public QuaririaParkConfig getConfig() {
        if (parkConfig == null) {
            parkConfig = new QuaririaParkConfig();
        }

        return parkConfig;
    }
}
