/*
 * Keeps one in-memory copy of the current account's login and session values, backed by
 * SharedPreferences through SPHelper. Callers run init, which compares the user id stored in
 * SharedPreferences with the one held in memory and reloads every field when they differ. The
 * getters read the in-memory copy. The setters change only memory, so onSave must be called to
 * write them back. Each value lives under its own fixed key name.
 */
package com.quariria.key.cache;

import android.content.Context;

import androidx.annotation.NonNull;

import com.quariria.key.tools.DKString;
import com.quariria.key.tools.SPHelper;

public class AccountCache extends BaseCache {

    private static final String KEY_SDK_LOGIN_TOKEN = "account_sdk_login_token";
    private static final String KEY_SDK_TOKEN_TIME = "account_sdk_token_time";
    private static final String KEY_COMPANY_ID = "account_company_id";
    private static final String KEY_DEVICE_ID = "account_device_id";
    private static final String KEY_APP_LOGIN_TOKEN = "account_app_login_token";
    private static final String KEY_PHONE_NUMBER = "account_phone_number";
    private static final String KEY_HOST_URL = "account_host_url";
    private static final String KEY_APP_ID = "account_app_id";
    private static final String KEY_APP_SESSION = "account_app_session";

    /**
     * Serves as the freshness marker for init: it holds the user id that was last loaded from
     * SharedPreferences, and onSave never writes it back.
     */
    private String userId;

    private String sdkLoginToken;// SDK登录token
    private long sdkLoginTokenTime;
    private String companyId;// 公司id
    private String appLoginToken;// 第三方登录token
    private String phoneNumber;// 第三方登录的手机号
    private String hostUrl;
    private String appId;
    private String appSession;
    private String deviceId;

    /**
     * Created eagerly when the class loads, so getInstance never returns null. All callers share
     * this one set of fields.
     */
    private static AccountCache instance = new AccountCache();

    private AccountCache() {

    }

    public static AccountCache getInstance() {
        return instance;
    }

    @Override
    public AccountCache init(@NonNull Context context) {
        String userId = SPHelper.getIns(context).getUserId();
        // On the first call this.userId is still null, so equals is false and a full reload always
        // happens. After that, a reload happens only when the stored user id changes.
        if (userId.equals(this.userId)) {
            //已经初始化过
            return this;
        }
        // A reload replaces every field with the stored value, which discards any in-memory
        // changes made by setters that were not yet saved.
        return reload(context);
    }

    @Override
    protected AccountCache reload(@NonNull Context context) {
        //缓存失效,重新加载账户缓存数据
        this.userId = SPHelper.getIns(context).getUserId();
        this.sdkLoginToken = SPHelper.getIns(context).getValue(KEY_SDK_LOGIN_TOKEN);
        // The token time is stored as a decimal string. onSave writes it with String.valueOf, and
        // this line turns it back into a long.
        this.sdkLoginTokenTime = DKString.toLong(SPHelper.getIns(context).getValue(KEY_SDK_TOKEN_TIME));

        this.companyId = SPHelper.getIns(context).getValue(KEY_COMPANY_ID);
        this.appLoginToken = SPHelper.getIns(context).getValue(KEY_APP_LOGIN_TOKEN);
        this.phoneNumber = SPHelper.getIns(context).getValue(KEY_PHONE_NUMBER);
        this.hostUrl = SPHelper.getIns(context).getValue(KEY_HOST_URL);
        this.appId = SPHelper.getIns(context).getValue(KEY_APP_ID);
        this.appSession = SPHelper.getIns(context).getValue(KEY_APP_SESSION);
        this.deviceId = SPHelper.getIns(context).getValue(KEY_DEVICE_ID);
        return this;
    }

    @Override
    public void onSave(@NonNull Context context) {
        //保存到SharedPreferences
        SPHelper.getIns(context).setValue(KEY_SDK_LOGIN_TOKEN, sdkLoginToken);
        // The time is written as text to match how reload reads it back through DKString.toLong.
        SPHelper.getIns(context).setValue(KEY_SDK_TOKEN_TIME, String.valueOf(sdkLoginTokenTime));

        SPHelper.getIns(context).setValue(KEY_COMPANY_ID, companyId);
        SPHelper.getIns(context).setValue(KEY_APP_LOGIN_TOKEN, appLoginToken);
        SPHelper.getIns(context).setValue(KEY_PHONE_NUMBER, phoneNumber);
        SPHelper.getIns(context).setValue(KEY_HOST_URL, hostUrl);

        SPHelper.getIns(context).setValue(KEY_APP_ID, appId);
        SPHelper.getIns(context).setValue(KEY_APP_SESSION, appSession);
        SPHelper.getIns(context).setValue(KEY_DEVICE_ID, deviceId);
    }

    public String getSdkLoginToken() {
        return sdkLoginToken;
    }

    public long getSdkLoginTokenTime() {
        return sdkLoginTokenTime;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getAppLoginToken() {
        return appLoginToken;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getHostUrl() {
        return hostUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSession() {
        return appSession;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Every setter from here down changes only the in-memory field and returns this for chaining,
     * so several values can be set and then written with a single onSave.
     */
    public AccountCache setAppSession(String appSession) {
        this.appSession = appSession;
        return this;
    }

    public AccountCache setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public AccountCache setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    /**
     * Only the in-memory marker changes here. If it no longer matches SPHelper's stored user id,
     * the next init reloads the cache.
     */
    public AccountCache setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public AccountCache setSdkLoginToken(String sdkLoginToken) {
        this.sdkLoginToken = sdkLoginToken;
        return this;
    }

    public AccountCache setSdkLoginTokenTime(long sdkLoginTokenTime) {
        this.sdkLoginTokenTime = sdkLoginTokenTime;
        return this;
    }

    public AccountCache setCompanyId(String companyId) {
        this.companyId = companyId;
        return this;
    }

    public AccountCache setAppLoginToken(String appLoginToken) {
        this.appLoginToken = appLoginToken;
        return this;
    }

    public AccountCache setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        return this;
    }

    public AccountCache setHostUrl(String hostUrl) {
        this.hostUrl = hostUrl;
        return this;
    }
}
