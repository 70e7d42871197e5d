/*
 * Reports analytics events through AnalyticsOps, but only while StrategyManager reports base
 * collection as enabled. Each report is wrapped in a Runnable posted to DKWorkHandler, so the
 * event is built and sent when that handler runs it. Every event carries the connect id inherited
 * from ConnectionTimer. State and indexed events also carry a sequence number from nextIndex,
 * which PutIndexTask shares. One instance, created by the holder class, is reached through
 * getInstance.
 */
package com.quariria.key.components.dependence.analytics;

import com.quariria.ares.AnalyticsOps;
import com.quariria.ares.AnalyticsValue;
import com.quariria.key.components.dependence.telemetry.StrategyManager;
import com.quariria.key.tools.DKWorkHandler;

public final class AnalyticsReporter extends ConnectionTimer {
    long eventCount = 0L;

    public static AnalyticsReporter getInstance() {
        return AnalyticsReporter.SingletonHolder.instance;
    }

    private AnalyticsReporter() {
    }

    public final void reportEvent(String eventName, AnalyticsValue value) {
        if (StrategyManager.getInstance().isBaseCollectEnabled()) {
            DKWorkHandler.getInstance().post(new Runnable() {
                @Override
                public final void run() {
                    // connect_id is read when the task runs, not when reportEvent is called, so an
                    // id regenerated in between is the one attached.
                    value.put("connect_id", AnalyticsReporter.this.getConnectId());
                    AnalyticsOps.addExecuteEvent(eventName, value);
                }
            });
        }

    }

    public final void reportStateEvent(String eventName, String id, String state, String errorCode, String msg) {
        if (StrategyManager.getInstance().isBaseCollectEnabled()) {
            DKWorkHandler.getInstance().post(new Runnable() {
                @Override
                public final void run() {
                    AnalyticsOps.addExecuteEvent(eventName, (new AnalyticsValue()).put("vehicle_id", id).put("state", state).put("index", Long.valueOf(nextIndex())).put("error_code", errorCode).put("connect_id", AnalyticsReporter.this.getConnectId()).put("msg", msg));
                }
            });
        }

    }

    public final void reportIndexedEvent(String eventName, AnalyticsValue value) {
        if (StrategyManager.getInstance().isBaseCollectEnabled()) {
            DKWorkHandler.getInstance().post(new PutIndexTask(this, value, eventName));
        }

    }

    // Sequence number for reported events, restarting from 1 once the maximum is reached
    long nextIndex() {
        // Only equality can hold here: at Long.MAX_VALUE the counter drops to 0, so the increment
        // below yields 1 instead of wrapping to a negative value.
        if (this.eventCount >= Long.MAX_VALUE) {
            this.eventCount = 0L;
        }

        ++this.eventCount;
        return this.eventCount;
    }

    private static final class SingletonHolder {
        /**
         * The JVM creates this instance the first time getInstance touches the holder class.
         */
        static AnalyticsReporter instance = new AnalyticsReporter();

        private SingletonHolder() {
        }
    }
}
