/*
 * Single shared locator that reports one location fix to a Callback. onStartLocate checks
 * permissions and gets the LocationManager. It then tries the best provider's last known fix, then
 * any enabled provider's cached fix, and only then starts live updates. Every path ends in
 * onLocationGet or an early failure callback, and onLocationGet also pushes the coordinates to
 * AnalyticsOps. The callback and manager are fields shared by all calls.
 */
package com.quariria.key.compat.stone.business.gps;

import android.Manifest;
import android.annotation.SuppressLint;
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

public class LocationGetter {

    private static LocationGetter instance = new LocationGetter();

    private LocationGetter() {

    }

    public static LocationGetter getInstance() {
        return instance;
    }

    /**
     * Replaced on every onStartLocate, so a pending live fix is reported to the most recent
     * caller's callback.
     */
    private Callback callback;
    /**
     * Fetched once and reused; startLocate and onDestroy rely on it having been set by
     * onStartLocate.
     */
    private LocationManager locationManager;

    /**
     * Concrete class with an empty method so callers override only what they need; onStartLocate
     * uses it as a no-op when given null.
     */
    public static class Callback {

        public void onLocatedResult(boolean isSuc, Location location, QuaririaException exception) {

        }
    }

    public void onStartLocate(@NonNull Context context, Callback callback) {
        this.callback = (null == callback) ? new Callback() : callback;
        // Both fine and coarse permission must be granted, otherwise the caller gets a failure and
        // nothing else runs.
        if (!checkLocatePermission(context)) {
            this.callback.onLocatedResult(false, null, new QuaririaException("没有定位权限"));
            return;
        }
        if (null == locationManager)
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (null == locationManager) {
            this.callback.onLocatedResult(false, null, new QuaririaException("不支持定位"));
            return;
        }
        Location mLocation = null;
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setBearingRequired(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        // enabledOnly is true, so a disabled best provider gives null, which TextUtils.isEmpty
        // also treats as empty.
        String mProvider = locationManager.getBestProvider(criteria, true);
        if (!TextUtils.isEmpty(mProvider)) mLocation = locationManager.getLastKnownLocation(mProvider);
        if (null != mLocation) {
            onLocationGet(mLocation);
            return;
        }
        // Fallback: takes the first enabled provider that holds a cached fix, in the order the
        // manager lists them.
        List<String> providers = locationManager.getProviders(true);
        for (String provider : providers) {
            mLocation = locationManager.getLastKnownLocation(provider);
            if (null != mLocation) break;
        }
        if (null != mLocation) {
            onLocationGet(mLocation);
            return;
        }
        // No cached fix anywhere, so wait for a live update through locationListener.
        startLocate();
    }

    /**
     * Unregisters the listener; any exception is printed and ignored so delivering the fix still
     * goes ahead.
     */
    private void onDestroy() {
        try {
            if (null != locationManager) locationManager.removeUpdates(locationListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Permission was checked in onStartLocate. Updates come every 60000 ms or after 1 metre of
     * movement. GPS and network can both report; updates are removed once the first fix arrives.
     */
    @SuppressLint("MissingPermission")
    private void startLocate() {
        LogUtils.d(LocationGetter.class, "start location...");
        if (locationManager == null || locationManager.getAllProviders() == null) return;
        if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER))
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 1, locationListener, Looper.myLooper());
        if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER))
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 1, locationListener, Looper.myLooper());
    }


    /**
     * Updates are removed before the fix is reported, so the live request ends with the first fix
     * received.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onDestroy();
            onLocationGet(location);
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
            LogUtils.d(LocationGetter.class, "onStatusChanged:" + provider);
        }

        public void onProviderEnabled(String provider) {
            LogUtils.d(LocationGetter.class, "onProviderEnabled：" + provider);
        }

        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * A null location becomes a failure. On success the third argument is a QuaririaException
     * built with no arguments rather than null, and the analytics coordinates are set only then.
     */
    private void onLocationGet(Location location) {
        LogUtils.i(LocationGetter.class, "获取定位信息" + (null == location ? "定位数据为空" : location.toString()));
        if (null == location) {
            callback.onLocatedResult(false, null, new QuaririaException("定位信息为空"));
            return;
        }
        callback.onLocatedResult(true, location, new QuaririaException());
        AnalyticsOps.setLng(String.valueOf(location.getLongitude()));
        AnalyticsOps.setLat(String.valueOf(location.getLatitude()));
    }

    private boolean checkLocatePermission(Context context) {

        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                ;
    }

    /**
     * 判断定位是否开启
     *
     * @param context 上下文
     * @return true 表示开启
     */
    public static boolean isLocationEnabled(Context context) {
        // Reports only whether the GPS provider is enabled, so a device with only network location
        // gives false; a throwing getSystemService also gives false.
        LocationManager locationManager;
        boolean gps_enabled = false;
        try {
            locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
        } catch (Exception ex) {
            ex.printStackTrace();
            return gps_enabled;
        }

        if (locationManager != null) {
            gps_enabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        }

        return gps_enabled;
    }
}
