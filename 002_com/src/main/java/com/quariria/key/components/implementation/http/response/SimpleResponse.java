/*
 * Defines the base reply shape: code, msg and a ResponseData body. getClearJson hands the
 * decryption work to that body.
 */
package com.quariria.key.components.implementation.http.response;

/**
 * Function 通用响应: {"code":0,"msg":"...","data":{"resData":"<密文>"}}.
 */
public class SimpleResponse {

    private int code;
    private String msg;
    private ResponseData data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ResponseData getData() {
        return data;
    }

    /**
     * 获取解密后的明文Json数据
     */
    public String getClearJson() {
        // A reply with no data object yields an empty string rather than null.
        if (null == data) {
            return "";
        }
        return data.getClearJson();
    }
}
