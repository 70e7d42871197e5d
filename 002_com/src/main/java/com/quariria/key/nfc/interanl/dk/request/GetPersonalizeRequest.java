/*
 * Builds the personalization request for a phone key under operation code "91". The vin, key ID,
 * operation type, device ID, build details and a key-info string go into a Param, which is
 * encrypted and stored in the constructor.
 */
package com.quariria.key.nfc.interanl.dk.request;

import android.os.Build;

import androidx.annotation.Keep;

import com.quariria.key.components.implementation.http.request.BaseRequest;

/**
 * 个性化请求.
 */
@Keep
public class GetPersonalizeRequest extends BaseRequest {
    public GetPersonalizeRequest(String vin, String keyID, int operationType, String keyInfo,String deviceId) {
        setParameters(encryptParameter(new Param(vin, keyID, operationType, keyInfo,deviceId)));
    }

    @Override
    protected String initOperation() {
        return "91";
    }

    /**
     * body.
     */
    @Keep
    @SuppressWarnings("WeakerAccess")
    public static class Param {
        public String vin;
        public String keyId;
        public String deviceId;
        public String model;
        public String system;
        public String brand;
        public Object walletObject;
        public int keyOperationType;

        public Param(String vin, String keyID, int operationType, String keyInfo,String deviceId) {
            this.vin = vin;
            this.keyId = keyID;
            this.keyOperationType = operationType;
            this.deviceId = deviceId;
            model = Build.MODEL;
            system = Build.VERSION.RELEASE;
            brand = Build.BRAND;
            // A device whose Build.BRAND is exactly "HONOR" is reported as "HUAWEI". The match is
            // case-sensitive, so "honor" passes through unchanged.
            if (brand.equals("HONOR")) {
                brand = "HUAWEI";
            }
            // walletObject is typed Object, but here it always holds the keyInfo string.
            walletObject = keyInfo;
        }
    }
}
