package com.quariria.key.compat.stone.business.blebusiness.bluetooth.model;

/**
 * One GATT event that DKBluetooth publishes to its observers: a DKBleResultCode code and, for
 * writes and received data, the characteristic value.
 */
public class DKBleResultModel {

    private final int resultCode;
    private final byte[] data;

    /**
     * Used for events that carry no value, so data is null.
     */
    public DKBleResultModel(int resultCode) {
        this(resultCode, null);
    }

    /**
     * data is kept as passed, not copied.
     */
    public DKBleResultModel(int resultCode, byte[] data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getResultCode() {
        return resultCode;
    }

    public byte[] getData() {
        return data;
    }
}
