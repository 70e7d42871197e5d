/*
 * Immutable bundle of SDK start-up values (context, app id, user id, mobile number, signature,
 * session, company id, host URL), built only through the nested builder. The private constructor
 * copies every builder field once. Later builder calls do not affect a VckParameter that has
 * already been built. The builder never validates anything, so any value that was not set comes
 * back as null from its getter.
 */
package com.quariria.key.compat.stone.business.bean;

import android.content.Context;

/**
 * vck初始化参数
 */

public final class VckParameter {

    private Context context;
    private String appId;

    private final String userId;

    /**用户的登录电话号码*/
    private final String mobileNo;

    /**
     * 用户签名信息
     */
    private final String userSig;

    /**
     * 会话信息
     */
    private final String session;

    /**
     * 公司ID
     */
    private final String companyID;

    /**
     * 域名
     */
    private final String hostUrl;

    private VckParameter(VckParameterBuilder builder) {
        context = builder.context;
        userId = builder.userId;
        mobileNo = builder.mobileNo;
        userSig = builder.userSig;
        session = builder.session;
        companyID = builder.companyID;
        appId = builder.appId;
        hostUrl = builder.hostUrl;
    }

    /**
     * Returns the application context rather than the stored one. This needs a non-null context
     * from the builder, because the call is made on it directly.
     */
    public final Context getAppContext() {
        return context.getApplicationContext();
    }

    public final String getUserId() {
        return userId;
    }

    public final String getMobileNo() {
        return mobileNo;
    }

    public final String getUserSig() {
        return userSig;
    }

    public final String getSession() {
        return session;
    }

    public final String getCompanyID() {
        return companyID;
    }

    public final String getHostUrl() {
        return hostUrl;
    }


    public final String getAppId() {
        return appId;
    }

    /**
     * Each setter stores one value and returns the same builder so calls can be chained. If a
     * setter is called twice, the second value wins. A builder can be reused: every build()
     * snapshots its current values into a new VckParameter.
     */
    public static class VckParameterBuilder {
        private Context context;
        private String appId;
        private String userId;
        private String mobileNo;
        private String userSig;
        private String session;
        private String companyID;
        private String hostUrl;

        public VckParameterBuilder(Context context) {
            this.context = context;
        }


        public VckParameterBuilder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public VckParameterBuilder userid(String userId) {
            this.userId = userId;
            return this;
        }

        public VckParameterBuilder mobileNo(String mobileNo) {
            this.mobileNo = mobileNo;
            return this;
        }

        public VckParameterBuilder usersig(String usersig) {
            this.userSig = usersig;
            return this;
        }

        public VckParameterBuilder session(String session) {
            this.session = session;
            return this;
        }

        public VckParameterBuilder companyID(String companyID) {
            this.companyID = companyID;
            return this;
        }

        /**
         * The value is stored as hostUrl and read back through getHostUrl.
         */
        public VckParameterBuilder url(String url) {
            this.hostUrl = url;
            return this;
        }

        /**
         * No required-field check happens here, so an empty builder still yields a VckParameter
         * whose getters return null. getAppContext would fail on it if the constructor was given a
         * null context.
         */
        public VckParameter build() {
            return new VckParameter(this);
        }

    }

}
