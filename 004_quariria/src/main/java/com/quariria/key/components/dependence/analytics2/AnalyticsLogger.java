/*
 * DKDharmaLog implementation installed by DharmaManager.init. Debug, info, warn, error and fatal
 * records are sent to AnalyticsOps as log events, and verbose records are dropped. Each record is
 * sent only while the strategy's log switch is open. It is posted to DKWorkHandler with a counter
 * index and the message cut to 450 characters.
 */
package com.quariria.key.components.dependence.analytics2;

import com.quariria.ares.AnalyticsOps;
import com.quariria.ares.AnalyticsValue;
import com.quariria.key.components.implementation.ares.AnalysisEvent;
import com.quariria.key.components.implementation.ares.DKDharmaLog;
import com.quariria.key.tools.DKWorkHandler;

public final class AnalyticsLogger implements DKDharmaLog {

    /**
     * The index is assigned inside the posted task, so numbering follows the order in which the
     * work handler runs the tasks.
     */
    long eventCounter = 0;

    @Override
    public final void v(String tag, String log) {
    }

    @Override
    public final void d(String tag, String log) {
        uploadLog(tag, log);
    }

    @Override
    public final void i(String tag, String log) {
        uploadLog(tag, log);
    }

    @Override
    public final void w(String tag, String log) {
        uploadLog(tag, log);
    }

    @Override
    public final void e(String tag, String log) {
        uploadLog(tag, log);
    }

    @Override
    public final void f(String tag, String log) {
        uploadLog(tag, log);
    }

    // 日志采集开启时，在工作线程上报日志（最多 450 个字符）
    private void uploadLog(final String tag, final String log) {
        // The switch is read on the caller's thread when the record is logged, so records logged
        // before the strategy opens the switch are dropped.
        if (!DharmaManager.getInstance().isLogCollectEnabled()) return;
        DKWorkHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                long currentIndex = nextIndex();
                AnalyticsValue logDetail = new AnalyticsValue()
                        .put("index", currentIndex)
                        .put("tag", tag)
                        .put("log", log.substring(0, log.length() > 450 ? 450 : log.length()));
                AnalyticsOps.addExecuteEvent(AnalysisEvent.EVENT_ID_LOG, logDetail);
            }
        });
    }

    /**
     * Counts 1, 2, 3 and so on. If the counter ever reaches Long.MAX_VALUE, it resets to 0 and the
     * next index is 1.
     */
    private long nextIndex() {
        if (eventCounter >= Long.MAX_VALUE) {
            eventCounter = 0;
        }
        eventCounter += 1;
        return eventCounter;
    }
}
