/*
 * Unlike the resData replies, maps the key code directly as data.code. That value is a string and
 * is separate from the top-level int code that sits beside msg.
 */
package com.quariria.key.components.implementation.http.response;

/**
 * Function 获取X9E虚拟钥匙码的响应.
 */
public class VirtualCodeResponse {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String code;

        public String getCode() {
            return code;
        }
    }
}
