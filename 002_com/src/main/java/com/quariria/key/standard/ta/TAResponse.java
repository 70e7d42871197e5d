package com.quariria.key.standard.ta;

import com.quariria.key.config.constants.QuaririaErrorCode;

/**
 * StandardTA各操作的结果：是否成功、数据、错误码和错误说明.
 */
public class TAResponse {

    private boolean success;
    private Object resData;
    private int errorCode;
    private String errorMsg;

    public TAResponse() {
    }

    public static TAResponse initSuccess() {
        TAResponse response = new TAResponse();
        response.success = true;
        response.errorCode = 0;
        return response;
    }

    public static TAResponse initFailure(int errorCode) {
        TAResponse response = new TAResponse();
        response.success = false;
        response.errorCode = errorCode;
        return response;
    }

    /**
     * 通用失败，错误码为9999（其他异常信息）.
     */
    public static TAResponse initCommonFailure() {
        return initFailure(QuaririaErrorCode.OTHER);
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Object getResData() {
        return resData;
    }

    public TAResponse setResData(Object resData) {
        this.resData = resData;
        return this;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public TAResponse setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
        return this;
    }
}
