/*
 * Builds the request body for operation "03". The nested bean combines the caller's VIN, data,
 * device id and UUIDs with the Build release, model and brand. It also adds an activeType derived
 * from the SDK's configured activation type. The bean's toString writes JSON text by hand and
 * encrypts it, and the outer toString wraps that ciphertext with the operation.
 */
package com.quariria.key.components.implementation.http.request;

import android.os.Build;

import androidx.annotation.NonNull;

import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.security.Resolver;

public class ActVerifyRequest {

    /**
     * operation : 03
     * parameters : {"vin":"XXXX-XXXX-XXXX-XXXX","data":"LnS1Ue\\/I...vKO80sg==","system":"Android", "model":"xxx", "brand":"xxx", "deviceId":"xxxxxxxxxxxxxxxxxxx","taUUID":"xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx","teeUUID":"xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx", "activeType":"1"}
     */

    private String operation = "03";
    /**
     * Encrypted parameter text, filled by the constructor; setParameters can replace it
     * afterwards.
     */
    private String parameters;

    public ActVerifyRequest(String vin, String data, String taDeviceId, String taUUID, String teeUUID) {
        // taDeviceId ends up under the JSON key "deviceId".
        ParametersBean parametersBean = new ParametersBean(vin, data, taDeviceId, taUUID, teeUUID);

        setParameters(parametersBean.toString());
    }

    /**
     * Lets a caller send the same payload under another operation code; the default is "03".
     */
    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public static class ParametersBean {
        /**
         * vin : XXXX-XXXX-XXXX-XXXX
         * data : LnS1Ue\/I...vKO80sg==
         * system : Android
         * model : xxx
         * brand : xxx
         * deviceId : xxxxxxxxxxxxxxxxxxx
         * taUUID : xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx
         * teeUUID : xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx
         * activeType : 1
         */

        private String vin;
        private String data;
        private String system;
        private String model;
        private String brand;
        private String deviceId;
        private String taUUID;
        private String teeUUID;
        private int activeType;

        /**
         * activeType is fixed at construction time, so changes to the SDK configuration afterwards
         * do not affect this bean.
         */
        public ParametersBean(String vin, String data, String taDeviceId, String taUUID, String teeUUID) {
            this.vin = vin;
            this.data = data;
            this.deviceId = taDeviceId;
            this.taUUID = taUUID;
            this.teeUUID = teeUUID;
            this.system = Build.VERSION.RELEASE;
            this.model = Build.MODEL;
            this.brand = Build.BRAND;
            this.activeType = getSDKActiveType();
        }

        // 将SDK配置的激活方式转换为服务端的activeType取值
        private int getSDKActiveType() {
            // Example: a configured type of 1 maps to 2; 0, 2 or any other value maps to 1.
            if (SDKConfigManager.getActivateType() == 1) {
                return 2;
            } else {
                return 1;
            }
        }

        @NonNull
        @Override
        public String toString() {

            StringBuilder sb = new StringBuilder("{");
            // Keys follow a fixed order ending with activeType. String values are inserted
            // unescaped between quotes, and null appears as null.
            sb.append("\"vin\":\"")
                    .append(vin).append('"');
            sb.append(",\"data\":\"")
                    .append(data).append('"');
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
            // The int is written inside quotes, so the server receives "2" or "1" as a string, not
            // a JSON number.
            sb.append(",\"activeType\":\"")
                    .append(activeType).append('"');
            sb.append('}');
            // Encryption runs on every toString call, not once per bean.
            String parameters = Resolver.getInstance().encrypt(sb.toString());
            return parameters;
        }

    }

    @NonNull
    @Override
    public String toString() {
        // Output: {"operation":"03","parameters":"<ciphertext>"}.
        StringBuilder sb = new StringBuilder("{");
        sb.append("\"operation\":\"")
                .append(operation).append('"');
        sb.append(",\"parameters\":\"")
                .append(parameters).append('"');
        sb.append('}');
        return sb.toString();
    }
}
