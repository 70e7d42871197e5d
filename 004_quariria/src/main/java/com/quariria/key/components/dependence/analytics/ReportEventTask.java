/*
 * Deferred work for postEvent: when run, it stamps the value with the owner's next index and sends
 * it under eventName.
 */
package com.quariria.key.components.dependence.analytics;

import com.quariria.ares.AnalyticsOps;
import com.quariria.ares.AnalyticsValue;

final class ReportEventTask implements Runnable {
    private AnalyticsReporter owner;
    private AnalyticsValue value;
    private String eventName;

    ReportEventTask(AnalyticsReporter owner, AnalyticsValue value, String eventName) {
        this.owner = owner;
        this.value = value;
        this.eventName = eventName;
    }

    @Override
    public void run() {
        // Numbered at run time from the counter shared with reportVehicleState.
        value.put("index", owner.nextEventIndex());
        AnalyticsOps.addExecuteEvent(eventName, value);
    }
}
