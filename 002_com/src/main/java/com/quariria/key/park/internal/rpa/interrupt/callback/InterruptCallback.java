/*
 * Base receiver for interrupt codes; onResult does nothing unless overridden.
 */
package com.quariria.key.park.internal.rpa.interrupt.callback;

public class InterruptCallback {
    public void onResult(int errorCode) {
    }
}
