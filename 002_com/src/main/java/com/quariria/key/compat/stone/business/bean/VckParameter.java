/*
 * Carries the values needed to set up the virtual-key service: context, user ID, phone number,
 * signature, session, company ID, app ID and server URL. Instances come only from the nested
 * builder. Its chained setters fill builder fields, and build() copies them into a new object
 * whose getters return them as stored, with no validation.
 */
package com.quariria.key.compat.stone.business.bean;

import android.content.Context;

/**
 * 初始化VCK用的参数
 */
public final class VckParameter {
	/**
	 * android 上下文
	 */
	private Context context;
	/**
	 * 用户ID(DMS厂方提供)
	 */
	private final String userId;
	/**
	 * 手机号
	 */
	private final String mobileNo;
	/**
	 * 车机sdk厂家提供
	 */
	private final String userSig;
	/**
	 * 当前登录的session
	 */
	private final String session;
	/**
	 * 车企的id(DMS 或 车机sdk厂家 提供)
	 */
	private final String companyID;
	/**
	 * 车企的appid
	 */
    private String appId;
	/**
	 * 服务器url
	 */
	private final String hostUrl;

	/**
	 * Private, so build() is the only way to create an instance; each field is copied once, so
	 * later builder calls do not change an object already built.
	 */
	private VckParameter(VckParameterBuilder builder) {
		this.context = builder.context;
		this.userId = builder.userId;
		this.mobileNo = builder.mobileNo;
		this.userSig = builder.userSig;
		this.session = builder.session;
		this.companyID = builder.companyID;
        this.appId = builder.appId;
		this.hostUrl = builder.hostUrl;
	}

	/**
	 * 获取上下文
	 *
	 * @return
	 */
	public Context getAppContext() {
		// The application context is derived from the stored context on every call; a null context
		// given to the builder makes this throw NullPointerException.
		return context.getApplicationContext();
	}

	/**
	 * 获取唯一用户标识
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * 获取手机号
	 */
	public String getMobileNo() {
		return mobileNo;
	}

	/**
	 * 获取userSig
	 */
	public String getUserSig() {
		return userSig;
	}

	/**
	 * 获取session
	 */
	public String getSession() {
		return session;
	}

	/**
	 * 获取公司id
	 */
	public String getCompanyID() {
		return companyID;
	}

	/**
	 * 获取后台域名
	 */
	public String getHostUrl() {
		return hostUrl;
	}

    /**
	 * 获取设置的appId
	 */
	public String getAppId() {
		return appId;
	}

	/**
	 * Builder处理
	 */
	public static class VckParameterBuilder {

		/**
		 * Builder fields stay null until set, and build() does not check them, so an unset value
		 * reaches its getter as null.
		 */
		private Context context;
		private String userId;
		private String mobileNo;
		private String userSig;
		private String session;
		private String companyID;
		private String hostUrl;
		private String appId;

		/**
		 * The context is the only value the builder requires up front; every other value is
		 * optional and set through chained calls.
		 */
		public VckParameterBuilder(final Context context) {
			this.context = context;
		}

        /**
		 * 设置设置的appId
		 */
		public VckParameter.VckParameterBuilder appId(String appId) {
			this.appId = appId;
			return this;
		}

		/**
		 * Each setter stores one value and returns this builder for chaining; calling a setter
		 * twice keeps the last value.
		 */
		public VckParameterBuilder userid(String userid) {
			this.userId = userid;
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
		 * The value set here is the one getHostUrl returns.
		 */
		public VckParameterBuilder url(String url) {
			this.hostUrl = url;
			return this;
		}

		/**
		 * 创建VckParameter实例
		 */
		public VckParameter build() {
			// May be called more than once; each call returns a new VckParameter holding the
			// builder's values at that moment.
			return new VckParameter(this);
		}
	}
}
