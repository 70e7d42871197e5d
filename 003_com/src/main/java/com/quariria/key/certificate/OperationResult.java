/*
 * Carries the outcome of a key operation: a success flag, an integer code, an optional message and
 * an optional payload. The static factories fix code and flag (success uses 0, failure 9800,
 * errorWithCode the caller's code). setMessage and setData return this so callers can chain them
 * onto a factory call.
 */
package com.quariria.key.certificate;

import android.text.TextUtils;

import com.quariria.key.config.constants.QuaririaErrorCode;

/**
 * Result of a TA operation.
 */
@SuppressWarnings("unused")
public final class OperationResult {

    private boolean success;

    private int code;

    private String message;

    private Object data;

    public final boolean isSuccess() {
        return this.success;
    }

    public final void setSuccess(boolean value) {
        this.success = value;
    }

    public final int getCode() {
        return this.code;
    }

    public final String getMessage() {
        // A null or empty message falls back to the QuaririaErrorCode description for the code, so
        // a bare errorWithCode result still yields text, and so does a success whose message was
        // set to "".
        if (TextUtils.isEmpty(message)) {
            return QuaririaErrorCode.getErrorCodeDes(code);
        }
        return message;
    }

    public final OperationResult setMessage(String value) {
        this.message = value;
        return this;
    }

    public final Object getData() {
        return this.data;
    }

    public final OperationResult setData(Object value) {
        this.data = value;
        return this;
    }

    public static OperationResult success() {
        
        OperationResult self = new OperationResult();
        self.code = 0;
        self.success = true;
        return self;
    }

    public static OperationResult failure() {
        
        OperationResult self = new OperationResult();
        self.code = 9800;
        self.success = false;
        return self;
    }

    public static OperationResult errorWithCode(int errorCode) {
        OperationResult self = new OperationResult();
        self.code = errorCode;
        self.success = false;
        return self;
    }

}
