package com.quariria.key.components.dependence.dkble.fastble.exception;

import com.quariria.key.components.dependence.error.BleException;

public class TimeoutException extends BleException {

    /**
     * Always carries code 100 and this fixed message.
     */
    public TimeoutException() {
        super(100);
        setDescription("Timeout Exception Occurred!");
    }

}
