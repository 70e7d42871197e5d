/*
 * BLE error with a caller-given description and code, defaulting to code 102.
 */
package com.quariria.key.components.dependence.dkble.fastble.exception;

public class OtherException extends BleException {

    public OtherException(String description) {
        super(102, description);
    }

    public OtherException(int code, String description) {
        super(code, description);
    }
}
