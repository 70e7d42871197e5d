/*
 * Singleton that finds the device's position and stores its longitude and latitude through
 * AnalyticsOps. requestLocation returns early without fine and coarse permission. Otherwise it
 * tries the last known fix of the best enabled provider, then of each enabled provider in turn.
 * Only when no cached fix exists does it register locationListener for GPS and network updates.
 * The listener records the first fix and unregisters itself from every provider. The
 * LocationManager is fetched once and kept for later calls.
 */
package com.quariria.key.compat.stone.business.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.quariria.ares.AnalyticsOps;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

public class LocationHelper {

    private static LocationHelper instance = new LocationHelper();
    private LocationManager locationManager;

    public static LocationHelper getInstance() {
        return instance;
    }

    private LocationHelper() {
    }

    /**
     * 获取定位信息
     */
    public final void requestLocation(@NonNull Context context, LocationCallback callback) {
        // Both permissions must be granted; if either is missing, nothing is requested and no
        // location is recorded.
        boolean hasPermission =
                (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);

        if (!hasPermission) {
            new QuaririaException("没有定位权限");
            return;
        }

        // The system service comes from the first context that reaches this point and is reused
        // afterwards, whatever context later calls pass.
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        if (locationManager == null) {
            new QuaririaException("不支持定位");
            return;
        }

        Location locationClient = null;
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setBearingRequired(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        // Passing true limits the choice to enabled providers. The result can be null or empty
        // when nothing matches, which is why it is checked before use.
        String bestProvider = locationManager.getBestProvider(criteria, true);
        if (!TextUtils.isEmpty(bestProvider)) {
            // 获取位置信息
            locationClient = locationManager.getLastKnownLocation(bestProvider);
        }

        if (locationClient != null) {
            logLocation(locationClient);
            return;
        } else {
            // 没有找到最好的定位模式，就逐个遍历
            for (String provider : locationManager.getProviders(true)) {
                if ((locationClient = locationManager.getLastKnownLocation(provider)) != null) {
                    break;
                }
            }
        }

        if (locationClient != null) {
            logLocation(locationClient);
            return;
        }

        LogUtils.d(LocationHelper.class, "start location...");

        {
            // do location right now
            if (!(this.locationManager != null && this.locationManager.getAllProviders() != null)) {
                return;
            }
            if (this.locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                // Updates are requested at most every 60000 ms or 1 m of movement, with callbacks
                // delivered on the calling thread's looper. Both providers share one listener, so
                // the first fix from either ends both.
                this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 1.0f, this.locationListener, Looper.myLooper());
            }
            if (this.locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 1.0f, this.locationListener, Looper.myLooper());
            }
        }

    }

    /**
     * Registered updates are removed once the first fix arrives.
     */
    private final LocationListener locationListener = new LocationListener() {
        // removeUpdates(this) drops every registration of this listener, so a second provider's
        // fix after this is not expected.
        public final void onLocationChanged(Location location) {
            logLocation(location);
            if (locationManager != null) {
                locationManager.removeUpdates(this);
            }
        }

        public final void onStatusChanged(String provider, int status, Bundle extras) {
            LogUtils.d(LocationHelper.class, "onStatusChanged:" + provider);
        }

        public final void onProviderEnabled(String provider) {
            LogUtils.d(LocationHelper.class, "onProviderEnabled：" + provider);
        }

        public final void onProviderDisabled(String provider) {
        }
    };

    /**
     * Coordinates are stored as decimal strings from String.valueOf(double); for example,
     * longitude 121.5 becomes "121.5".
     */
    private static void logLocation(final Location location) {
        LogUtils.i(LocationHelper.class, "获取定位信息" + (location == null ? "定位数据为空" : location.toString()));
        if (location == null) {
            new QuaririaException("定位信息为空");
        } else {
            new QuaririaException();
            AnalyticsOps.setLng(String.valueOf(location.getLongitude()));
            AnalyticsOps.setLat(String.valueOf(location.getLatitude()));
        }
    }

    /**
     * Has no members; it only serves as the parameter type of requestLocation.
     */
    public static final class LocationCallback {
    }
}
