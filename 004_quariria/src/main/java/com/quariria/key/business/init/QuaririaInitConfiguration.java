package com.quariria.key.business.init;

import java.util.HashMap;

/**
 * 鉴权参数。
 */
public final class QuaririaInitConfiguration {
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
     * Copies the builder's map reference, not its entries, so later addExtraFeature calls on the
     * same builder also show up in configurations it built earlier.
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
     * A no-argument constructor that leaves every field null, reachable only from inside this
     * class.
     */
    private QuaririaInitConfiguration() {

    }

    /**
     * 获取用户ID。
     *
     * @return 用户ID。
     */
    public final String getUserId() {
        return userId;
    }

    /**
     * 获取用户手机号。
     *
     * @return 用户手机号。
     */
    public final String getMobile() {
        return mobile;
    }

    /**
     * 获取APP ID。
     *
     * @return APP ID。
     */
    public final String getAppId() {
        return appId;
    }

    /**
     * 获取APP token。
     *
     * @return APP token。
     */
    public final String getAppToken() {
        return appToken;
    }

    /**
     * 获取后台服务URL。
     *
     * @return 后台服务URL。
     */
    public final String getBaseUrl() {
        return baseUrl;
    }

    public final String getPath() {
        return path;
    }

    /**
     * Get session.
     *
     * @return session.
     */
    public final String getSession() {
        return session;
    }

    /**
     * 获取公司ID。
     *
     * @return 公司ID。
     */
    public final String getCompanyId() {
        return companyId;
    }

    /**
     * Get device id.
     *
     * @return Device id.
     */
    public final String getDeviceId() {
        return deviceId;
    }

    /**
     * This is the only mutator, so mobile is the one field that can change after build.
     */
    public final void resetMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Get extra feature list
     *
     * @return extra feature list
     */
    public final HashMap<String, HashMap<String, Object>> getExtraFeatureList() {
        // Returns the live map, and callers can modify it.
        return extraFeatureList;
    }

    /**
     * Returns true only when the "com.quariria.extra.config" group holds a Boolean true under
     * "com.quariria.extra.support_empty_mobile". A missing group, a missing key, a null value or a
     * non-Boolean such as the string "true" all give false.
     */
    public final boolean supportEmptyMobile() {
        boolean supportEmptyMobile = false;
        if (null != getExtraFeatureList() && getExtraFeatureList().containsKey("com.quariria.extra.config")) {
            HashMap<String, Object> extraConfig = getExtraFeatureList().get("com.quariria.extra.config");
            if (extraConfig != null && extraConfig.containsKey("com.quariria.extra.support_empty_mobile")) {
                Object value = extraConfig.get("com.quariria.extra.support_empty_mobile");
                if(value instanceof Boolean){
                    supportEmptyMobile = (boolean)value;
                }
            }
        }
        return supportEmptyMobile;
    }

    /**
     * The builder of QuaririaInitConfiguration.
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

        /**
         * Starts empty rather than null, so supportEmptyMobile on a built configuration does not
         * depend on its null check.
         */
        private HashMap<String, HashMap<String, Object>> extraFeatureList = new HashMap<>();

        /**
         * 设置用户ID。
         *
         * @param userId 用户ID。
         * @return Builder。
         */
        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * 设置用户手机号。
         *
         * @param mobile 用户手机号。
         * @return Builder。
         */
        public Builder setMobile(String mobile) {
            this.mobile = mobile;
            return this;
        }

        /**
         * 设置APP ID。
         *
         * @param appId APP Id。
         * @return Builder。
         */
        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * 设置APP token。
         *
         * @param appToken APP token。
         * @return Builder。
         */
        public Builder setAppToken(String appToken) {
            this.appToken = appToken;
            return this;
        }

        /**
         * 设置后台服务URL。
         *
         * @param baseUrl 后台服务URL。
         * @return Builder。
         */
        public Builder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        /**
         * Set session.
         *
         * @param session session.
         * @return builder.
         */
        public Builder setSession(String session) {
            this.session = session;
            return this;
        }

        /**
         * 设置公司ID。
         *
         * @param companyId 公司ID。
         * @return Builder。
         */
        public Builder setCompanyId(String companyId) {
            this.companyId = companyId;
            return this;
        }

        /**
         * Set device id.
         *
         * @param deviceId device id.
         * @return builder.
         */
        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        /**
         * Add extra feature.
         *
         * @param key      key of extra feature
         * @param features value of extra feature
         * @return builder
         */
        public Builder addExtraFeature(String key, HashMap<String, Object> features) {
            // A second call with the same key replaces the whole feature map instead of merging
            // into it.
            extraFeatureList.put(key, features);
            return this;
        }

        /**
         * 创建鉴权参数对象。
         *
         * @return 鉴权参数对象。
         */
        public QuaririaInitConfiguration build() {
            // No field is validated, so any value left unset stays null in the result.
            return new QuaririaInitConfiguration(this);
        }
    }
}
