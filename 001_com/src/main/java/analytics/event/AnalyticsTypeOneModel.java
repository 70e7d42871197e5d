/*
 * Analytics model preset to type "1".
 */
package analytics.event;

import com.quariria.ares.analytics.model.AnalyticsModel;

public final class AnalyticsTypeOneModel extends AnalyticsModel {
    public AnalyticsTypeOneModel() {
        super();
        // Set after super(), so this value replaces any default.
        type = "1";
    }
}
