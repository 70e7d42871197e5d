/*
 * Builds the request body for operation "80". The constructor packs vin, randomStr and sbmTime
 * into a ParametersBean, whose toString writes them as JSON, logs that JSON and returns it
 * encrypted through Resolver. The encrypted text is stored once in parameters. The outer toString
 * places it as a quoted string next to the operation code.
 */
package com.quariria.key.components.implementation.http.request;

import android.text.TextUtils;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.security.Resolver;

@SuppressWarnings({"unused", "WeakerAccess"})
public class RTCRequest {
    /**
     * operation : 80
     * parameters : {"vin":"","randomStr":"","sbmTime":"","flag":"flag-v1"}
     */

    private String operation = "80";
    private String parameters;

    public RTCRequest(String vin, String randomStr, String sbmTime) {
        ParametersBean parameters = new ParametersBean();
        parameters.setVin(vin);
        parameters.setRandomStr(randomStr);
        parameters.setSbmTime(sbmTime);

        // The bean's toString runs here, so logging and encryption happen during construction and
        // the result is fixed from then on.
        this.parameters = parameters.toString();
    }


    public void setOperation(String operation) {
        this.operation = operation;
    }


    public static class ParametersBean {
        private String vin;
        private String randomStr;
        private String sbmTime;
        /**
         * flag has no setter, so every body carries "flag-v1".
         */
        private String flag = "flag-v1";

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
            StringBuilder builder = new StringBuilder();
            builder.append('{');
            // vin is always written, and a null vin becomes the text null inside the quotes.
            builder.append("\"vin\":\"").append(vin).append('\"');
            // randomStr and sbmTime are left out when null or empty. For example, with sbmTime ""
            // the JSON becomes {"vin":"X","randomStr":"R","flag":"flag-v1"}.
            if (!TextUtils.isEmpty(randomStr)) {
                builder.append(",\"randomStr\":\"").append(randomStr).append('\"');
            }
            if (!TextUtils.isEmpty(sbmTime)) {
                builder.append(",\"sbmTime\":\"").append(sbmTime).append('\"');
            }
            builder.append(",\"flag\":\"").append(flag).append('\"');
            builder.append('}');
            LogUtils.d(RTCRequest.class, "请求RTC时间的参数：" + builder.toString());
            // Each call logs and encrypts again, so two toString calls make two encrypt calls.
            String encryptParam = Resolver.getInstance().encrypt(builder.toString());
            return  encryptParam;
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append('{');
        builder.append("\"operation\":\"").append(operation).append('\"');
        builder.append(",\"parameters\":\"").append(parameters).append('\"');
        builder.append('}');
        return builder.toString();
    }


}
