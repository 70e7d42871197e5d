/*
 * Holds one analytics event as public String fields: user and device context such as city, phone,
 * location and vehicle, plus the event's name, time, parameters and source.
 */
package analytics.event;

import com.quariria.ares.core.AresBaseModel;

public class AnalyticsPayload extends AresBaseModel {
    public String city;

    public String telephone;

    public String userId;

    /**
     * Coordinates are kept as text, so no numeric range is checked.
     */
    public String lat;

    public String lng;

    public String vin;

    public String keyId;

    public String vckVersion;

    public String appVersion;

    public String ext;

    public String eventName;

    public String eventTime;

    public String eventParams;

    private String sessionId;

    public String eventSource;
}
