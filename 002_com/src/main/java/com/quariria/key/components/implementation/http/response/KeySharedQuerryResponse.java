/*
 * Has the same shape as the other key-list replies: code and msg at the top, and a data object
 * whose only field is the resData string that callers parse further.
 */
package com.quariria.key.components.implementation.http.response;

/**
 * Function 共享/自有钥匙列表查询响应，resData解密后为钥匙列表.
 */
public class KeySharedQuerryResponse {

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
    }
}
