/*
 * Analytics model preset to type "99".
 */
package analytics.event;

import com.quariria.ares.analytics.model.AnalyticsModel;

public final class AnalyticsTypeNinetyNineModel extends AnalyticsModel {
    public AnalyticsTypeNinetyNineModel() {
        super();
        // Set after super(), so this value replaces any default.
        type = "99";
    }
}
