/*
 * An immutable record of the version data reported for one vehicle, keyed by its VIN. Values are
 * collected on the nested Builder and copied once by the private constructor, so an instance
 * cannot change after build. toString renders the record as JSON through Gson.
 */
package com.quariria.key.config;

import com.google.gson.Gson;

@SuppressWarnings("unused")
public class QuaririaVehicleFeatureVersion{
    //车辆识别码
    private String vin;
    //蓝牙算法版本
    private String locationAlgorithmVersion;
    //车辆蓝牙软件版本
    private String bleSoftwareVersion;
    //车辆mcu硬件版本
    private String MCUHardwareVersion;
    //安全芯片硬件版本
    private String secureChipVersion;

    /**
     * Copies every builder field, so later setter calls on the same builder do not change this
     * instance.
     */
    private QuaririaVehicleFeatureVersion(Builder builder) {
        vin = builder.vin;
        locationAlgorithmVersion = builder.locationAlgorithmVersion;
        bleSoftwareVersion = builder.bleSoftwareVersion;
        MCUHardwareVersion = builder.MCUHardwareVersion;
        secureChipVersion = builder.secureChipVersion;
    }

    public String getVin() {
        return vin;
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
     * Each setter returns the builder for chaining. Fields that are never set stay null, and build
     * can be called again to get separate instances from the same values.
     */
    public static class Builder {
        private String vin;
        private String locationAlgorithmVersion;
        private String bleSoftwareVersion;
        private String MCUHardwareVersion;
        private String secureChipVersion;

        public Builder setVin(String vin) {
            this.vin = vin;
            return this;
        }

        public Builder setLocationAlgorithmVersion(String locationAlgorithmVersion) {
            this.locationAlgorithmVersion = locationAlgorithmVersion;
            return this;
        }

        public Builder setBleSoftwareVersion(String bleSoftwareVersion) {
            this.bleSoftwareVersion = bleSoftwareVersion;
            return this;
        }

        public Builder setMCUHardwareVersion(String MCUHardwareVersion) {
            this.MCUHardwareVersion = MCUHardwareVersion;
            return this;
        }

        public Builder setSecureChipVersion(String secureChipVersion) {
            this.secureChipVersion = secureChipVersion;
            return this;
        }

        public QuaririaVehicleFeatureVersion build() {
            return new QuaririaVehicleFeatureVersion(this);
        }
    }

    /**
     * By default Gson serialises the private fields by name and leaves out null ones. For example,
     * new Builder().setVin("V1").build() prints {"vin":"V1"}. A new Gson is created on every call.
     */
    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
