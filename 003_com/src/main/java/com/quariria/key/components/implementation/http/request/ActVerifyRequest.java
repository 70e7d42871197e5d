/*
 * Builds the body for operation "03". It is shaped like the "01" request but adds a data field and
 * an activeType derived from SDK configuration. ParametersBean gathers the given values plus Build
 * release, model and brand, writes them as JSON and encrypts the result. The outer toString wraps
 * that ciphertext in the operation/parameters object, and setOperation or setParameters replace
 * either part as given.
 */
package com.quariria.key.components.implementation.http.request;

import android.os.Build;

import androidx.annotation.NonNull;

import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.crypto.CryptoHelper;

public class ActVerifyRequest {
    private String operation;
    private String parameters;

    public ActVerifyRequest(String vin, String data, String deviceId, String taUUID, String teeUUID) {
        operation = "03";
        // The bean is encrypted here once, so later changes to device or SDK state don't alter
        // this request.
        parameters = new ParametersBean(vin, data, deviceId, taUUID, teeUUID).toString();
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public static class ParametersBean {
        private String vin;
        private String data;
        private String system;
        private String model;
        private String brand;
        private String deviceId;
        private String taUUID;
        private String teeUUID;
        private int activeType;

        public ParametersBean(String vin, String data, String deviceId, String taUUID, String teeUUID) {
            this.vin = vin;
            this.data = data;
            this.deviceId = deviceId;
            this.taUUID = taUUID;
            this.teeUUID = teeUUID;
            this.system = Build.VERSION.RELEASE;
            this.model = Build.MODEL;
            this.brand = Build.BRAND;
            // Computed once per bean, so a later change in SDK configuration doesn't affect a bean
            // already built.
            this.activeType = getSDKActiveType();
        }

        private int getSDKActiveType() {
            // Maps configuration value 1 to 2 and every other value to 1. For example, 0 gives 1,
            // 1 gives 2, and 3 gives 1.
            return (SDKConfigManager.getActivateType() == 1) ? 2 : 1;
        }

        @NonNull
        @Override
        public String toString() {
            // Key order is fixed. Values are appended unescaped, and nulls appear as the text null
            // inside quotes.
            StringBuilder sb = new StringBuilder();
            sb.append("{");
            sb.append("\"vin\":\"").append(vin).append('\"');
            sb.append(",\"data\":\"").append(data).append('\"');
            sb.append(",\"system\":\"").append(system).append('\"');
            sb.append(",\"model\":\"").append(model).append('\"');
            sb.append(",\"brand\":\"").append(brand).append('\"');
            sb.append(",\"deviceId\":\"").append(deviceId).append('\"');
            sb.append(",\"taUUID\":\"").append(taUUID).append('\"');
            sb.append(",\"teeUUID\":\"").append(teeUUID).append('\"');
            // activeType is written as a quoted string, e.g. "activeType":"2", not as a JSON
            // number.
            sb.append(",\"activeType\":\"").append(activeType).append('\"');
            sb.append('}');

            return CryptoHelper.getInstance().encrypt(sb.toString());
        }
    }

    @NonNull
    @Override
    public String toString() {
        // Produces {"operation":"03","parameters":"<ciphertext>"}, or whatever the setters placed
        // there.
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"operation\":\"").append(operation).append('\"');
        sb.append(",\"parameters\":\"").append(parameters).append('\"');
        sb.append('}');
        return sb.toString();
    }
}
