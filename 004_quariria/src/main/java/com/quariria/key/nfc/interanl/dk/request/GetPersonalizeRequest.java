/*
 * Builds the personalize request for operation "91" from a vin, key id, key operation type, wallet
 * object and device id. It adds the device's model, OS release and brand read from
 * android.os.Build. GetPersonalizeForSimRequest shares this operation and field layout.
 */
package com.quariria.key.nfc.interanl.dk.request;

import android.os.Build;

import androidx.annotation.Keep;

import com.quariria.key.components.implementation.http.request.BaseRequest;

@Keep
public class GetPersonalizeRequest extends BaseRequest {
    @Override // com.quariria.key.components.implementation.http.request.BaseRequest
    protected String initOperation() {
        return "91";
    }

    public GetPersonalizeRequest(String vin, String keyId, int keyOperationType, String walletObject, String deviceId) {
        setParameters(encryptParameter(new Param(vin, keyId, keyOperationType, walletObject, deviceId)));
    }

    @Keep
    public static class Param {
        public String brand;
        public String deviceId;
        public String keyId;
        public int keyOperationType;
        public String model;
        public String system;
        public String vin;
        /**
         * Declared as Object, but this constructor only ever sets it from its String argument.
         */
        public Object walletObject;

        public Param(String vin, String keyId, int keyOperationType, String walletObject, String deviceId) {
            this.vin = vin;
            this.keyId = keyId;
            this.keyOperationType = keyOperationType;
            this.deviceId = deviceId;
            // These fields are read from the running device when Param is built, not taken from
            // the caller.
            this.model = Build.MODEL;
            this.system = Build.VERSION.RELEASE;
            this.brand = Build.BRAND;
            // One brand value is mapped to another before it is stored, and every other brand is
            // kept as Build reports it. The comparison is case-sensitive, so only that exact
            // spelling is replaced.
            if (this.brand.equals("HONOR")) {
                this.brand = "HUAWEI";
            }
            this.walletObject = walletObject;
        }
    }
}
