/*
 * Reports analytics events through AnalyticsOps, but only while DharmaManager's base-collect flag
 * is on; otherwise nothing is built or posted. Each report is wrapped in a Runnable posted to
 * DKWorkHandler rather than sent on the caller's thread. The reporter is a single shared instance
 * that inherits the connect id and timers from TimingRecorder. reportVehicleState and postEvent
 * number their events from one shared counter.
 */
package com.quariria.key.components.dependence.analytics;

import com.quariria.ares.AnalyticsOps;
import com.quariria.ares.AnalyticsValue;
import com.quariria.key.components.dependence.analytics2.DharmaManager;
import com.quariria.key.tools.DKWorkHandler;

/**
 * 向SDKAres平台申报信息
 */
public final class AnalyticsReporter extends TimingRecorder {
    /**
     * Last index handed out, starting at 0 so the first nextEventIndex call returns 1; shared by
     * reportVehicleState and ReportEventTask.
     */
    long eventIndex = 0;

    private AnalyticsReporter() {
    }

    /**
     * Holder idiom: the instance is created when this class is first initialized, on the first
     * getInstance call.
     */
    static final class SingletonHolder {
        static AnalyticsReporter instance = new AnalyticsReporter();
    }

    public static AnalyticsReporter getInstance() {
        return SingletonHolder.instance;
    }

    public final void reportEvent(final String eventName, final AnalyticsValue value) {
        if (DharmaManager.getInstance().isBaseCollectEnabled()) {
            DKWorkHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // connect_id is read when the task runs, not when reportEvent is called, and
                    // it is written into the caller's own value object.
                    value.put("connect_id", getConnectId());
                    AnalyticsOps.addExecuteEvent(eventName, value);
                }
            });
        }
    }

    public final void reportVehicleState(final String event, final String vehicleId, final String state, final String errorCode, final String msg) {
        if (DharmaManager.getInstance().isBaseCollectEnabled()) {
            DKWorkHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // nextEventIndex is called inside run, so indexes follow the order in which
                    // the posted tasks execute.
                    AnalyticsOps.addExecuteEvent(event, new AnalyticsValue().put("vehicle_id", vehicleId).put("state", state).put("index", nextEventIndex()).put("error_code", errorCode).put("connect_id", getConnectId()).put("msg", msg));// 车辆状态
                }
            });
        }
    }

    public final void postEvent(String id, AnalyticsValue value) {
        if (DharmaManager.getInstance().isBaseCollectEnabled()) {
            DKWorkHandler.getInstance().post(new ReportEventTask(this, value, id));
        }
    }
    long nextEventIndex() {
        // Once the counter reaches Long.MAX_VALUE it resets to 0, so the next index is 1 instead
        // of overflowing to Long.MIN_VALUE.
        if (eventIndex >= Long.MAX_VALUE) {
            eventIndex = 0;
        }
        return ++eventIndex;
    }
}
