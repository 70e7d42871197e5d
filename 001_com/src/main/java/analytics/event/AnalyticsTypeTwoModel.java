/*
 * Analytics model preset to type "2".
 */
package analytics.event;

import com.quariria.ares.analytics.model.AnalyticsModel;

public final class AnalyticsTypeTwoModel extends AnalyticsModel {
    public AnalyticsTypeTwoModel() {
        super();
        // Set after super(), so this value replaces any default.
        type = "2";
    }
}
