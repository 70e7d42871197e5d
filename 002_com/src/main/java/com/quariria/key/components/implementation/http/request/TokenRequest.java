/*
 * Builds the operation "00" token body. ParametersBean gathers the user id, mobile number, device
 * id, UUIDs and sign plus the OS release, model and brand from Build, and its toString returns
 * that Gson JSON encrypted through Resolver. The constructor stores the encrypted text and a
 * PublicDataBean holding the user id and mobile number, and toString serializes the whole object
 * with Gson.
 */
package com.quariria.key.components.implementation.http.request;

import android.os.Build;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.security.Resolver;

@SuppressWarnings({"unused", "WeakerAccess"})
public class TokenRequest {


    /**
     * operation : 00
     * parameters : {"userid":"","mobileNo":"","system":"","model":"","brand":"","deviceId":"","taUUID":"","teeUUID":"","sign":""}
     * publicData : {"userid":"","mobileNo":""}
     */

    private String operation = "00";
    private String parameters;
    private PublicDataBean publicData;

    public TokenRequest(String userid, String mobileNo, String deviceId, String taUUID, String teeUUID, String sign) {
        ParametersBean parametersBean = new ParametersBean(userid, mobileNo, deviceId, taUUID, teeUUID, sign);
        parameters = parametersBean.toString();
        // The outer Gson call serializes publicData by reflection as a nested object of userid and
        // mobileNo, without encryption. PublicDataBean's own toString plays no part in that
        // output.
        publicData = new PublicDataBean(userid, mobileNo);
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

        public ParametersBean(String userid, String mobileNo, String deviceId, String taUUID, String teeUUID, String sign) {
            this.userid = userid;
            this.mobileNo = mobileNo;
            this.deviceId = deviceId;
            this.taUUID = taUUID;
            this.teeUUID = teeUUID;
            // The Build values are read when the bean is constructed rather than taken from the
            // caller.
            system = Build.VERSION.RELEASE;
            model = Build.MODEL;
            brand = Build.BRAND;
            this.sign = sign;
        }


        @NonNull
        @Override
        public String toString() {
            return Resolver.getInstance().encrypt(new Gson().toJson(this));
        }
    }

    public static class PublicDataBean {
        private String userid;
        private String mobileNo;

        public PublicDataBean(String userId, String mobileNo) {
            this.userid = userId;
            this.mobileNo = mobileNo;
        }

        @NonNull
        @Override
        public String toString() {
            return new Gson().toJson(this);
        }
    }


    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

}
