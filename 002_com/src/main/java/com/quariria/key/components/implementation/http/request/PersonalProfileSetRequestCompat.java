/*
 * Builds the operation "40" request from a VckSetupBean. The bean's numeric type becomes a
 * two-character code, and it is sent with the VIN and the open flag. ParametersBean turns these
 * into encrypted Gson JSON kept as parameters. The outer toString serializes operation and
 * parameters with Gson.
 */
package com.quariria.key.components.implementation.http.request;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.compat.stone.business.bean.VckSetupBean;
import com.quariria.key.security.Resolver;

public class PersonalProfileSetRequestCompat {

    /**
     * Wire codes for the setting type. Only these two values are ever sent.
     */
    private static final String PASSIVE_INTO_HTTP = "01";
    private static final String WARN_REMIND_HTTP = "02";

    private String operation;
    private String parameters;

    public PersonalProfileSetRequestCompat(VckSetupBean vckSetupBean) {
        this.operation = "40";

        // Type 1 maps to "01"; any other value, such as 2 or 0, maps to "02".
        String type = (vckSetupBean.getType() == 1 ? PASSIVE_INTO_HTTP : WARN_REMIND_HTTP);
        ParametersBean parametersBean = new ParametersBean(vckSetupBean.getVin(), type, vckSetupBean.isOpen());
        this.parameters = parametersBean.toString();
    }

    public static class ParametersBean {
        private String vin;
        private String type;
        private boolean isOpen;

        public ParametersBean(String vin, String type, boolean isOpen) {
            this.vin = vin;
            this.type = type;
            this.isOpen = isOpen;
        }

        @NonNull
        @Override
        public String toString() {
            // Gson uses the field name, so the flag is sent as "isOpen" before the JSON is
            // encrypted.
            return Resolver.getInstance().encrypt(new Gson().toJson(this));
        }
    }

    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
