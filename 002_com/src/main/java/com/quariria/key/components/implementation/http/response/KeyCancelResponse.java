/*
 * Mirrors code, msg and data, with data.resData arriving as one string. The nested ResDataBean
 * with its int status is filled only when that string is parsed on its own, since no field here
 * has that type.
 */
package com.quariria.key.components.implementation.http.response;

/**
 * Function 删除钥匙响应，resData解密后带删除状态.
 */
public class KeyCancelResponse {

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

        private String resData;

        public String getResData() {
            return resData;
        }

        public static class ResDataBean {

            private int status;

            public int getStatus() {
                return status;
            }
        }
    }
}
