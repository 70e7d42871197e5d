/*
 * Builds the operation "34" request from a mobile number and a verification code. Both values go
 * through Gson into JSON and are encrypted via CryptoHelper in the constructor. The outer Gson
 * output carries operation and that ciphertext.
 */
package com.quariria.key.components.implementation.http.request;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.crypto.CryptoHelper;

/**
 * 获取账号信息请求报文
 */


public class RepAccountRequest {

    private String operation;
    private String parameters;

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public RepAccountRequest(String mobileNo, String captchaNo) {
        setOperation("34");
        setParameters((new ParametersBean(mobileNo, captchaNo).toString()));
    }

    public static class ParametersBean {
        //手机号
        private String mobileNo;
        //验证码
        private String captchaNo;

        /**
         * Gson serializes by field, so the order of these setter calls has no effect on the JSON.
         */
        public ParametersBean(String mobileNo, String captchaNo) {
            setCaptchaNo(captchaNo);
            setMobileNo(mobileNo);
        }

        private void setMobileNo(String mobileNo) {
            this.mobileNo = mobileNo;
        }

        private void setCaptchaNo(String captchaNo) {
            this.captchaNo = captchaNo;
        }

        @NonNull
        @Override
        public String toString() {
            String json = new Gson().toJson(this);
            return CryptoHelper.getDKTAHelper().encrypt(json);
        }
    }

    @NonNull
    @Override
    public String toString() {
        // If setParameters is given null, Gson leaves parameters out of the output.
        return new Gson().toJson(this);
    }
}
