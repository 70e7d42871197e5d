/*
 * Error type carrying a numeric code and message, built from a code and message, a code alone or a
 * BLE error.
 */
package com.quariria.key.compat.stone.business.exception;

import androidx.annotation.NonNull;

import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.config.constants.QuaririaErrorCode;
import com.quariria.key.exception.QuaririaException;

@Deprecated
public class VckException extends QuaririaException {

    public VckException(int errorCode, String errorMsg) {

        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    /**
     * The message is looked up from the code through QuaririaErrorCode.getErrorCodeDes.
     */
    public VckException(int errorCode) {

        this.errorCode = errorCode;
        this.errorMsg = QuaririaErrorCode.getErrorCodeDes(errorCode);
    }

    /**
     * Every BLE error maps to the same code 5110; only the message, taken from the BLE
     * description, differs.
     */
    public VckException(@NonNull BleException exception) {

        setErrorCode( 5110 );
        setErrorMsg( exception.getDescription() );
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
                ", errorMsg = '" + errorMsg + '}';
    }


}
