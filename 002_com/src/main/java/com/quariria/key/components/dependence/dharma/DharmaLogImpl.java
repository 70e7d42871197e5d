/*
 * Routes log calls into the analytics SDK as numbered log events, posted to DKWorkHandler while
 * Dharma's collect switch is open.
 */
package com.quariria.key.components.dependence.dharma;

import com.quariria.ares.AnalyticsOps;
import com.quariria.ares.AnalyticsValue;
import com.quariria.key.components.implementation.ares.AnalysisEvent;
import com.quariria.key.components.implementation.ares.DKDharmaLog;
import com.quariria.key.tools.DKWorkHandler;

public class DharmaLogImpl implements DKDharmaLog {

    private long logSerialCode = 0;

    /**
     * Verbose entries are dropped; every other level goes through addLog.
     */
    @Override
    public void v(String tag, String log) {
    }

    @Override
    public void d(String tag, String log) {
        addLog(tag, log);
    }

    @Override
    public void i(String tag, String log) {
        addLog(tag, log);
    }

    @Override
    public void w(String tag, String log) {
        addLog(tag, log);
    }

    @Override
    public void e(String tag, String log) {
        addLog(tag, log);
    }

    @Override
    public void f(String tag, String log) {
        addLog(tag, log);
    }

    /**
     * Counts 1, 2, 3 and so on; once the counter has reached Long.MAX_VALUE, the next call resets
     * it and returns 1 again.
     */
    private long getLogSerialCode() {
        if (logSerialCode >= Long.MAX_VALUE) {
            logSerialCode = 0;
        }
        return ++logSerialCode;
    }

    private void addLog(final String tag, final String log) {
        // The switch is checked when the call is made, not when the posted task runs.
        if (Dharma.getInstance().isCollectSwitchOpen()) {
            DKWorkHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    long index = getLogSerialCode();
                    // The text is cut to its first 450 characters, so a 600-character log is sent
                    // as 450.
                    AnalyticsOps.addExecuteEvent(AnalysisEvent.EVENT_ID_LOG, new AnalyticsValue()
                            .put("index", index)
                            .put("tag", tag)
                            .put("log", log.substring(0, log.length() > 450 ? 450 : log.length()))
                    );
                }
            });
        }
    }

}
