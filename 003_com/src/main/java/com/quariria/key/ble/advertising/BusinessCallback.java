/*
 * No-op result listener; callers override onResult to receive outcomes.
 */
package com.quariria.key.ble.advertising;

import com.quariria.key.exception.QuaririaException;

public class BusinessCallback {
    public void onResult(boolean isSuccess, QuaririaException exception) {
    }
}
