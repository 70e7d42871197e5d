/*
 * Replaces the account's phone number through a server request and reports the outcome to a
 * caller's callback; a deprecated path does the same for the device. The public replaceMobileNo
 * overloads store the new number and the caller's callback in singleton fields, then the private
 * overload checks its inputs and sends the request. Every outcome, early input failures included,
 * goes through innerReplacePhoneCallback. On success it writes the number to AccountCache and
 * analytics before passing the result on. Because the fields are shared, only the latest call's
 * number and callback are still there when a response arrives.
 */
package com.quariria.key.business;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quariria.ares.AnalyticsOps;
import com.quariria.key.cache.AccountCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.compat.stone.business.exception.VckException;
import com.quariria.key.compat.stone.callback.VckReplaceDeviceCallback;
import com.quariria.key.compat.stone.callback.VckReplaceMobileNoCallback;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.RepAccountRequest;
import com.quariria.key.components.implementation.http.request.RepDevRequest;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.http.response.bean.StatusBean;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.StringUtils;

public class ReplaceBusiness {
    /**
     * Server status that means success; any other status is passed on as the error code.
     */
    private static final int SUCCESS = 1;
    /**
     * Created eagerly, and the private constructor makes getInstance the only way to reach it.
     */
    private static ReplaceBusiness instance = new ReplaceBusiness();
    /**
     * Set by the public replaceMobileNo overload and read later by innerReplacePhoneCallback,
     * after the asynchronous response comes back.
     */
    private String newPhoneNum;
    private QuaririaCallback renewPhoneCallback;

    private ReplaceBusiness(){}

    public static ReplaceBusiness getInstance(){
        return instance;
    }

    @Deprecated
    public void replaceDev(String ticket, VckReplaceDeviceCallback repDevCallback){
        // Note:此方法废弃
        if (repDevCallback == null){
            // With no callback there is nowhere to report, so no request is sent.
            return;
        }
        // An empty ticket fails with code 3000 before any request is made.
        if (StringUtils.isEmpty(ticket)){
            repDevCallback.onFailure(new VckException(3000));
            return ;
        }
        RepDevRequest request = new RepDevRequest(ticket);
        RequestCenter.requestRepDev(request, new DisposeDataListener<SimpleResponse>() {
            @Override
            public void onSuccess(SimpleResponse res) {
                // A missing response, or a body that Gson parses to null (such as an empty one),
                // fails with 3003; otherwise the body's status decides the result.
                if (null == res){
                    repDevCallback.onFailure(new VckException(3003));
                    return ;
                }
                LogUtils.d(ReplaceBusiness.class,"--resData:"+res.getClearJson());
                StatusBean result = new Gson().fromJson(res.getClearJson(),StatusBean.class);
                if(null == result){
                    repDevCallback.onFailure(new VckException(3003));
                    return ;
                }
                if (SUCCESS == result.getStatus()){
                    repDevCallback.onSuccess();
                    return;
                }
                repDevCallback.onFailure(new VckException(result.getStatus()));
            }

            @Override
            public void onFailure(OkHttpException e) {
                // Transport errors keep the HTTP layer's code and message.
                repDevCallback.onFailure(new VckException(e.getErrorCode(),e.getErrorMessage()));
            }
        });
    }

    /**
     * Wraps the compat callback type; errors are converted with toVckException, and a null
     * repMobNoCallback still runs the request but drops the result.
     */
    public void replaceMobileNo(String ticket, String mobileNo, final VckReplaceMobileNoCallback repMobNoCallback){
        QuaririaCallback quaririaCallback = new QuaririaCallback() {
            @Override
            public void onSuccess() {
                if (null != repMobNoCallback){
                    repMobNoCallback.onSuccess();
                }
            }

            @Override
            public void onError(QuaririaException quaririaException) {
                if (null != repMobNoCallback){
                    repMobNoCallback.onFailure(quaririaException.toVckException());
                }
            }
        };
        replaceMobileNo(ticket,mobileNo,quaririaCallback);
    }

    /**
     * The fields are stored before sending, because innerReplacePhoneCallback reads them once the
     * response comes back.
     */
    public void replaceMobileNo(String ticket, String mobileNo, QuaririaCallback replacePhoneCallback) {
        this.newPhoneNum = mobileNo;
        this.renewPhoneCallback = replacePhoneCallback;
        replaceMobileNo(ticket,mobileNo);
    }

    private void replaceMobileNo(String ticket, String mobileNo) {
        // Initialization is checked first, so an uninitialized SDK reports 1010 even when the
        // number is also empty; the ticket itself is not checked here.
        if (!InitBusiness.isInitSuccess()) {
            innerReplacePhoneCallback.onError(new QuaririaException(1010));
            return;
        }
        if (StringUtils.isEmpty(mobileNo)) {
            innerReplacePhoneCallback.onError(new QuaririaException(3000));
            return;
        }

        RepAccountRequest request = new RepAccountRequest(mobileNo, ticket);
        RequestCenter.replaceMobileNo(request, new DisposeDataListener<SimpleResponse>() {
            @Override
            public void onSuccess(SimpleResponse res) {
                // An empty body counts as failure 3003, and so does a body that Gson parses to
                // null.
                if (null == res || TextUtils.isEmpty(res.getClearJson())){
                    innerReplacePhoneCallback.onError(new QuaririaException(3003));
                    return ;
                }
                LogUtils.d(ReplaceBusiness.class,"更换手机号码结果:" + res.getClearJson());
                StatusBean result = new Gson().fromJson(res.getClearJson(), StatusBean.class);
                if(null == result){
                    innerReplacePhoneCallback.onError(new QuaririaException(3003));
                    return ;
                }

                // For example, status 1 calls onSuccess and updates the cache, while status 2
                // becomes QuaririaException(2).
                if (SUCCESS == result.getStatus()) {
                    innerReplacePhoneCallback.onSuccess();
                }else {
                    innerReplacePhoneCallback.onError(new QuaririaException(result.getStatus()));
                }
            }

            @Override
            public void onFailure(OkHttpException e) {
                innerReplacePhoneCallback.onError(new QuaririaException(e.getErrorCode(),e.getErrorMessage()));
            }
        });
    }

    /**
     * Single route for every outcome of the private replaceMobileNo. The cache is updated before
     * the caller hears of success, so by then AccountCache already holds the new number.
     */
    private QuaririaCallback innerReplacePhoneCallback = new QuaririaCallback() {
        @Override
        public void onSuccess() {
            updateCachePhoneNum();
            if (null != renewPhoneCallback){
                renewPhoneCallback.onSuccess();
            }
        }

        @Override
        public void onError(QuaririaException quaririaException) {
            if (null != renewPhoneCallback){
                renewPhoneCallback.onError(quaririaException);
            }
        }
    };

    /**
     * Returns early when no number is stored, so success never writes an empty phone number to the
     * cache or to analytics; the cache is saved using InitBusiness's application context.
     */
    private void updateCachePhoneNum() {
        if (TextUtils.isEmpty(newPhoneNum)){
            return;
        }

        AccountCache.getInstance()
                .setPhoneNumber(newPhoneNum)
                .onSave(InitBusiness.getAppContext());
        AnalyticsOps.setTelephone(newPhoneNum);
    }
}
