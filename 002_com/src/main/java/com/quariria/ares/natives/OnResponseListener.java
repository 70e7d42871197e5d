/*
 * Receives the response string from a native HTTP request started through AresNative.
 */
package com.quariria.ares.natives;

public interface OnResponseListener {
    public void onResponse(String pResponse);
}
