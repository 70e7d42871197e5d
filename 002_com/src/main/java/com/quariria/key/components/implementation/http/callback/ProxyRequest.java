/*
 * The QuaririaRequestCallback returned by getCallback receives headers and a body from a request
 * layer. It saves any Authorization header as the login token, then posts the body to the main
 * handler for handleResponse. handleResponse checks the JSON "code" and calls the
 * DisposeDataListener once, while errors from onError are posted as code 4000.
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
 * Adapts QuaririaRequestCallback to DisposeDataListener and delivers on the main-thread handler. It
 * uses the same code/msg rules as CommonJsonCallback but reports each failure where it occurs.
 */
public class ProxyRequest<T> {

    private DisposeDataListener mListener;
    private Class<T> mClass;

    // 将其回调到主线程
    private Handler mDeliveryHandler;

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
            return null == this.exception ? "网络请求异常" : this.exception.getMessage();
        }

        @Override
        public void run() {

        }


    }

    /**
     * A null clazz makes a successful response deliver the raw body string instead of a parsed
     * object.
     */
    public ProxyRequest(DisposeDataListener listener, Class<T> clazz) {

        this.mListener = listener;
        this.mClass = clazz;
        this.mDeliveryHandler = MainHandler.getInstance();

    }

    /**
     * Returns the same callback instance on each call, created when this object is constructed.
     */
    public QuaririaRequestCallback getCallback() {
        return callback;
    }

    /**
     * This anonymous class is an inner object, so it reaches this ProxyRequest's listener, class
     * and handler.
     */
    private QuaririaRequestCallback callback = new QuaririaRequestCallback() {

        @Override
        public void onSuccess(Map<String, String> headers, String body) {
            String head = "";
            if (null != headers) {
                // Copying into a case-insensitive TreeMap lets "authorization" or "AUTHORIZATION"
                // match as well; a null header map leaves head as "".
                Map<String, String> headerMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                headerMap.putAll(headers);
                head = headerMap.get("Authorization");
            }
            // The token is stored on the calling thread before the body is posted, whatever the
            // body's code turns out to be.
            if (!TextUtils.isEmpty(head)) {
                AccountCache.getInstance()
                        .init(InitBusiness.getAppContext())
                        .setSdkLoginToken(head)
                        .onSave(InitBusiness.getAppContext());
            }

            mDeliveryHandler.post(new UIRunnable(body, null) {
                @Override
                public void run() {
                    handleResponse(getData());
                }
            });
        }

        @Override
        public void onError(Exception exception) {
            mDeliveryHandler.post(new UIRunnable("", exception) {

                @Override
                public void run() {
                    // A null exception yields the fixed fallback text; otherwise the exception's
                    // message is used, and that may be null.
                    mListener.onFailure(new OkHttpException(NETWORK_ERROR, this.getErrorMsg()));
                }

            });
        }

    };

    /**
     * 处理服务器返回的数据
     */
    private void handleResponse(String responseResult) {
        // Null or empty bodies become 4000 with the no-network message, before any JSON parsing.
        if (TextUtils.isEmpty(responseResult)) {
            mListener.onFailure(new OkHttpException(NETWORK_ERROR, NETWORK_ERROR_MSG));
            return;
        }
        LogUtils.v(this, "handleResponse() responseContent:" + responseResult);

        try {
            JSONObject result = new JSONObject(responseResult);

            // Example: {"code":0} with a null class passes the string through;
            // {"code":5,"msg":"m"} gives onFailure(5, "m"); a body with no "code" gives 3003.
            if (result.has(RESULT_CODE)) {
                if (result.getInt(RESULT_CODE) == RESULT_CODE_VALUE) {
                    if (mClass == null) {
                        mListener.onSuccess(responseResult);
                    } else {
                        // Uses a default Gson; a null result, such as from a JSON literal null, is
                        // reported as 3003.
                        T obj = new Gson().fromJson(responseResult, mClass);
                        if (null != obj) {
                            mListener.onSuccess(obj);
                        } else {
                            mListener.onFailure(new OkHttpException(JSON_ERROR, JSON_ERROR_MSG));
                        }
                    }
                } else {
                    // If "msg" is missing, getString throws, and the catch reports 3003 with the
                    // exception's message.
                    mListener.onFailure(new OkHttpException(result.getInt(RESULT_CODE), result.getString(ERROR_MSG)));
                }
            } else {
                mListener.onFailure(new OkHttpException(JSON_ERROR, JSON_ERROR_MSG));
            }
        } catch (Exception e) {
            mListener.onFailure(new OkHttpException(JSON_ERROR, e.getMessage()));
            // The exception is logged after the listener has been told of the failure.
            LogUtils.e(this, e);
        }
    }

    // 服务器返回的JSON键值
    private static final String RESULT_CODE = "code";
    /**
     * Only a code of exactly 0 counts as success.
     */
    private static final int RESULT_CODE_VALUE = 0;
    private static final String ERROR_MSG = "msg";
    private static final int NETWORK_ERROR = 4000;//the network communication is abnormal
    private static final int JSON_ERROR = 3003;//the JSON data parsing is abnormal
    private static final int OTHER_ERROR = -3;
    private static final String NETWORK_ERROR_MSG = "无可用网络";
    private static final String JSON_ERROR_MSG = "服务端异常";

}
