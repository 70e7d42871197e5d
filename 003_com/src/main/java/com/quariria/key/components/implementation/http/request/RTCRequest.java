/*
 * Builds the operation "80" request carrying a VIN with an optional random string and time value.
 * The parameters are written as JSON by hand and encrypted through CryptoHelper in the
 * constructor. toString places the result as the quoted parameters value.
 */
package com.quariria.key.components.implementation.http.request;

import android.text.TextUtils;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.crypto.CryptoHelper;

/**
 * 上传时间请求报文
 */
public class RTCRequest {
    /**
     * The constructor leaves this as initialized; setOperation can change it afterwards, and
     * toString reads the current value.
     */
    private String operation = "80";

    private String parameters;

    public void setOperation(String operation) {
        this.operation = operation;
    }


    public RTCRequest(String vin, String randomStr, String sbmTime) {
        ParametersBean parametersBean = new ParametersBean();
        parametersBean.setVin(vin);
        parametersBean.setRandomStr(randomStr);
        parametersBean.setSbmTime(sbmTime);
        parameters = parametersBean.toString();
    }

    public static class ParametersBean {

        private String vin;
        private String randomStr;
        /**
         * No setter exists for flag, so every payload carries this same value after the optional
         * keys.
         */
        private String flag = "flag-v1";
        private String sbmTime;

        public void setSbmTime(String sbmTime) {
            this.sbmTime = sbmTime;
        }

        public void setVin(String vin) {
            this.vin = vin;
        }

        public String getRandomStr() {
            return randomStr;
        }

        public void setRandomStr(String randomStr) {
            this.randomStr = randomStr;
        }

        @Override
        public String toString() {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("{");
            // vin is always written, even when null, as the text null in quotes.
            stringBuilder.append("\"vin\":\"").append(vin).append('\"');
            // TextUtils.isEmpty is true for both null and "", so either drops the key; randomStr
            // null and sbmTime "T" give {"vin":"V1","sbmTime":"T","flag":"flag-v1"}.
            if (!TextUtils.isEmpty(randomStr)) {
                stringBuilder.append(",\"randomStr\":\"").append(randomStr).append('\"');
            }
            if (!TextUtils.isEmpty(sbmTime)) {
                stringBuilder.append(",\"sbmTime\":\"").append(sbmTime).append('\"');
            }
            stringBuilder.append(",\"flag\":\"").append(flag).append('\"');
            stringBuilder.append('}');
            LogUtils.d(RTCRequest.class, "请求RTC时间的参数：" + stringBuilder.toString());
            return CryptoHelper.getDKTAHelper().encrypt(stringBuilder.toString());
        }
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");
        stringBuilder.append("\"operation\":\"").append(operation).append('\"');
        stringBuilder.append(",\"parameters\":\"").append(parameters).append('\"');
        stringBuilder.append('}');
        return stringBuilder.toString();
    }
}
