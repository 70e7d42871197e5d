package com.quariria.key.ble.bean;

import com.quariria.key.components.dependence.dkble.exception.BleBizException;

/**
 * Maps between a protocol object and its raw message bytes.
 */
public interface IBaseProtocol {
    void byte2proto(byte[] protoData, int protoIndex, String vin) throws BleBizException;

    byte[] proto2byte();
}
