/*
 * Installed into LogUtils by StrategyManager, it forwards each entry it receives to AnalyticsOps
 * as an execute event, but only while the strategy's base collection switch is on. All four
 * callbacks do the same thing: the switch is checked on the calling thread, then a task posted to
 * DKWorkHandler numbers the entry and uploads its tag and a truncated log.
 */
package com.quariria.key.components.dependence.telemetry;

import com.quariria.ares.AnalyticsOps;
import com.quariria.ares.AnalyticsValue;
import com.quariria.key.components.implementation.common.ResultCallback;
import com.quariria.key.components.implementation.common.ResultCodes;
import com.quariria.key.tools.DKWorkHandler;

public final class TelemetryLogSink implements ResultCallback {
    /**
     * Running sequence number sent as index; it is read and written only inside tasks posted to
     * DKWorkHandler.
     */
    long counter = 0;

    @Override
    public final void onSuccess(String tag, String log) {
        // These copies are captured by the posted task; log must be non-null, since length() is
        // called on it when the task runs.
        String copiedLog = log;
        String copiedTag = tag;
        final TelemetryLogSink sink = this;
        // The switch is read when the callback fires, so an entry already posted is still sent if
        // the switch turns off later.
        if (StrategyManager.InstanceHolder.instance.isBaseCollectEnabled()) {
            DKWorkHandler.getInstance().post(new Runnable() {
                @Override
                public final void run() {
                    // Once counter has reached Long.MAX_VALUE it resets to 0, so the next index is
                    // 1, just as the very first one is.
                    if (sink.counter >= Long.MAX_VALUE) {
                        sink.counter = 0;
                    }
                    sink.counter = sink.counter + 1;
                    // Only the first 450 characters go out: a 1000-character log is sent as
                    // characters 0 to 449, and a 30-character log is sent whole.
                    AnalyticsOps.addExecuteEvent(ResultCodes.statusCodeOne, new AnalyticsValue()
                            .put("index", sink.counter)
                            .put("tag", copiedTag)
                            .put("log", copiedLog.substring(0, copiedLog.length() > 450 ? 450 : copiedLog.length())));
                }
            });
        }
    }

    @Override
    public final void onFailure(String tag, String log) {
        // Same path and shared counter as onSuccess.
        String copiedLog = log;
        String copiedTag = tag;
        final TelemetryLogSink sink = this;
        if (StrategyManager.InstanceHolder.instance.isBaseCollectEnabled()) {
            DKWorkHandler.getInstance().post(new Runnable() {
                @Override
                public final void run() {
                    if (sink.counter >= Long.MAX_VALUE) {
                        sink.counter = 0;
                    }
                    sink.counter = sink.counter + 1;
                    AnalyticsOps.addExecuteEvent(ResultCodes.statusCodeOne, new AnalyticsValue()
                            .put("index", sink.counter)
                            .put("tag", copiedTag)
                            .put("log", copiedLog.substring(0, copiedLog.length() > 450 ? 450 : copiedLog.length())));
                }
            });
        }
    }

    @Override
    public final void onResult(String tag, String log) {
        // Same path and shared counter as onSuccess.
        String copiedLog = log;
        String copiedTag = tag;
        final TelemetryLogSink sink = this;
        if (StrategyManager.InstanceHolder.instance.isBaseCollectEnabled()) {
            DKWorkHandler.getInstance().post(new Runnable() {
                @Override
                public final void run() {
                    if (sink.counter >= Long.MAX_VALUE) {
                        sink.counter = 0;
                    }
                    sink.counter = sink.counter + 1;
                    AnalyticsOps.addExecuteEvent(ResultCodes.statusCodeOne, new AnalyticsValue()
                            .put("index", sink.counter)
                            .put("tag", copiedTag)
                            .put("log", copiedLog.substring(0, copiedLog.length() > 450 ? 450 : copiedLog.length())));
                }
            });
        }
    }

    @Override
    public final void onError(String tag, String log) {
        // Same path and shared counter as onSuccess.
        String copiedLog = log;
        String copiedTag = tag;
        final TelemetryLogSink sink = this;
        if (StrategyManager.InstanceHolder.instance.isBaseCollectEnabled()) {
            DKWorkHandler.getInstance().post(new Runnable() {
                @Override
                public final void run() {
                    if (sink.counter >= Long.MAX_VALUE) {
                        sink.counter = 0;
                    }
                    sink.counter = sink.counter + 1;
                    AnalyticsOps.addExecuteEvent(ResultCodes.statusCodeOne, new AnalyticsValue()
                            .put("index", sink.counter)
                            .put("tag", copiedTag)
                            .put("log", copiedLog.substring(0, copiedLog.length() > 450 ? 450 : copiedLog.length())));
                }
            });
        }
    }
}
