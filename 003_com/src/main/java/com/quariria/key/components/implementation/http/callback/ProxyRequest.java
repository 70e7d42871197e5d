/*
 * Bridges the QuaririaRequestCallback returned by getCallback to a DisposeDataListener. onSuccess
 * saves any Authorization header, matched ignoring case, into AccountCache, then posts the body to
 * handleResponse. onError posts a NETWORK_ERROR failure carrying the exception message.
 * handleResponse uses the same rules as the OkHttp path: code 0 is success, any other code becomes
 * the error code, and a body with no code or that fails to parse becomes JSON_ERROR. mClass
 * decides between returning the raw string and a Gson-built object.
 */
package com.quariria.key.components.implementation.http.callback;

import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.cache.AccountCache;
import com.quariria.key.callback.QuaririaRequestCallback;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.MainHandler;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Wraps a DisposeDataListener as an QuaririaRequestCallback. The listener is always called later on
 * the handler from MainHandler.
 */
public class ProxyRequest<T> {

    private static final String RESULT_CODE = "code";
    private static final int RESULT_CODE_VALUE = 0;
    private static final String ERROR_MSG = "msg";
    private static final int NETWORK_ERROR = 4000;
    private static final int JSON_ERROR = 3003;
    private static final int OTHER_ERROR = -3;
    private static final String NETWORK_ERROR_MSG = "无可用网络";
    private static final String JSON_ERROR_MSG = "服务端异常";

    private DisposeDataListener mListener;
    private Class<T> mClass;
    private Handler mDeliveryHandler;

    public ProxyRequest(DisposeDataListener listener, Class<T> clazz) {
        this.mListener = listener;
        this.mClass = clazz;

        mDeliveryHandler = MainHandler.getInstance();
    }

    /**
     * Returns the same callback instance on every call. Pass it to the request layer to route
     * results to mListener.
     */
    public QuaririaRequestCallback getCallback() {
        return callback;
    }

    /**
     * This field initialiser runs before the constructor body. That is fine because the anonymous
     * class reads mDeliveryHandler, mListener and mClass only when a method is invoked, by which
     * time the constructor has assigned them.
     */
    private QuaririaRequestCallback callback = new QuaririaRequestCallback() {

        @Override
        public void onSuccess(Map<String, String> header, String respContent) {
            // Stays "" when the header map is null, so no token is saved. get can also return
            // null, which isEmpty treats as empty.
            String token = "";
            if (header != null) {
                // Copying into a TreeMap with CASE_INSENSITIVE_ORDER lets "authorization" or
                // "AUTHORIZATION" yield the token just as "Authorization" does.
                Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                headers.putAll(header);
                token = headers.get("Authorization");
            }
            if (!TextUtils.isEmpty(token)) {
                AccountCache.getInstance()
                        .refreshIfChanged(InitBusiness.getContext())
                        .setSdkLoginToken(token)
                        .onSave(InitBusiness.getContext());
            }

            // The token is stored on the calling thread before posting, so the cache is updated
            // before the listener sees the body.
            mDeliveryHandler.post(new UIRunnable(respContent, null) {
                @Override
                public void run() {
                    handleResponse(getData());
                }
            });
        }

        @Override
        public void onError(Exception e) {
            // e's message, which may be null, becomes the failure text with code NETWORK_ERROR.
            // The fallback text is used only when e itself is null.
            mDeliveryHandler.post(new UIRunnable("", e) {
                @Override
                public void run() {
                    mListener.onFailure(new OkHttpException(NETWORK_ERROR, getErrorMsg()));
                }
            });
        }
    };

    /**
     * 处理该服务器的响应数据
     */
    private void handleResponse(String responseContent) {
        // A null or "" body is reported as NETWORK_ERROR with NETWORK_ERROR_MSG.
        if (TextUtils.isEmpty(responseContent)) {
            OkHttpException nullException = new OkHttpException(NETWORK_ERROR, NETWORK_ERROR_MSG);
            mListener.onFailure(nullException);
            return;
        }
        LogUtils.v(this, "handleResponse() responseContent:" + responseContent);

        try {
            JSONObject jsonObject = new JSONObject(responseContent);
            if (jsonObject.has(RESULT_CODE)) {
                if (jsonObject.getInt(RESULT_CODE) == RESULT_CODE_VALUE) {
                    if (mClass == null) {
                        // With no target class, the listener gets the unparsed response text.
                        mListener.onSuccess(responseContent);
                    } else {
                        // 用Gson将json数据转换为 JavaBean对象
                        Object result = new Gson().fromJson(responseContent, mClass);
                        // A null Gson result is reported as JSON_ERROR rather than passing null to
                        // onSuccess.
                        if (result != null) {
                            mListener.onSuccess(result);
                        } else {
                            OkHttpException exception = new OkHttpException(JSON_ERROR, JSON_ERROR_MSG);
                            mListener.onFailure(exception);
                        }
                    }
                } else {
                    // For example, {"code":401,"msg":"denied"} gives OkHttpException(401,
                    // "denied"). A missing msg throws and lands in the catch.
                    OkHttpException exception = new OkHttpException(jsonObject.getInt(RESULT_CODE), jsonObject.getString(ERROR_MSG));
                    mListener.onFailure(exception);
                }
            } else {
                // JSON without a code key, such as {"data":1}, counts as a server format error.
                OkHttpException jsonFormatException = new OkHttpException(JSON_ERROR, JSON_ERROR_MSG);
                mListener.onFailure(jsonFormatException);
            }
        } catch (Exception e) {
            // The listener is notified before the exception is logged.
            OkHttpException parseJsonException = new OkHttpException(JSON_ERROR, e.getMessage());
            mListener.onFailure(parseJsonException);
            LogUtils.e(this, e);
        }
    }

    /**
     * Its own run() is empty; each post overrides it with the actual delivery.
     */
    private class UIRunnable implements Runnable {

        private String data;
        private Exception exception;

        UIRunnable(String data, Exception exception) {
            this.data = data;
            this.exception = exception;
        }

        public String getData() {
            return data;
        }

        public String getErrorMsg() {
            if (exception == null) {
                return "网络请求异常";
            }
            return exception.getMessage();
        }

        @Override
        public void run() {

        }
    }
}
