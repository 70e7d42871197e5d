/*
 * Callback contract that hands a status code and status message to one of four outcome methods:
 * success, failure, result or error.
 */
package com.quariria.key.components.implementation.common;

public interface ResultCallback {
    void onSuccess(String statusCode, String statusMessage);
    void onFailure(String statusCode, String statusMessage);

    void onResult(String statusCode, String statusMessage);

    void onError(String statusCode, String statusMessage);
}
