/*
 * Builds the operation "10" request that shares a key with a receiver, taking every value from one
 * QuaririaSharedSecureKey. ParametersBean copies VIN, receiver mobile, style, time window, parking
 * position and ext, and gets the kpre hex string from KpreHelper. Its toString serializes itself
 * with Gson and encrypts the result. PublicDataBean repeats VIN, receiver mobile and end time
 * unencrypted. Unlike the hand-written request classes, the outer toString relies on Gson for the
 * whole body.
 */
package com.quariria.key.components.implementation.http.request;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.business.bean.QuaririaSharedSecureKey;
import com.quariria.key.security.Resolver;

/**
 * Description: Key分享请求
 * </p>
 */
public class KeyShareRequest {

    /**
     * operation : 10
     */

    private String operation;
    private String parameters;
    private PublicDataBean publicData;

    public KeyShareRequest(QuaririaSharedSecureKey sharedSecureKey) {

        this.operation = "10";

        // A null sharedSecureKey throws a NullPointerException at the first getter call in this
        // constructor.
        ParametersBean parametersBean = new ParametersBean(sharedSecureKey);
        this.parameters = parametersBean.toString();

        // VIN, receiver mobile and end time are sent twice: inside the ciphertext and readable
        // here.
        this.publicData = new PublicDataBean(sharedSecureKey.getVin(),
                sharedSecureKey.getReceiverMobile(),
                sharedSecureKey.getEndTimestamp());

    }

    public static class ParametersBean {
        /**
         * vin : 12345678908766665
         * style : 2
         * kpre : FF0A10111B1C
         * startDate : 26611982
         * endDate : 685435456
         * parkingLat : 3.13745
         * parkingLng : 4.549778
         * ext : {"produceTimecode": "1234567890"}
         */

        private String vin;
        private String recMobileNo;
        private int style;
        private String kpre;
        /**
         * Both timestamps are copied unchanged as longs from the key's start and end values.
         */
        private long startDate;
        private long endDate;

        /**
         * Latitude and longitude stay strings exactly as the key returns them. No numeric parsing
         * happens.
         */
        private String parkingLat;
        private String parkingLng;
        private String ext;

        public ParametersBean(QuaririaSharedSecureKey sharedSecureKey) {
            this.vin = sharedSecureKey.getVin();
            this.recMobileNo = sharedSecureKey.getReceiverMobile();
            this.style = sharedSecureKey.getStyle();
            // KpreHelper prefers the key's long kpre and falls back to its byte array only when
            // that long equals the all-F default.
            this.kpre = KpreHelper.getKpreHexString(sharedSecureKey);
            this.startDate = sharedSecureKey.getStartTimestamp();
            this.endDate = sharedSecureKey.getEndTimestamp();
            this.parkingLat = sharedSecureKey.getLatitude();
            this.parkingLng = sharedSecureKey.getLongitude();
            this.ext = sharedSecureKey.getExt();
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
            // Gson names the JSON keys after these fields, so renaming a field changes what the
            // server receives. The whole JSON is then encrypted into one string.
            String sb = new Gson().toJson(this);
            return Resolver.getInstance().encrypt(sb);
        }
    }

    public static class PublicDataBean {
        /**
         * vin : 12345678908766665
         * endDate : 1513775735000   毫秒
         */

        private String vin;
        private String recMobileNo;
        private long endDate;

        public PublicDataBean(String vin, String receiverMobile, long endTimestamp) {
            this.vin = vin;
            this.recMobileNo = receiverMobile;
            this.endDate = endTimestamp;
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
            // Plain Gson JSON. Within the outer request, Gson reads these fields directly and does
            // not call this method.
            String sb = new Gson().toJson(this);
            return sb;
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
        // Parameters is already ciphertext, so Gson emits it as an escaped string value.
        // publicData becomes a nested object built from its fields.
        String sb = new Gson().toJson(this);
        return sb;
    }
}
