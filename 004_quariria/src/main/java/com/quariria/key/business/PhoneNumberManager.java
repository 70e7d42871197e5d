/*
 * Runs a phone number change through one shared instance: changePhoneNumber stores the new number
 * and the caller's callback in fields, checks initialisation and input, then sends the replace
 * request with a PhoneNumberChangeListener that later calls internalCallback. On success
 * internalCallback saves the number to AccountCache and analytics before telling the caller. The
 * fields are overwritten by each call, so a reply is handled with whatever number and callback the
 * latest call stored.
 */
package com.quariria.key.business;

import android.text.TextUtils;

import com.quariria.ares.AnalyticsOps;
import com.quariria.key.cache.AccountCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.RepAccountRequest;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.StringUtils;

public class PhoneNumberManager {
    private String phoneNumber;
    private QuaririaCallback callback;

    private PhoneNumberManager() {
    }

    private static PhoneNumberManager instance = new PhoneNumberManager();


    public static PhoneNumberManager getInstance() {
        return instance;
    }

    /**
     * Package-private so PhoneNumberChangeListener can reach it; the null checks let a caller pass
     * no callback.
     */
    QuaririaCallback internalCallback = new QuaririaCallback() {
        @Override
        public void onSuccess() {
            if (!TextUtils.isEmpty(phoneNumber)) {
                AccountCache.getInstance().setPhoneNumber(phoneNumber).onSave(InitBusiness.getAppContext());
                AnalyticsOps.setTelephone(phoneNumber);
            }
            if (null != callback) callback.onSuccess();
        }

        @Override
        public void onError(QuaririaException e) {
            if (null != callback) callback.onError(e);
        }
    };

    /**
     * 更换手机号码
     *
     * @param verifyCode        验证码
     * @param newPhoneNumber    替换的手机号码
     * @param accountCallback 回调
     */
    public void changePhoneNumber(String verifyCode, String newPhoneNumber, QuaririaCallback accountCallback) {
        // The fields are set before the checks, so early errors also reach this call's callback
        // through internalCallback.
        this.phoneNumber = newPhoneNumber;
        this.callback = accountCallback;
        if (!InitBusiness.isInitSuccess()) {
            internalCallback.onError(new QuaririaException(1010));
            return;
        }
        if (StringUtils.isEmpty(newPhoneNumber)) {
            internalCallback.onError(new QuaririaException(3000));
            return;
        }
        // RepAccountRequest takes the new number first and the verify code second, the reverse of
        // this method's parameters.
        RepAccountRequest repAccount = new RepAccountRequest(newPhoneNumber, verifyCode);
        RequestCenter.replaceMobileNo(repAccount, new PhoneNumberChangeListener(this));
    }
}
