/*
 * Builds the operation "32" reply request. The device serial, TA UUID and model code come from
 * DKTAHelper, and the Android model, release and brand come from Build. All of these are written
 * as hand-built JSON and encrypted through CryptoHelper, while the authorization code stays in a
 * clear publicData object. The constructor encrypts the parameters at once, so the bean setters
 * only matter for beans serialized separately.
 */
package com.quariria.key.components.implementation.http.request;

import android.os.Build;

import androidx.annotation.NonNull;

import com.quariria.key.crypto.CryptoHelper;
import com.quariria.key.crypto.DKTAHelper;

/**
 * 授权流程，应答设备绑定请求报文
 */

public class RepDevRequest {

    private String operation;
    private String parameters;
    private PublicDataBean publicData;

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public void setPublicData(PublicDataBean publicData) {
        this.publicData = publicData;
    }

    /**
     * Only authCode comes from the caller; every other value is read from the device when
     * ParametersBean is created.
     */
    public RepDevRequest(String authCode) {
        operation = "32";
        // ParametersBean.toString() 返回加密后的字符串
        parameters = (new ParametersBean()).toString();
        publicData = new PublicDataBean();
        publicData.setAuthCode(authCode);
    }

    public static class ParametersBean {

        private String deviceId;
        private String taUUID;
        private String teeUUID;
        private String system;
        private String model;
        private String brand;

        /**
         * Values are read once, here; the JSON key teeUUID carries what DKTAHelper.getModelCode
         * returns.
         */
        public ParametersBean() {
            DKTAHelper.getInstance();
            deviceId = DKTAHelper.getDeviceSerial();
            model = Build.MODEL;
            this.system = Build.VERSION.RELEASE;
            this.brand = Build.BRAND;
            DKTAHelper.getInstance();
            taUUID = DKTAHelper.getTaUUID();
            DKTAHelper.getInstance();
            teeUUID = DKTAHelper.getModelCode();
        }

        /**
         * These setters change only this bean; the outer request's parameters, already encrypted,
         * keep the values read at construction.
         */
        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setSystem(String system) {
            this.system = system;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public void setTaUUID(String taUUID) {
            this.taUUID = taUUID;
        }

        public void setTeeUUID(String teeUUID) {
            this.teeUUID = teeUUID;
        }

        @Override
        @NonNull
        public String toString() {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("{");
            // Key order is deviceId, model, system, brand, taUUID, teeUUID, unlike the download
            // requests; each value is quoted, and a null becomes the text null in quotes.
            stringBuilder.append("\"deviceId\":\"").append(deviceId).append('\"');
            stringBuilder.append(",\"model\":\"").append(model).append('\"');
            stringBuilder.append(",\"system\":\"").append(system).append('\"');
            stringBuilder.append(",\"brand\":\"").append(brand).append('\"');
            stringBuilder.append(",\"taUUID\":\"").append(taUUID).append('\"');
            stringBuilder.append(",\"teeUUID\":\"").append(teeUUID).append('\"');
            stringBuilder.append('}');
            // Returns ciphertext, so the outer toString places it as a quoted string value.
            return CryptoHelper.getDKTAHelper().encrypt(stringBuilder.toString());
        }
    }

    public static class PublicDataBean {
        private String authCode;

        public void setAuthCode(String authCode) {
            this.authCode = authCode;
        }

        @Override
        @NonNull
        public String toString() {
            // For authCode A1 this yields {"authCode":"A1"}.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("{");
            // authCode is written as a quoted string, like the other beans. Null is written as
            // the literal null.
            stringBuilder.append("\"authCode\":");
            if (authCode == null) {
                stringBuilder.append("null");
            } else {
                stringBuilder.append('\"').append(authCode).append('\"');
            }
            stringBuilder.append('}');
            return stringBuilder.toString();
        }
    }

    @Override
    @NonNull
    public String toString() {
        // Result shape: {"operation":"32","parameters":"C","publicData":{"authCode":"A1"}} for
        // ciphertext C; a null publicData writes null.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");
        stringBuilder.append("\"operation\":\"").append(operation).append('\"');
        stringBuilder.append(",\"parameters\":\"").append(parameters).append('\"');
        // publicData is inserted as an object, so authCode becomes part of the outer
        // JSON.
        stringBuilder.append(",\"publicData\":").append(publicData);
        stringBuilder.append('}');
        return stringBuilder.toString();
    }
}
