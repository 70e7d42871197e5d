/*
 * Builds its description from the code through BleBizExceptionCode.getExceptionStr, so callers
 * pass only the code.
 */
package com.quariria.key.components.dependence.dkble.fastble.exception;

import com.quariria.key.components.dependence.dkble.exception.BleBizExceptionCode;

/**
 * GATT层异常，code通常为101（BleBizExceptionCode.ERROR_CODE_GATT）.
 */
public class GattException extends BleException {

    public GattException(int code) {
        super(code, BleBizExceptionCode.getExceptionStr(code));
    }
}
