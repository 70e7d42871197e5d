/*
 * Receives the JSON string the native library reports once a configuration sync finishes.
 */
package com.quariria.ares.natives;

public interface OnSyncCompleteListener {
    void onSyncComplete(String pJson);
}
