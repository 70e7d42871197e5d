/*
 * Activation result hooks with empty default bodies; subclasses override only the outcomes they
 * need.
 */
package com.quariria.key.callback;

import com.quariria.key.exception.QuaririaException;

/**
 * 激活回调
 */
public class QuaririaActivateCallback {

    public void onSuccess(String vin) {

    }

    public void onError(String vin, QuaririaException e) {

    }

}
