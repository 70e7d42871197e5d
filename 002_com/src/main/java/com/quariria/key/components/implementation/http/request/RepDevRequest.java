/*
 * Builds the operation "32" body that describes the device. ParametersBean reads the device id and
 * UUIDs from DKTAHelper and the model, OS release and brand from Build, writes them as JSON and
 * returns that text encrypted through Resolver. The constructor stores the encrypted text and
 * wraps the auth code in a PublicDataBean. The outer toString emits the encrypted parameters as a
 * quoted string and publicData as a plain nested JSON object.
 */
package com.quariria.key.components.implementation.http.request;

import android.os.Build;

import androidx.annotation.NonNull;

import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.Resolver;

@SuppressWarnings({"unused", "WeakerAccess"})
public class RepDevRequest {
    /**
     * operation : 32
     * parameters : {"deviceId":"","model":"","system":"","brand":"","taUUID":"","teeUUID":""}
     * publicData : {"authCode":...}
     */

    private String operation = "32";
    private String parameters;
    // publicData goes into the body as written by its own toString, without passing through
    // Resolver, unlike parameters.
    private PublicDataBean publicData;

    public RepDevRequest(String authCode) {
        ParametersBean bean = new ParametersBean();
        // Field initializers run when the bean is created, so the DKTAHelper and Build values are
        // read and encrypted right here. The bean's setters only matter if another bean's toString
        // is later passed to setParameters.
        parameters = bean.toString();
        publicData = new PublicDataBean();
        publicData.setAuthCode(authCode);
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public void setPublicData(PublicDataBean publicData) {
        this.publicData = publicData;
    }

    public static class ParametersBean {
        private String deviceId = DKTAHelper.getInstance().getTaDeviceId();
        private String model = Build.MODEL;
        private String system = Build.VERSION.RELEASE;
        private String brand = Build.BRAND;
        private String taUUID = DKTAHelper.getInstance().getTaUUID();
        private String teeUUID = DKTAHelper.getInstance().getTeeUUID();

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

        @NonNull
        @Override
        public String toString() {
            // Each value is appended between quotes exactly as held, so a null field becomes the
            // text null in quotes.
            StringBuilder builder = new StringBuilder();
            builder.append('{');
            builder.append("\"deviceId\":\"").append(deviceId)
                    .append('\"');
            builder.append(',');
            builder.append("\"model\":\"").append(model)
                    .append('\"');
            builder.append(',');
            builder.append("\"system\":\"").append(system)
                    .append('\"');
            builder.append(',');
            builder.append("\"brand\":\"").append(brand)
                    .append('\"');
            builder.append(',');
            builder.append("\"taUUID\":\"").append(taUUID)
                    .append('\"');
            builder.append(',');
            builder.append("\"teeUUID\":\"").append(teeUUID)
                    .append('\"');
            builder.append('}');

            // Every call encrypts again, so the result is recomputed each time toString runs.
            return Resolver.getInstance().encrypt(builder.toString());
        }
    }

    public static class PublicDataBean {
        private String authCode;

        public void setAuthCode(String authCode) {
            this.authCode = authCode;
        }

        @NonNull
        @Override
        public String toString() {
            // authCode is written as a quoted string, like the other beans. Null is written as
            // the literal null.
            return "{\"authCode\":" + (authCode == null ? null : '\"' + authCode + '\"') + '}';
        }
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append('{');
        builder.append("\"operation\":\"").append(operation).append('\"');
        builder.append(',');
        builder.append("\"parameters\":\"").append(parameters).append('\"');
        builder.append(',');
        // Appending the object calls PublicDataBean.toString, so publicData appears unquoted as
        // {"authCode":"..."}. After setPublicData(null), the text null is written here.
        builder.append("\"publicData\":").append(publicData);
        builder.append('}');
        return builder.toString();
    }
}
