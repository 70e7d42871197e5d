/*
 * Mirrors code, msg and data, with data.resData kept as a plain string. ResDataBean is not the
 * type of any field here, so it receives values only when resData is decoded and parsed into it
 * separately.
 */
package com.quariria.key.components.implementation.http.response;

/**
 * Function 激活验证响应，resData解密后带正式钥匙.
 */
public class ActVerifyResponse {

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

        /**
         * Holds the fields of the decoded resData: vin, vckInfo, encKey, df and keyId. All are
         * strings and stay null when the JSON lacks them.
         */
        public static class ResDataBean {

            private String vin;
            private String vckInfo;
            private String encKey;
            private String df;
            private String keyId;

            public String getVin() {
                return vin;
            }

            public String getVckInfo() {
                return vckInfo;
            }

            public String getEncKey() {
                return encKey;
            }

            public String getDf() {
                return df;
            }

            public String getKeyId() {
                return keyId;
            }
        }
    }
}
