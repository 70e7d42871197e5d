/*
 * Builds the request body for operation "01". A nested bean gathers the VIN, ven, device id and
 * two UUIDs from the caller, plus the OS release, model and brand from android.os.Build. Its
 * toString writes these as JSON text in a fixed key order and encrypts the result. The outer
 * toString wraps that ciphertext with the operation code.
 */
package com.quariria.key.components.implementation.http.request;

import android.os.Build;

import com.quariria.key.security.Resolver;

public class ActRequest {


    /**
     * operation : 01
     * parameters : {"vin":"IFP0149456732186884","ven":"", "system":"Android", "model":"xxx", "brand":"xxx", "deviceId":"xxxx", "taUUID":"xxxx-xxxx-xxxx-xxxx", "teeUUID":"xxxx-xxxx-xxxx-xxxx"}
     */

    private String operation = "01";
    /**
     * Holds the encrypted parameters; it is set only in the constructor, since this class has no
     * setter.
     */
    private String parameters;


    public ActRequest(String vin, String ven, String deviceId, String taUUID, String teeUUID) {

        // The bean's toString performs the encryption, so the ciphertext is produced once, at
        // construction.
        ActRequest.ParametersBean parametersBean = new ActRequest.ParametersBean(vin, ven, deviceId, taUUID, teeUUID);

        parameters = parametersBean.toString();
    }

    public static class ParametersBean {
        /**
         * vin : XXXXXXXXXXX
         * ven :
         * system : Android
         * model : xxx
         * brand : xxxx
         * deviceId : xxxxxxxxxxxxxxxx
         * taUUID : xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx
         * teeUUID : xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx
         */

        private String vin;
        private String ven;
        private String system;
        private String model;
        private String brand;
        private String deviceId;
        private String taUUID;
        private String teeUUID;

        /**
         * system, model and brand are read from Build here rather than passed in, so they always
         * describe the running device.
         */
        public ParametersBean(String vin, String ven, String deviceId, String taUUID, String teeUUID) {
            this.vin = vin;
            this.ven = ven;
            this.system = Build.VERSION.RELEASE;
            this.model = Build.MODEL;
            this.brand = Build.BRAND;
            this.deviceId = deviceId;
            this.taUUID = taUUID;
            this.teeUUID = teeUUID;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("{");
            // Keys are written in this order: vin, ven, system, model, brand, deviceId, taUUID,
            // teeUUID. Each value is inserted between quotes as is, and null prints as null.
            sb.append("\"vin\":\"")
                    .append(vin).append('"');
            sb.append(",\"ven\":\"")
                    .append(ven).append('"');
            sb.append(",\"system\":\"")
                    .append(system).append('"');
            sb.append(",\"model\":\"")
                    .append(model).append('"');
            sb.append(",\"brand\":\"")
                    .append(brand).append('"');
            sb.append(",\"deviceId\":\"")
                    .append(deviceId).append('"');
            sb.append(",\"taUUID\":\"")
                    .append(taUUID).append('"');
            sb.append(",\"teeUUID\":\"")
                    .append(teeUUID).append('"');
            sb.append('}');
            // Encrypts the finished text; each toString call repeats the encryption.
            String parameters = Resolver.getInstance().encrypt(sb.toString());
            return parameters;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        sb.append("\"operation\":\"")
                .append(operation).append('"');
        sb.append(",\"parameters\":\"")
                .append(parameters).append('"');
        sb.append('}');
        return sb.toString();
    }
}
