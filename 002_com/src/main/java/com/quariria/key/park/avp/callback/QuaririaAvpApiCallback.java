/*
 * Receives the single AvpResponse that results from enableParking.
 */
package com.quariria.key.park.avp.callback;

public interface QuaririaAvpApiCallback {
    void onResult(AvpResponse avpResponse);
}
