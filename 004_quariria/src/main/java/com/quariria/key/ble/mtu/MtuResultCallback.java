/*
 * No-op result listener; callers override onResult to receive the MTU outcome.
 */
package com.quariria.key.ble.mtu;

import com.quariria.key.exception.QuaririaException;

public class MtuResultCallback {

    public void onResult(boolean isSuccess, QuaririaException exception) {

    }

}
