/*
 * Builds the operation "11" request that revokes one key on one vehicle. The key id alone is
 * encrypted through ParametersBean and stored as parameters. PublicDataBean holds both VIN and key
 * id unencrypted. The outer toString writes the final JSON by hand, with parameters as a quoted
 * string and publicData as a nested object.
 */
package com.quariria.key.components.implementation.http.request;

import com.quariria.key.security.Resolver;

public class KeyRevokeRequest {

    /**
     * operation : 11
     */

    private String operation;
    private String parameters;
    private PublicDataBean publicData;

    public KeyRevokeRequest(String keyId, String vin) {
        this.operation = "11";

        ParametersBean parametersBean = new ParametersBean();
        parametersBean.setKeyId(keyId);
        // Only the key id is encrypted. The VIN reaches the output solely through publicData.
        this.parameters = parametersBean.toString();

        this.publicData = new PublicDataBean();
        publicData.setVin(vin);
        // The key id is copied into publicData as well, so it travels both encrypted and readable.
        publicData.setKeyId(keyId);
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
        /**
         * keyId  112890
         */

        private String keyId;

        public void setKeyId(String keyId) {
            this.keyId = keyId;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("{");
            sb.append("\"keyId\":\"").append(keyId).append('\"');
            sb.append('}');
            // Returns Resolver ciphertext. For key id 112890, this is the encryption of
            // {"keyId":"112890"}.
            return Resolver.getInstance().encrypt(sb.toString());
        }
    }

    public static class PublicDataBean {
        /**
         * vin  123456789PKFD00D0
         * keyId  112890
         */

        private String vin;
        private String keyId;

        public void setVin(String vin) {
            this.vin = vin;
        }

        public void setKeyId(String keyId) {
            this.keyId = keyId;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("{");
            sb.append("\"vin\":\"").append(vin).append('\"');
            sb.append(",\"keyId\":\"").append(keyId).append('\"');
            sb.append('}');
            // Left as plain JSON, e.g. {"vin":"123456789PKFD00D0","keyId":"112890"}, because the
            // outer toString embeds it unquoted as an object.
            return sb.toString();
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("{");
        sb.append("\"operation\":\"").append(operation).append('\"');
        sb.append(",\"parameters\":\"").append(parameters).append('\"');
        // Appending the bean calls its toString. Replacing it with null through setPublicData
        // yields the literal null here.
        sb.append(",\"publicData\":").append(publicData);
        sb.append('}');
        return sb.toString();
    }
}
