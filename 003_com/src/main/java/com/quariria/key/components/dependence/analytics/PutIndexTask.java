/*
 * A Runnable that, when run, stamps the given AnalyticsValue with the reporter's next sequence
 * index and hands it to AnalyticsOps under the stored event name.
 */
package com.quariria.key.components.dependence.analytics;

import com.quariria.ares.AnalyticsOps;
import com.quariria.ares.AnalyticsValue;

final class PutIndexTask implements Runnable {
    private AnalyticsValue value;
    private String eventName;
    private AnalyticsReporter reporter;

    PutIndexTask(AnalyticsReporter reporter, AnalyticsValue value, String eventName) {
        this.reporter = reporter;
        this.value = value;
        this.eventName = eventName;
    }

    @Override
    public final void run() {
        // The index is taken at run time, so numbering follows execution order, not posting order.
        this.value.put("index", this.reporter.nextIndex());
        AnalyticsOps.addExecuteEvent(this.eventName, this.value);
    }
}
