/*
 * Callback contract: onDone on success, or onError with an integer error code.
 */
package com.quariria.key.callback2;

public interface ResultCallback {
    void onDone();

    void onError(int errorCode);
}
