/*
 * Deprecated exception carrying an integer code and a message. These are filled in one of three
 * ways: both given directly, the message looked up from the code, or both taken from a BleError.
 * The getters return the inherited fields directly.
 */
package com.quariria.key.compat.stone.business.exception;

import androidx.annotation.NonNull;

import com.quariria.key.components.dependence.ble.error.BleError;
import com.quariria.key.config.constants.QuaririaErrorCode;
import com.quariria.key.exception.QuaririaException;

/**
 * vck异常
 *
 * error code error message
 */
@Deprecated
public class VckException extends QuaririaException {
    public VckException(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    /**
     * The message is looked up from the code in QuaririaErrorCode.
     */
    public VckException(int errorCode) {
        this.errorCode = errorCode;
        this.errorMsg = QuaririaErrorCode.getErrorCodeDes(errorCode);
    }

    /**
     * Every BLE failure maps to the fixed code 5110, so only the message from bleError tells two
     * BLE errors apart.
     */
    public VckException(@NonNull BleError bleError) {
        super();
        setErrorCode(5110);
        setErrorMsg(bleError.getErrorMessage());
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorMsg() {
        return errorMsg;
    }

    @NonNull
    @Override
    public String toString() {
        return "VckException{" +
                "errorCode = " + errorCode +
                ", errorMsg = '" + errorMsg +
                '}';
    }
}
