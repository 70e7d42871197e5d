/*
 * A singleton analytics reporter that forwards events to AnalyticsOps only while Dharma's collect
 * switch is open, checked at call time. Each overload posts a Runnable to DKWorkHandler. That
 * Runnable adds connect_id, a serial index, or both before forwarding. Those values are therefore
 * read when the task runs, not when it was posted. The connect id comes from the base class and
 * the index from a private counter.
 */
package com.quariria.key.components.dependence.analytics.helper;

import com.quariria.ares.AnalyticsOps;
import com.quariria.ares.AnalyticsValue;
import com.quariria.key.components.dependence.dharma.Dharma;
import com.quariria.key.tools.DKWorkHandler;

public class AnalyticsHelper extends BaseAnalyticsHelper {
    private long analyticsSerialCode = 0L;

    /**
     * Holder idiom: the instance is built when getInstance first touches Holder, under the JVM's
     * class-initialisation lock.
     */
    private static class Holder {
        private static AnalyticsHelper holder = new AnalyticsHelper();
    }

    public static AnalyticsHelper getInstance() {
        return Holder.holder;
    }

    private AnalyticsHelper() {}

    /**
     * Returns 1 on first use. At Long.MAX_VALUE the counter resets to 0 before incrementing, so
     * the sequence restarts at 1 instead of overflowing to Long.MIN_VALUE.
     */
    private long getAnalyticsSerialCode() {
        if(analyticsSerialCode >= Long.MAX_VALUE) {
            analyticsSerialCode = 0;
        }

        analyticsSerialCode ++;
        return analyticsSerialCode;
    }

    @Override
    public void addSessionExecuteEvent(String event_id, AnalyticsValue value) {
        if(Dharma.getInstance().isCollectSwitchOpen()) {
            DKWorkHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // The caller's value object itself is modified here; no copy is made.
                    value.put("connect_id", AnalyticsHelper.this.getConnectId());
                    AnalyticsOps.addExecuteEvent(event_id, value);
                }
            });
        }
    }

    @Override
    public void addSessionExecuteEvent(String event_id, String vin, String state, String errorCode, String msg) {
        if(Dharma.getInstance().isCollectSwitchOpen()) {
            DKWorkHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    AnalyticsOps.addExecuteEvent(event_id, new AnalyticsValue().put("vehicle_id", vin).put("state", state).put("index", AnalyticsHelper.this.getAnalyticsSerialCode()).put("error_code", errorCode).put("connect_id", AnalyticsHelper.this.getConnectId()).put("msg", msg));
                }
            });
        }
    }

    @Override
    public void addExecuteEvent(String event_id, AnalyticsValue value) {
        if(Dharma.getInstance().isCollectSwitchOpen()) {
            DKWorkHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    value.put("index", AnalyticsHelper.this.getAnalyticsSerialCode());
                    AnalyticsOps.addExecuteEvent(event_id, value);
                }
            });
        }
    }
}
