package com.quariria.key.park.internal.rpa.business.exception;

import androidx.annotation.Keep;

/**
 * One warning of a park-in that completed: a QuaririaParkInWarningCode code with its description.
 */
@Keep
public class QuaririaParkInWarning {

    private final int code;
    private final String description;

    public QuaririaParkInWarning(int code) {
        this.code = code;
        this.description = QuaririaParkInWarningCode.getErrorCodeDes(code);
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
