/*
 * Keeps one process-wide in-memory copy of the signed-in account's tokens, ids and endpoints,
 * backed by SPHelper storage. init and refreshIfChanged compare the stored user id with the cached
 * one and reread every field only when they differ, so repeated calls cost one storage read.
 * reload always rereads. The user id comes from getUserId rather than an account key, and onSave
 * does not write it back.
 */
package com.quariria.key.cache;

import android.content.Context;

import androidx.annotation.NonNull;

import com.quariria.key.tools.DKString;
import com.quariria.key.tools.SPHelper;

/**
 * 用户账户相关信息缓存.
 */
public final class AccountCache extends BaseCache {
    /**
     * Null until the first load, so the first refreshIfChanged with a non-null stored id reloads.
     */
    private String userId;
    private String sdkLoginToken;
    /**
     * Stored as its decimal string by onSave and parsed back with DKString.toLong in loadAccount.
     */
    private long sdkTokenTime;
    private String companyId;
    private String appLoginToken;
    private String phoneNumber;
    private String hostUrl;
    private String appId;
    private String appSession;
    private String deviceId;

    /**
     * Created eagerly when the class loads, and the private constructor keeps it the only
     * instance.
     */
    private static AccountCache instance = new AccountCache();

    private AccountCache() {
    }

    public static AccountCache getInstance() {
        return instance;
    }

    /**
     * Example: a cached id "a" with a stored id "a" returns at once, while a stored id "b" rereads
     * all ten fields, including the new id. Both paths return this so calls can chain.
     */
    public final AccountCache refreshIfChanged(@NonNull Context context) {
        String userId = SPHelper.getIns(context).getUserId();
        if (userId.equals(this.userId)) {
            return this;
        }
        return loadAccount(context);
    }

    @Override
    protected final BaseCache reload(@NonNull Context context) {
        return loadAccount(context);
    }

    @Override
    public final BaseCache init(@NonNull Context context) {
        return refreshIfChanged(context);
    }

    /**
     * Each field overwrites what is in memory, so setter changes not yet saved are lost when this
     * runs.
     */
    private AccountCache loadAccount(@NonNull Context context) {
        userId = SPHelper.getIns(context).getUserId();
        sdkLoginToken = SPHelper.getIns(context).getValue("account_sdk_login_token");
        sdkTokenTime = DKString.toLong(SPHelper.getIns(context).getValue("account_sdk_token_time"));
        companyId = SPHelper.getIns(context).getValue("account_company_id");
        appLoginToken = SPHelper.getIns(context).getValue("account_app_login_token");
        phoneNumber = SPHelper.getIns(context).getValue("account_phone_number");
        hostUrl = SPHelper.getIns(context).getValue("account_host_url");
        appId = SPHelper.getIns(context).getValue("account_app_id");
        appSession = SPHelper.getIns(context).getValue("account_app_session");
        deviceId = SPHelper.getIns(context).getValue("account_device_id");
        return this;
    }

    /**
     * Writes nine fields under the same keys loadAccount reads. userId is not written here, so
     * setUserId alone never reaches storage.
     */
    @Override
    public final void onSave(@NonNull Context context) {
        SPHelper.getIns(context).setValue("account_sdk_login_token", sdkLoginToken);
        SPHelper.getIns(context).setValue("account_sdk_token_time", String.valueOf(sdkTokenTime));
        SPHelper.getIns(context).setValue("account_company_id", companyId);
        SPHelper.getIns(context).setValue("account_app_login_token", appLoginToken);
        SPHelper.getIns(context).setValue("account_phone_number", phoneNumber);
        SPHelper.getIns(context).setValue("account_host_url", hostUrl);
        SPHelper.getIns(context).setValue("account_app_id", appId);
        SPHelper.getIns(context).setValue("account_app_session", appSession);
        SPHelper.getIns(context).setValue("account_device_id", deviceId);
    }

    public final String getSdkLoginToken() {
        return sdkLoginToken;
    }

    public final long getSdkTokenTime() {
        return sdkTokenTime;
    }

    public final String getCompanyId() {
        return companyId;
    }

    public final String getAppLoginToken() {
        return appLoginToken;
    }

    public final String getPhoneNumber() {
        return phoneNumber;
    }

    public final String getHostUrl() {
        return hostUrl;
    }

    public final String getUserId() {
        return userId;
    }

    public final String getAppId() {
        return appId;
    }

    public final String getAppSession() {
        return appSession;
    }

    public final String getDeviceId() {
        return deviceId;
    }

    /**
     * Setters change memory only and return this for chaining. Call onSave afterwards to persist
     * the change, or a later reload discards it.
     */
    public final AccountCache setAppSession(String session) {
        this.appSession = session;
        return this;
    }

    public final AccountCache setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public final AccountCache setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public final AccountCache setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public final AccountCache setSdkLoginToken(String sdkLoginToken) {
        this.sdkLoginToken = sdkLoginToken;
        return this;
    }

    public final AccountCache setSdkTokenTime(long sdkTokenTime) {
        this.sdkTokenTime = sdkTokenTime;
        return this;
    }

    public final AccountCache setCompanyId(String companyId) {
        this.companyId = companyId;
        return this;
    }

    public final AccountCache setAppLoginToken(String appLoginToken) {
        this.appLoginToken = appLoginToken;
        return this;
    }

    public final AccountCache setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        return this;
    }

    public final AccountCache setHostUrl(String hostUrl) {
        this.hostUrl = hostUrl;
        return this;
    }
}
