/*
 * Bundles the account, app and network values used to start the key SDK, together with a map of
 * optional feature settings. Values are built through the nested Builder, whose setters each store
 * one value and return the builder for chaining; build() passes the builder to the private
 * constructor, which copies the fields. supportEmptyMobile() reads the feature map to decide
 * whether an empty mobile number is allowed. After build, only the mobile number can change,
 * through resetMobile().
 */
package com.quariria.key.business.init;

import java.util.HashMap;

/**
 * 密匙管理SDK 初始化源数据
 */
public final class QuaririaInitConfiguration {
    // 用户ID
    private String userId;
    // 用户手机号
    private String mobile;
    // 应用ID
    private String appId;
    // token
    private String appToken;
    // 基础网络请求地址
    private String baseUrl;
    // 特殊接口
    private String path;
    // 会话
    private String session;
    // 企业ID
    private String companyId;
    // deviceId
    private String deviceId;

    /**
     * 定制化功能 列表
     * Key：功能名，Value：该功能的配置项
     */
    private HashMap<String, HashMap<String, Object>> extraFeatureList;

    /**
     * The feature map is assigned by reference, not copied. The builder and every configuration it
     * builds therefore share one map, so features added to the builder after build() also appear
     * in configurations already built.
     */
    private QuaririaInitConfiguration(Builder builder) {
        this.userId = builder.userId;
        this.mobile = builder.mobile;
        this.appId = builder.appId;
        this.appToken = builder.appToken;
        this.baseUrl = builder.baseUrl;
        this.path = builder.path;
        this.session = builder.session;
        this.companyId = builder.companyId;
        this.deviceId = builder.deviceId;
        this.extraFeatureList = builder.extraFeatureList;
    }

    /**
     * Being private, it stops outside code from creating an instance without the Builder.
     */
    private QuaririaInitConfiguration() {
    }

    public String getUserId() {
        return userId;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppToken() {
        return appToken;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getPath() {
        return path;
    }

    public String getSession() {
        return session;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * This is the only mutator after construction. It replaces the number without any check, so
     * null or empty is stored as given.
     */
    public void resetMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Returns the live map rather than a copy, so changes made through it affect this
     * configuration and what supportEmptyMobile() reports.
     */
    public HashMap<String, HashMap<String, Object>> getExtraFeatureList() {
        return extraFeatureList;
    }

    /**
     * True only when feature "com.quariria.extra.config" maps
     * "com.quariria.extra.support_empty_mobile" to Boolean true. A missing feature, missing key,
     * null or non-Boolean value all give false.
     */
    public boolean supportEmptyMobile() {
        if (null != getExtraFeatureList() && getExtraFeatureList().containsKey("com.quariria.extra.config")) {
            HashMap<String, Object> informationTransfer = getExtraFeatureList().get("com.quariria.extra.config");
            if (null != informationTransfer && informationTransfer.containsKey("com.quariria.extra.support_empty_mobile")) {
                Object value = informationTransfer.get("com.quariria.extra.support_empty_mobile");
                if (value instanceof Boolean) {
                    return (boolean) value;
                }
            }
        }
        return false;
    }

    /**
     * Every field starts null except the feature map, so any value not set is passed to the
     * configuration as null.
     */
    public static class Builder {
        private String userId;
        private String mobile;
        private String appId;
        private String appToken;
        private String baseUrl;
        private String path;
        private String session;
        private String companyId;
        private String deviceId;
        private HashMap<String, HashMap<String, Object>> extraFeatureList;

        /**
         * The map starts empty rather than null, so configurations made by build() get a non-null
         * feature map and addExtraFeature cannot hit a null map.
         */
        public Builder() {
            this.extraFeatureList = new HashMap<>();
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setMobile(String mobile) {
            this.mobile = mobile;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppToken(String appToken) {
            this.appToken = appToken;
            return this;
        }

        public Builder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setSession(String session) {
            this.session = session;
            return this;
        }

        public Builder setCompanyId(String companyId) {
            this.companyId = companyId;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        /**
         * A repeated feature name replaces the earlier settings map instead of merging with it. A
         * null value is stored, and supportEmptyMobile() then reads it as false.
         */
        public Builder addExtraFeature(String featureName, HashMap<String, Object> value) {
            this.extraFeatureList.put(featureName, value);
            return this;
        }

        /**
         * Each call makes a new configuration, but all of them share this builder's feature map.
         */
        public QuaririaInitConfiguration build() {
            return new QuaririaInitConfiguration(this);
        }
    }
}
