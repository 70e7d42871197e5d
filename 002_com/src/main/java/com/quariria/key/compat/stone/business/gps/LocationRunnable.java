/*
 * Requests live location updates on its own thread's looper, at 1000 ms or 1 m, for GPS and
 * network where present. The manager and listener come from a package-level constructor, and
 * location permission is assumed already granted.
 */
package com.quariria.key.compat.stone.business.gps;

import android.annotation.SuppressLint;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.quariria.key.components.implementation.log.LogUtils;

@Deprecated
public class LocationRunnable implements Runnable {

    LocationRunnable(LocationManager manager, LocationListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    private LocationManager manager;
    private LocationListener listener;

    @SuppressLint("MissingPermission")
    @Override
    public void run() {
        // Looper.prepare throws if the thread already has a looper, so this needs a fresh thread.
        Looper.prepare();
        LogUtils.d( LocationRunnable.class,"----start get location -------" + Thread.currentThread() );
        if (manager.getAllProviders().contains( LocationManager.GPS_PROVIDER ))
            manager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 1000, 1, listener, Looper.myLooper() );
        if (manager.getAllProviders().contains( LocationManager.NETWORK_PROVIDER ))
            manager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 1000, 1, listener, Looper.myLooper() );
        // Blocks this thread, dispatching location updates to the listener until the looper is
        // quit.
        Looper.loop();

    }
}
