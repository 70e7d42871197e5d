/*
 * Assembles the token request. The constructor encrypts a ParametersBean that holds the caller's
 * identifiers plus the device OS release, model and brand. It also keeps a PublicDataBean with
 * only the user id and mobile number. toString serializes the whole object with Gson, giving
 * operation, the encrypted parameters string and publicData as a nested JSON object built from its
 * fields.
 */
package com.quariria.key.components.implementation.http.request;

import android.os.Build;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.crypto.CryptoHelper;

public class TokenRequest {
    private String operation = "00";
    private String parameters;
    private PublicDataBean publicData;

    public TokenRequest(String userId,
                        String mobileNo,
                        String deviceId,
                        String taid,
                        String ssid,
                        String sign) {
        ParametersBean bean = new ParametersBean(userId, mobileNo, deviceId, taid, ssid, sign);
        // The ciphertext is produced once here; later Build values or field changes are not
        // reflected.
        this.parameters = bean.toString();

        this.publicData = new PublicDataBean(userId, mobileNo);
    }


    public static class ParametersBean {
        private String userid;
        private String mobileNo;
        private String system;
        private String model;
        private String brand;

        private String deviceId;
        private String taUUID;
        private String teeUUID;

        private String sign;

        public ParametersBean(String userId,
                       String mobileNo,
                       String deviceId,
                       String taid,
                       String ssid,
                       String sign) {
            this.userid = userId;
            this.mobileNo = mobileNo;
            this.deviceId = deviceId;

            // taid is sent under the key taUUID and ssid under teeUUID. The keys come from the
            // field names, so renaming a field changes the payload.
            this.taUUID = taid;
            this.teeUUID = ssid;

            // The device details are read from android.os.Build when the bean is constructed.
            this.system = Build.VERSION.RELEASE;
            this.model = Build.MODEL;
            this.brand = Build.BRAND;
            this.sign = sign;
        }

        @NonNull
        @Override
        public String toString() {
            Gson gson = new Gson();
            String jsonStr = gson.toJson(this);
            return CryptoHelper.getInstance().encrypt(jsonStr);
        }

    }

    public static class PublicDataBean {
        private String userid;
        private String mobileNo;


        public PublicDataBean(String userid, String mobileNo) {
            this.userid = userid;
            this.mobileNo = mobileNo;
        }


        /**
         * When the outer object is serialized, Gson reflects over this bean's fields rather than
         * calling this method.
         */
        @NonNull
        @Override
        public String toString() {
            Gson gson = new Gson();
            return gson.toJson(this);
        }
    }

    @NonNull
    @Override
    public String toString() {
        // Gson omits null fields by default, so a null argument drops that key from the output.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
