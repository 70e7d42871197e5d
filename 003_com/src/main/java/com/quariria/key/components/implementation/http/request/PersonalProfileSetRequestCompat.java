/*
 * Builds the operation "40" request from a VckSetupBean. Its numeric type is mapped to a
 * two-character code. The VIN, that code and the on/off flag are then serialized by Gson and
 * encrypted in the constructor.
 */
package com.quariria.key.components.implementation.http.request;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.compat.stone.business.bean.VckSetupBean;
import com.quariria.key.crypto.CryptoHelper;

/**
 * 设置个性化参数请求报文
 */

public class PersonalProfileSetRequestCompat {
    private String operation = "40";

    private String parameters;


    public PersonalProfileSetRequestCompat(VckSetupBean vckSetupBean) {

        // Only type 1 maps to PASSIVE_INTO_HTTP; any other value, e.g. 2 or 0, becomes
        // WARN_REMIND_HTTP.
        String type = vckSetupBean.getType() == 1 ? PASSIVE_INTO_HTTP : WARN_REMIND_HTTP;

        this.parameters = (new ParametersBean(vckSetupBean.getVin(), type, vckSetupBean.isOpen())).toString();
    }

    //被动入钥匙
    private static final String PASSIVE_INTO_HTTP = "01";
    //警告提醒
    private static final String WARN_REMIND_HTTP = "02";

    public static class ParametersBean {
        private String vin;
        private String type;
        /**
         * Gson uses the field name, so the key is isOpen, e.g.
         * {"vin":"V1","type":"01","isOpen":true}.
         */
        private boolean isOpen;

        public ParametersBean(String vin, String type, boolean isOpen) {
            this.vin = vin;
            this.type = type;
            this.isOpen = isOpen;
        }

        @NonNull
        @Override
        public String toString() {
            String json = new Gson().toJson(this);
            return CryptoHelper.getDKTAHelper().encrypt(json);
        }
    }

    @NonNull
    @Override
    public String toString() {
        // Gson skips static fields, so the code constants do not appear; the output holds
        // operation and parameters only.
        return new Gson().toJson(this);
    }
}
