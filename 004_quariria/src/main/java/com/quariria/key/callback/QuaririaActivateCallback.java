/*
 * Empty success and failure hooks for an activation, to be overridden per vin.
 */
package com.quariria.key.callback;

import com.quariria.key.exception.QuaririaException;

public class QuaririaActivateCallback {

    //激活成功
    public void onSuccess(String vin) {

    }

    //激活失败
    public void onError(String vin, QuaririaException exception) {

    }

}
