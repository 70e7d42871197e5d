/*
 * Turns each OkHttp result into one call on the DisposeDataListener, delivered through the
 * MainHandler. onResponse reads the body and stores any Authorization header as the SDK login
 * token on the OkHttp thread, then posts the body to handleResponse. handleResponse treats a JSON
 * "code" of 0 as success, handing back either the raw string or a Gson object of mClass. Any other
 * outcome becomes an OkHttpException: the server's code and msg, 3003 for parse problems, or 4000
 * for transport failures and empty bodies.
 */
package com.quariria.key.components.implementation.http.callback;

import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.cache.AccountCache;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataHandle;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.MainHandler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class CommonJsonCallback<T> implements Callback {

    private static final String TAG = "CommonJsonCallback";

    private DisposeDataListener mListener;
    private Class<T> mClass;

    // 将其回调到主线程
    private Handler mDeliveryHandler;

    /**
     * Carries the data, exception and detail across the post; the base run does nothing, and each
     * poster overrides it in an anonymous subclass.
     */
    private class UIRunnable implements Runnable {

        private String data;

        private Exception exception;
        private String errorDetail;

        UIRunnable(String data, Exception exception, String errorDetail) {
            this.data = data;
            this.exception = exception;
            this.errorDetail = errorDetail;
        }

        String getData() {
            return this.data;
        }

        String getErrorMsg() {
            // Falls back to a fixed message when no exception was given; with an exception, the
            // result is whatever getMessage returns, which may be null.
            return null == this.exception ? "网络请求异常" : this.exception.getMessage();
        }

        String getErrorDetail() {
            return this.errorDetail;
        }

        @Override
        public void run() {
        }

    }

    /**
     * mClass is copied from the handle; when it is null, success delivers the raw body string
     * instead of a parsed object.
     */
    public CommonJsonCallback(DisposeDataHandle handle) {
        this.mListener = handle.mListener;
        this.mClass = handle.mClass;
        this.mDeliveryHandler = MainHandler.getInstance();
    }

    @Override
    public void onFailure(@NonNull final Call call, @NonNull final IOException e) {
        String errorDetail = "request fail";
        try {
            // The request's text is only used for the debug log; if reading it throws, the
            // "request fail" placeholder is kept.
            errorDetail = call.request().toString();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        mDeliveryHandler.post(new UIRunnable("", e, errorDetail) {

            @Override
            public void run() {
                mListener.onFailure(new OkHttpException(NETWORK_ERROR, getErrorMsg()));

                logError(getErrorDetail(), e);
            }

        });
    }

    @Override
    public void onResponse(@NonNull final Call call, @NonNull final Response response) throws IOException {

        String result = "";
        if(null != response.body()){
            try {
                // The body is read here, off the main thread. A read error is rerouted to
                // onFailure, and the return stops this method from also posting a result or saving
                // a token.
                result = response.body().string();
            } catch (IOException e) {
                onFailure(call, e);
                return;
            }
        }

        // token 存储
        String head = response.header("Authorization");
        // The token is saved before the body is parsed, so it is stored even when the server's
        // code later reports an error.
        if (!TextUtils.isEmpty(head)) {
            AccountCache.getInstance()
                    .init(InitBusiness.getAppContext())
                    .setSdkLoginToken(head)
                    .onSave(InitBusiness.getAppContext());
        }

        // 将结果处理的工作生成一个UI线程添加到队列中去
        String finalResult = result;
        mDeliveryHandler.post(new UIRunnable(finalResult, null, "") {

            @Override
            public void run() {
                handleResponse(getData());
            }

        });
    }

    /**
     * 处理服务器返回的数据
     */
    private void handleResponse(String responseResult) {
        // A null body reaches here as "" and is reported as 4000 with the no-network message.
        if (TextUtils.isEmpty(responseResult)) {
            mListener.onFailure(new OkHttpException(NETWORK_ERROR, NETWORK_ERROR_MSG));
            return;
        }
        LogUtils.v(TAG, "handleResponse() responseContent:" + responseResult);
        Object obj = null;
        // This default stays in force when the JSON has no "code" key or when Gson yields null, so
        // both end as 3003.
        OkHttpException oe = new OkHttpException(JSON_ERROR, JSON_ERROR_MSG);

        try {
            JSONObject result = new JSONObject(responseResult);

            if (result.has(RESULT_CODE)) {
                // Example: {"code":0} with mClass null gives onSuccess with that string;
                // {"code":12,"msg":"x"} gives onFailure(12, "x").
                if (result.getInt(RESULT_CODE) == RESULT_CODE_VALUE) {
                    if (mClass == null) {
                        obj = responseResult;
                    } else {
                        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                        obj = gson.fromJson(responseResult, mClass);
                    }
                } else {
                    // If "msg" is absent, getString throws, and the catch below replaces this with
                    // 3003 carrying the JSON exception's message.
                    oe = new OkHttpException(result.getInt(RESULT_CODE), result.getString(ERROR_MSG));
                }
            }
        } catch (Exception e) {
            oe = new OkHttpException(JSON_ERROR, e.getMessage());
        }

        // Exactly one listener call happens per response: onSuccess only when a value was
        // produced, otherwise onFailure.
        if (null != obj) {
            mListener.onSuccess(obj);
        } else {
            LogUtils.e(TAG, "网络请求时发生异常，" + oe.toString());
            mListener.onFailure(oe);
        }
    }

    /**
     * 记录请求错误日志
     */
    private void logError(String errorDetail, IOException e) {
        LogUtils.d(TAG, "onFailure() : " + errorDetail + ", error = " + e.toString());
    }

    // 服务器返回的JSON键值
    private static final String RESULT_CODE = "code";
    /**
     * Only this code value counts as success; every other integer is passed to the listener as the
     * error code.
     */
    private static final int RESULT_CODE_VALUE = 0;
    private static final String ERROR_MSG = "msg";
    /**
     * 4000 covers both transport failures and empty bodies; 3003 covers missing codes and parse
     * failures.
     */
    private static final int NETWORK_ERROR = 4000;
    private static final int JSON_ERROR = 3003;
    private static final String NETWORK_ERROR_MSG = "无可用网络";
    private static final String JSON_ERROR_MSG = "服务端异常";

}
