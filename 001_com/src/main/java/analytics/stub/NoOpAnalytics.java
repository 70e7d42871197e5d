/*
 * Implements AresManager with every method left empty, so callers get a working manager that
 * records, sends and configures nothing. The event adders ignore the name, data map and source
 * they are given. The context setters keep no value. Remote config reload, the encryption callback
 * and updateAres have no effect. Passing null to any method is harmless, because no argument is
 * read.
 */
package analytics.stub;

import com.quariria.ares.core.AresManager;
import com.quariria.ares.encrypt.EncryptCallBack;

import java.util.Map;

/**
 * Final and holds no state, so one instance can be shared freely across threads.
 */
public final class NoOpAnalytics implements AresManager {

    @Override public void addPvEvent(final String name, final Map<String, String> data, final String source) { /* no-op */ }

    @Override public void addClickEvent(final String name, final Map<String, String> data, final String source) { /* no-op */ }

    @Override public void addExecuteEvent(final String name, final Map<String, String> data, final String source) { /* no-op */ }

    @Override public void addVehicleInfoEvent(final String name, final Map<String, String> data, final String source) { /* no-op */ }

    @Override public void setAnalyticsCity(final String city) { /* no-op */ }

    @Override public void setAnalyticsTelephone(final String telephone) { /* no-op */ }

    @Override public void setAnalyticsUserId(final String userId) { /* no-op */ }

    @Override public void setAnalyticsLat(final String lat) { /* no-op */ }

    @Override public void setAnalyticsLng(final String lng) { /* no-op */ }

    @Override public void setAnalyticsVin(final String vin) { /* no-op */ }

    @Override public void setAnalyticsKeyId(final String keyId) { /* no-op */ }

    @Override public void setAnalyticsVckVersion(final String version) { /* no-op */ }

    @Override public void setAnalyticsExt(final String json) { /* no-op */ }

    @Override public void reloadRemoteConfig() { /* no-op */ }

    @Override public void setEncryptCallBack(final EncryptCallBack callBack) { /* no-op */ }

    @Override public void updateAres(final String first, final String second, final String third, final String fourth) { /* no-op */ }
}
