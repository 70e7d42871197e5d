package com.quariria.key.ble.advertising;

import com.quariria.key.exception.QuaririaException;

/**
 * Default does nothing; callers override onResult. Success arrives as true with
 * QuaririaException(0).
 */
public class StartAdAndSyncCallback {
    public void onResult(boolean result, QuaririaException exception) {
    }
}
