/*
 * Mirrors the server's code, msg and data JSON, with data.resData kept as a plain string. No field
 * here has the type ResDataBean, so parsing this response never fills it. The signature is
 * reachable only after resData is parsed into it separately.
 */
package com.quariria.key.components.implementation.http.response;

/**
 * Function 激活认证响应，resData解密后带签名.
 */
public class ActAuthResponse {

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

            private String signature;

            public String getSignature() {
                return signature;
            }
        }
    }
}
