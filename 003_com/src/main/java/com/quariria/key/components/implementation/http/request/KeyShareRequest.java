/*
 * Builds the key-sharing request with operation "10" from a QuaririaSharedSecureKey. The share
 * details, including a kpre hex string obtained from KpreHelper, are serialized by Gson and
 * encrypted. VIN, receiver mobile and end timestamp are also placed in a clear publicData object.
 * Every toString here goes through Gson, so field names become JSON keys and null fields are left
 * out under Gson's default settings.
 */
package com.quariria.key.components.implementation.http.request;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.business.bean.QuaririaSharedSecureKey;
import com.quariria.key.crypto.CryptoHelper;

/**
 * 钥匙分享下载（包括标准生成钥匙、租赁生成钥匙）
 *
 * @see KpreHelper#getKpreHexString(QuaririaSharedSecureKey)
 */

public class KeyShareRequest {

    private String operation;

    private String parameters;

    private PublicDataBean publicData;

    public KeyShareRequest(QuaririaSharedSecureKey sharedKey) {
        this.operation = "10";
        ParametersBean parametersBean = new ParametersBean(sharedKey);
        this.parameters = parametersBean.toString();

        // vin, receiver mobile and end timestamp travel both in clear here and inside the
        // encrypted parameters.
        this.publicData = new PublicDataBean(sharedKey.getVin(), sharedKey.getReceiverMobile(), sharedKey.getEndTimestamp());
    }


    /**
     * Gson reads the fields directly, so the getters do not shape the JSON; renaming a field
     * changes the key that is sent.
     */
    public static class ParametersBean {


        private String vin;
        private String recMobileNo;
        private int style;
        private String kpre;

        /**
         * These are longs, so Gson writes them as JSON numbers, not strings.
         */
        private long startDate;
        private long endDate;

        private String parkingLat;
        private String parkingLng;

        private String ext;

        public ParametersBean(QuaririaSharedSecureKey sharedKey) {
            this.vin = sharedKey.getVin();
            this.recMobileNo = sharedKey.getReceiverMobile();
            this.style = sharedKey.getStyle();
            // kpre is computed once, in the constructor; later changes to sharedKey are not
            // reflected in this bean.
            this.kpre = KpreHelper.getKpreHexString(sharedKey);
            this.startDate = sharedKey.getStartTimestamp();
            this.endDate = sharedKey.getEndTimestamp();
            this.parkingLat = sharedKey.getLatitude();
            this.parkingLng = sharedKey.getLongitude();
            this.ext = sharedKey.getExt();
        }

        public String getVin() {
            return vin;
        }

        public String getRecMobileNo() {
            return recMobileNo;
        }

        public int getStyle() {
            return style;
        }

        public String getKpre() {
            return kpre;
        }

        public long getStartDate() {
            return startDate;
        }

        public long getEndDate() {
            return endDate;
        }

        public String getParkingLat() {
            return parkingLat;
        }

        public String getParkingLng() {
            return parkingLng;
        }

        public String getExt() {
            return ext;
        }

        @NonNull
        @Override
        public String toString() {
            // Null strings, such as a missing ext or parking coordinate, are omitted by Gson
            // rather than written as null.
            String json = new Gson().toJson(this);
            return CryptoHelper.getDKTAHelper().encrypt(json);
        }
    }

    public static class PublicDataBean {

        private String vin;
        private String recMobileNo;
        private long endDate;

        public PublicDataBean(String vin, String recMobileNo, long endDate) {
            this.vin = vin;
            this.recMobileNo = recMobileNo;
            this.endDate = endDate;
        }

        public void setVin(String vin) {
            this.vin = vin;
        }

        public void setRecMobileNo(String recMobileNo) {
            this.recMobileNo = recMobileNo;
        }


        public void setEndDate(long endDate) {
            this.endDate = endDate;
        }

        @NonNull
        @Override
        public String toString() {
            // Plain JSON, e.g. {"vin":"V1","recMobileNo":"M1","endDate":1000}.
            return new Gson().toJson(this);
        }
    }

    public String getOperation() {
        return operation;
    }

    public String getParameters() {
        return parameters;
    }

    public PublicDataBean getPublicData() {
        return publicData;
    }

    @NonNull
    @Override
    public String toString() {
        // Gson writes parameters as an escaped string and serializes publicData by its fields as a
        // nested object; the inner toString overrides are not used for this.
        return new Gson().toJson(this);
    }
}
