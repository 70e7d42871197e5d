/*
 * Receives a request's decoded reply together with its whole frame, or an error such as 301 from
 * BleHandler.
 */
package com.quariria.key.ble.logic;

import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.components.dependence.error.BleException;

public interface BleOnReceiveCallback<T> {
    void onReceive(T data, BleWholeProtocol wholeProto);

    void onFail(BleException exception);
}
