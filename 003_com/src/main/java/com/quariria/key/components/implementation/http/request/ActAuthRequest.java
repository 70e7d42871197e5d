/*
 * Builds the body for operation "02". vin and data go into a small JSON object, which is encrypted
 * with CryptoHelper. That ciphertext becomes the quoted parameters string of the outer object.
 */
package com.quariria.key.components.implementation.http.request;

import com.quariria.key.crypto.CryptoHelper;

public class ActAuthRequest {
    private String operation;
    private String parameters;

    public ActAuthRequest(String vin, String data) {
        operation = "02";
        ParametersBean bean = new ParametersBean();
        bean.setVin(vin);
        bean.setData(data);
        // Encrypted once here, because the bean's toString performs the encryption. setParameters
        // afterwards replaces the string as given.
        parameters = bean.toString();
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public static class ParametersBean {
        private String vin;
        private String data;

        public void setVin(String vin) {
            this.vin = vin;
        }

        public void setData(String data) {
            this.data = data;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("{");
            // Values are appended verbatim with no escaping. A null vin becomes the text null
            // inside quotes, e.g. {"vin":"null",...}.
            sb.append("\"vin\":\"").append(vin).append('\"');
            sb.append(",\"data\":\"").append(data).append('\"');
            sb.append('}');


            return CryptoHelper.getInstance().encrypt(sb.toString());
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"operation\":\"").append(operation).append('\"');
        // parameters is wrapped in quotes as-is, giving
        // {"operation":"02","parameters":"<ciphertext>"}.
        sb.append(",\"parameters\":\"").append(parameters).append('\"');
        sb.append('}');
        return sb.toString();
    }
}
