/*
 * Immutable record of one vehicle's VIN and four component version strings, made through its
 * nested Builder. The builder collects values through chained setters, and build passes the
 * builder to the private constructor, which copies the five fields once. The record has only
 * getters, so its values cannot change after it is built. toString renders the record as JSON
 * through Gson.
 */
package com.quariria.key.config;

import com.google.gson.Gson;

/**
 * 车辆SDK版本.
 */
public class QuaririaVehicleFeatureVersion {
    /**
     * 车辆VIN号.
     */
    private String vin;

    /**
     * 获取VIN号.
     * @return VIN
     */
    public String getVin() {
        return vin;
    }

    /**
     * 构建IngeekVehicleFeatureVersion对象.
     */
    public static class Builder {

        private String vin;

        private String locationAlgorithmVersion;

        private String bleSoftwareVersion;

        private String MCUHardwareVersion;

        private String secureChipVersion;

        /**
         * 设置VIN号.
         * @param vin vin号
         * @return build
         */
        public Builder setVin(String vin) {
            this.vin = vin;
            return this;
        }

        /**
         * 设置定位功能版本号.
         * @param version 版本号
         * @return builder
         */
        public Builder setLocationAlgorithmVersion(String version){
            locationAlgorithmVersion = version;
            return this;
        }

        /**
         * 设置蓝牙软件版本号.
         * @param version 版本号
         * @return builder
         */
        public Builder setBleSoftwareVersion(String version){
            bleSoftwareVersion = version;
            return this;
        }

        /**
         * 设置mcu功能版本号.
         * @param version 版本号
         * @return builder
         */
        public Builder setMCUHardwareVersion(String version){
            MCUHardwareVersion = version;
            return this;
        }

        /**
         * 设置安全芯片版本号.
         * @param version 版本号
         * @return builder
         */
        public Builder setSecureChipVersion(String version){
            secureChipVersion = version;
            return this;
        }


        /**
         * 创建IngeekVehicleFeatureVersion.
         * @return build
         */
        public QuaririaVehicleFeatureVersion build() {
            // The builder can be reused: later setter calls followed by another build give a new
            // record without affecting earlier ones, since values are copied at construction.
            return new QuaririaVehicleFeatureVersion(this);
        }
    }

    /**
     * Reads the builder's private fields directly, which an outer class may do with its nested
     * class.
     */
    private QuaririaVehicleFeatureVersion(Builder builder) {
        vin = builder.vin;
        locationAlgorithmVersion = builder.locationAlgorithmVersion;
        bleSoftwareVersion = builder.bleSoftwareVersion;
        MCUHardwareVersion = builder.MCUHardwareVersion;
        secureChipVersion = builder.secureChipVersion;
    }

    public String getLocationAlgorithmVersion() {
        return locationAlgorithmVersion;
    }

    public String getBleSoftwareVersion() {
        return bleSoftwareVersion;
    }

    public String getMCUHardwareVersion() {
        return MCUHardwareVersion;
    }

    public String getSecureChipVersion() {
        return secureChipVersion;
    }

    /**
     * 定位功能版本号.
     */
    private String locationAlgorithmVersion;

    /**
     * 蓝牙软件版本号.
     */
    private String bleSoftwareVersion;

    /**
     * mcu功能版本号.
     */
    private String MCUHardwareVersion;

    /**
     * 安全芯片版本号.
     */
    private String secureChipVersion;

    /**
     * Gson's default settings leave null fields out, so versions that were never set are absent
     * from the string rather than shown as null.
     */
    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
