/*
 * BLE error fixed at code 100 with a set timeout message.
 */
package com.quariria.key.components.dependence.dkble.fastble.exception;

public class TimeoutException extends BleException {

    public TimeoutException() {
        super(100, "Timeout Exception Occurred!");
    }

}
