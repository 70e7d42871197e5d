/*
 * Carries the BLE peripheral settings that an integrating app supplies: the name prefix, name
 * rule, location type, MTU size and advertising mode. Instances come from Builder.build, which
 * copies the builder's current values into a new object. The class has getters and no setters, so
 * a built object keeps the values it was given.
 */
package com.quariria.key.config.ble;

/**
 * 对外的Ble的属性配置
 */
public class BlePeripheralProperty {
    // ble生成前缀
    private String bleNamePrefix;
    // ble生成规则
    private int bleNameType;
    // ble定位类型
    private int locationType;
    // ble动态MTU大小
    private int bleMtuSize;

    // ble广播模式
    private int bleAdvertisingType;

    private BlePeripheralProperty() {
    }

    /**
     * Copies each builder field as it is, with no range checks, so an MTU of 0 or an unknown type
     * code passes through unchanged.
     */
    private BlePeripheralProperty(Builder builder) {
        this.bleNamePrefix = builder.bleNamePrefix;
        this.bleNameType = builder.bleNameType;
        this.locationType = builder.locationType;
        this.bleMtuSize = builder.bleMtuSize;
        this.bleAdvertisingType = builder.bleAdvertisingType;
    }

    /**
     * Null when setBleNamePrefix was never called, because the builder has no default prefix.
     */
    public String getBleNamePrefix() {
        return bleNamePrefix;
    }

    public int getBleMtuSize() {
        return bleMtuSize;
    }

    public int getBleNameType() {
        return bleNameType;
    }

    public int getLocationType() {
        return locationType;
    }

    public int getBleAdvertisingType() {
        return bleAdvertisingType;
    }

    public static class Builder{
        // ble生成前缀
        private String bleNamePrefix;
        // ble定位类型，取值见 BleLocationType
        private int locationType = BleLocationType.MULTI_PERIPHERAL;
        // ble-mtu size
        private int bleMtuSize = 203;
        // ble生成规则
        private int bleNameType = PeripheralNameType.BY_PERIPHERAL_MAC;
        // Ble广播模式
        private int bleAdvertisingType = 0;

        public Builder() {
        }

        /**
         * Each setter returns the builder itself so that calls can be chained, for example new
         * Builder().setBleMtuSize(185).build().
         */
        public Builder setBleNamePrefix(String bleNamePrefix) {
            this.bleNamePrefix = bleNamePrefix;
            return this;
        }

        public Builder setLocationType(int locationType) {
            this.locationType = locationType;
            return this;
        }

        public Builder setBleMtuSize(int bleMtuSize) {
            this.bleMtuSize = bleMtuSize;
            return this;
        }

        public Builder setBleNameType(int bleNameType) {
            this.bleNameType = bleNameType;
            return this;
        }

        public Builder setBleAdvertisingType(int bleAdvertisingType) {
            this.bleAdvertisingType = bleAdvertisingType;
            return this;
        }

        /**
         * Each call returns a new snapshot instance, so setters called on the same builder
         * afterwards affect only later builds. Fields that were never set keep their defaults:
         * location type 3 (MULTI_PERIPHERAL), MTU 203, name type 2 (BY_PERIPHERAL_MAC) and
         * advertising type 0.
         */
        public BlePeripheralProperty build() {
            return new BlePeripheralProperty(this);
        }
    }

}
