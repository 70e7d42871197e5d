package com.quariria.key.multi.bluetooth.exception;

/**
 * Outcome of one BLE write: a BleErrorCode code and a description of what happened.
 */
public class DKBleException extends Exception {

    /**
     * code has no getter here. description is also the Exception message.
     */
    private final int code;
    private final String description;

    public DKBleException(int code, String description) {
        super(description);
        this.code = code;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
