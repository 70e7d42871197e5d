/*
 * Builds the operation "34" body from a mobile number and captcha. ParametersBean is serialized
 * with Gson and encrypted through Resolver, and the outer toString serializes the operation and
 * that encrypted string with Gson.
 */
package com.quariria.key.components.implementation.http.request;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.security.Resolver;

public class RepAccountRequest {


    /**
     * operation : 34
     * parameters : {"mobileNo":"","captchaNo":""}
     */

    private String operation;
    private String parameters;

    public RepAccountRequest(String mobileNo, String captchaNo) {
        setOperation("34");
        ParametersBean bean = new ParametersBean(mobileNo, captchaNo);
        // The encrypted text is captured here. ParametersBean's setters are private, so its
        // constructor is the only way to fill it.
        setParameters(bean.toString());
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }


    public static class ParametersBean {
        private String mobileNo;
        private String captchaNo;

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
            return Resolver.getInstance().encrypt(new Gson().toJson(this));
        }
    }

    @NonNull
    @Override
    public String toString() {
        // Gson writes parameters as an ordinary JSON string, so it quotes and escapes the
        // encrypted text itself.
        return new Gson().toJson(this);
    }
}
