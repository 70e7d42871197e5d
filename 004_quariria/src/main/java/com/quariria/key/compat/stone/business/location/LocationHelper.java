/*
 * Singleton that finds a current position and stores its longitude and latitude in AnalyticsOps.
 * requestLocation first requires both location permissions. It then tries cached fixes, first from
 * the best enabled provider and then from any enabled provider. If neither yields one, it asks GPS
 * and network for live updates. The first live fix is reported and the listener is removed. The
 * LocationManager is cached in the singleton after the first call.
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

import java.util.List;

/**
 * 定位获取类
 * 用于获取当前经纬度并设置到数据采集中
 */

public class LocationHelper {

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static LocationHelper instance = new LocationHelper();

    public static LocationHelper getInstance() {
        return instance;
    }

    public final static class Placeholder { }

    private LocationManager locationManager;

    private LocationHelper() { }


    public final void requestLocation(@NonNull Context context, Placeholder q) {
        // Both fine and coarse permission must be granted. If either is missing, the method
        // returns before any provider is queried.
        boolean result = (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED);
        if (!result) {
            new QuaririaException("没有定位权限");
            return;
        }
        // Fetched from the context of the first call and reused afterwards, so later contexts are
        // not consulted for the manager.
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        if (locationManager == null) {
            new QuaririaException("不支持定位");
            return;
        }

        // With enabledOnly true, getBestProvider picks only among enabled providers that fit fine
        // accuracy, bearing and low power. It may return null, and TextUtils.isEmpty below treats
        // that the same as an empty name.
        Criteria criteria = new Criteria();
        // 准确度
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // 是否需要方向信息
        criteria.setBearingRequired(true);
        // 对电量的要求
        criteria.setPowerRequirement(Criteria.POWER_LOW);

        // 最佳定位提供者
        String bestProvider = locationManager.getBestProvider(criteria, true);

        Location location = null;
        if (!TextUtils.isEmpty(bestProvider)) {
            // 获取位置信息
            location = locationManager.getLastKnownLocation(bestProvider);
        }

        if (location != null) {
            reportLocation(location);
            return;
        }
        // Fallback scan: the first enabled provider, in the order getProviders returns them, that
        // has a non-null last known location supplies the fix.
        List<String> providers = locationManager.getProviders(true);
        for (String provider : providers) {
            location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                break;
            }
        }

        if (location != null) {
            reportLocation(location);

        } else {
            // No cached fix exists anywhere, so live updates are requested, and the result arrives
            // later through locationListener.
            startLocate();

        }
    }

    /**
     * Registers the same listener with GPS and network when each is present, with a 60000 ms
     * minimum interval and a 1 metre minimum distance. Callbacks are delivered on the calling
     * thread's Looper.
     */
    private void startLocate() {
        LogUtils.d(LocationHelper.class, "start location...");
        if (locationManager == null || locationManager.getAllProviders() == null) {
            return;
        }
        if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 1, this.locationListener,
                    Looper.myLooper());
        }
        if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    60000,
                    1,
                    this.locationListener,
                    Looper.myLooper());
        }
    }

    /**
     * Shared by both providers. Whichever provider delivers the first fix wins, and
     * removeUpdates(this) then unregisters the listener from both.
     */
    private final LocationListener locationListener = new LocationListener() {

        @Override
        public final void onStatusChanged(String provider, int status, Bundle extras) {
            LogUtils.d(LocationHelper.class, "onStatusChanged:" + provider);
        }

        @Override
        public final void onProviderEnabled(String provider) {
            LogUtils.d(LocationHelper.class, "onProviderEnabled：" + provider);
        }

        @Override
        public final void onProviderDisabled(String provider) {}

        @Override
        public final void onLocationChanged(Location location) {
            reportLocation(location);
            if (locationManager != null) {
                locationManager.removeUpdates(this);
            }
        }

    };

    /**
     * Writes longitude and latitude as decimal strings via String.valueOf, for example 116.397
     * becomes "116.397". A null location is logged and returns before AnalyticsOps is touched.
     */
    private static void reportLocation(Location location) {
        LogUtils.i(LocationHelper.class,
                "获取定位信息" + (location == null ? "定位数据为空" : location.toString()));

        if (location == null) {
            new QuaririaException("定位信息为空");
            return;
        }

        new QuaririaException();
        AnalyticsOps.setLng(String.valueOf(location.getLongitude()));
        AnalyticsOps.setLat(String.valueOf(location.getLatitude()));
    }

}
