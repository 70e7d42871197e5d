package com.quariria.key.security.bean;

import com.quariria.key.config.constants.QuaririaErrorCode;

/**
 * DKTAHelper对外的结果：是否成功、数据、错误码和错误说明.
 * success()/fail() fill this instance and return it, so a result is built as
 * new ResponseConfig().success(data) or new ResponseConfig().fail(code).setErrorMsg(msg).
 */
public class ResponseConfig {

    private boolean success;
    private Object resData;
    private int errorCode;
    private String errorMsg;

    public ResponseConfig success() {
        this.success = true;
        this.errorCode = 0;
        return this;
    }

    public ResponseConfig success(Object resData) {
        this.resData = resData;
        return success();
    }

    public ResponseConfig fail(int errorCode) {
        this.success = false;
        this.errorCode = errorCode;
        return this;
    }

    /**
     * 异常等没有错误码的失败，错误码为9999.
     */
    public ResponseConfig fail(String errorMsg) {
        this.errorMsg = errorMsg;
        return fail(QuaririaErrorCode.OTHER);
    }

    public boolean isSuccess() {
        return success;
    }

    public Object getResData() {
        return resData;
    }

    public ResponseConfig setResData(Object resData) {
        this.resData = resData;
        return this;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public ResponseConfig setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
        return this;
    }

    /**
     * 失败描述：错误码和错误说明.
     */
    public String getDescription() {
        return "errorCode = " + errorCode + ", errorMsg = " + errorMsg;
    }
}
