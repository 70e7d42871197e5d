package com.quariria.key.compat.stone.business.exception;

import androidx.annotation.NonNull;

import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.config.constants.QuaririaErrorCode;
import com.quariria.key.exception.QuaririaException;

/**
 * This is the exception, which be thrown, when Executing exception handle in business;
 *
 * @see {@link QuaririaErrorCode}
 */
@Deprecated
public class BusinessException extends QuaririaException {

    /**
     * Instantiates a new business exception.
     *
     * @param errorCode the error code
     * @param errorMsg  the error message
     */
    public BusinessException(int errorCode, String errorMsg) {
        super();
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    /**
     * The message comes from QuaririaErrorCode's description for the code, so codes without a
     * description there give whatever that lookup returns.
     */
    public BusinessException(int errorCode) {
        super();
        this.errorCode = errorCode;
        this.errorMsg = QuaririaErrorCode.getErrorCodeDes(errorCode);
    }

    /**
     * Every BLE failure maps to the single code 5110; only the description of the BleException is
     * kept.
     */
    public BusinessException(@NonNull BleException e) {
        super();
        setErrorCode(5110);
        setErrorMsg(e.getDescription());
    }

    /**
     * Gets error code.
     *
     * @return the error code
     */
    @Override
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Gets error msg.
     *
     * @return the error msg
     */
    @Override
    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    @NonNull
    public String toString() {
        // The label printed is "VckException", not the class name, so log searches should use that
        // text.
        return "VckException{" +
                "errorCode = " + errorCode +
                ", errorMsg = '" + errorMsg + '\'' +
                '}';
    }
}
