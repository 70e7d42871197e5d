/*
 * Empty QuaririaVehicleLogCallback that DebugLogManager returns until an app callback is set, so
 * dispatched logs are silently dropped.
 */
package com.quariria.key.debug;

import com.quariria.key.callback.QuaririaVehicleLogCallback;

/**
 * 默认的空实现
 */
class NoOpLogCallback implements QuaririaVehicleLogCallback {

    @Override
    public void onBleDebugLogReceived(String s) {

    }

    @Override
    public void onAppletDebugLogReceived(String logContent) {

    }

    @Override
    public void onKeyNodeLogReceived(String logContent) {

    }
}
