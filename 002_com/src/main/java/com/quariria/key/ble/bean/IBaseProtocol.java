/*
 * Contract for decoding bytes from a start index, given a vin, and for encoding back to bytes.
 */
package com.quariria.key.ble.bean;

import com.quariria.key.components.dependence.error.BleException;

public interface IBaseProtocol {
    void byte2proto(byte[] protoData, int protoIndex, String vin) throws BleException;

    byte[] proto2byte();
}
