/*
 * Adapts OkHttp's Callback so that a request ends in the DisposeDataListener's onSuccess or
 * onFailure, posted to MainHandler's handler. onResponse reads the body on the calling thread and
 * saves any Authorization header into AccountCache. It then hands the text to handleResponse on
 * the handler. Transport failures and body read errors both go through onFailure with code
 * NETWORK_ERROR. handleResponse accepts a body only when its JSON code field is 0, and returns
 * either the raw text or a Gson-built instance of mClass. The listener and target class come from
 * the DisposeDataHandle given to the constructor.
 */
package com.quariria.key.components.implementation.http.callback;

import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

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

    /**
     * The value 0 under "code" marks success. Any other value is passed to the listener as the
     * error code, together with the text under ERROR_MSG.
     */
    private static final String RESULT_CODE = "code";
    private static final int RESULT_CODE_VALUE = 0;
    private static final String ERROR_MSG = "msg";
    /**
     * These codes are used when the server supplies none. NETWORK_ERROR covers transport failures
     * and empty bodies; JSON_ERROR covers bodies that can't be parsed or carry no code.
     */
    private static final int NETWORK_ERROR = 4000;
    private static final int JSON_ERROR = 3003;
    private static final String NETWORK_ERROR_MSG = "无可用网络";
    private static final String JSON_ERROR_MSG = "服务端异常";

    /**
     * Every listener call is posted to this handler, so the listener runs on that handler's
     * thread.
     */
    private Handler mDeliveryHandler;
    private DisposeDataListener mListener;
    /**
     * When null, the body is returned as its raw string; otherwise Gson converts it into this
     * type.
     */
    private Class<T> mClass;

    /**
     * 构造方法
     */
    public CommonJsonCallback(DisposeDataHandle handle) {
        this.mListener = handle.mListener;
        this.mClass = handle.mClass;
        mDeliveryHandler = MainHandler.getInstance();
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull final IOException e) {
        // This fallback text is kept if describing the request throws. It only feeds the debug
        // log.
        String requestDetail = "request fail";
        try {
            requestDetail = call.request().toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // e is handed to UIRunnable, so getErrorMsg returns e.getMessage(), which can be null; the
        // listener receives NETWORK_ERROR with that message.
        mDeliveryHandler.post(new UIRunnable("", e, requestDetail) {
            @Override
            public void run() {
                mListener.onFailure(new OkHttpException(NETWORK_ERROR, getErrorMsg()));
                logError(getErrorDetail(), e);
            }
        });
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        // Stays "" when the response has no body, and handleResponse turns that into a
        // NETWORK_ERROR failure.
        String string = "";
        if (null != response.body()) {
            try {
                // string() reads the whole body once. A read error is reported like a transport
                // failure and skips the token and parse steps.
                string = response.body().string();
            } catch (IOException e) {
                onFailure(call, e);
                return;
            }
        }
        // A non-empty Authorization header replaces the stored SDK login token before the body is
        // parsed, whether or not the call succeeded. A missing or "" header leaves the cache
        // untouched.
        String token = response.header("Authorization");
        if (!TextUtils.isEmpty(token)) {
            AccountCache.getInstance()
                    .refreshIfChanged(InitBusiness.getContext())
                    .setSdkLoginToken(token)
                    .onSave(InitBusiness.getContext());
        }

        // This final copy lets the anonymous runnable capture the body text.
        final String content = string;

        mDeliveryHandler.post(new UIRunnable(content, null, "") {
            @Override
            public void run() {
                handleResponse(getData());
            }
        });
    }

    /**
     * 处理该服务器的响应数据
     */
    private void handleResponse(String responseContent) {
        // A null or "" body is reported with NETWORK_ERROR and NETWORK_ERROR_MSG, not as a JSON
        // error.
        if (TextUtils.isEmpty(responseContent)) {
            OkHttpException nullException = new OkHttpException(NETWORK_ERROR, NETWORK_ERROR_MSG);
            mListener.onFailure(nullException);
            return;
        }
        LogUtils.v(TAG, "handleResponse() responseContent:" + responseContent);

        // This default failure is kept when the JSON has no code field or Gson yields null. For
        // example, {"data":1} ends as JSON_ERROR with JSON_ERROR_MSG.
        OkHttpException jsonObjException = new OkHttpException(JSON_ERROR, JSON_ERROR_MSG);
        Object result = null;
        try {
            JSONObject jsonObject = new JSONObject(responseContent);
            if (jsonObject.has(RESULT_CODE)) {
                // For example, {"code":0,"data":{}} with mClass null gives the raw text to
                // onSuccess; with a class set, it gives the Gson result.
                if (jsonObject.getInt(RESULT_CODE) == RESULT_CODE_VALUE) {
                    if (mClass == null) {
                        // 不需要解析，返回原json数据
                        result = responseContent;
                    } else {
                        // 用Gson将json数据转换为 JavaBean对象
                        result = new GsonBuilder()
                                .disableHtmlEscaping()
                                .create()
                                .fromJson(responseContent, mClass);
                    }
                } else {
                    // For example, {"code":1002,"msg":"expired"} gives OkHttpException(1002,
                    // "expired"). If msg is absent, getString throws and the catch below turns it
                    // into JSON_ERROR.
                    jsonObjException = new OkHttpException(jsonObject.getInt(RESULT_CODE), jsonObject.getString(ERROR_MSG));
                }
            }
        } catch (Exception e) {
            // Malformed JSON, a non-integer code or a Gson type mismatch all end here, carrying
            // the exception's own message.
            jsonObjException = new OkHttpException(JSON_ERROR, e.getMessage());
        }

        // A null result is the only failure signal, so each body that reaches this point produces
        // one of the two listener calls.
        if (result != null) {
            mListener.onSuccess(result);
        } else {
            LogUtils.e(TAG, "网络请求时发生异常，" + jsonObjException.toString());
            mListener.onFailure(jsonObjException);
        }
    }

    /**
     * Holds values captured at post time. Its own run() is empty, and each post supplies an
     * anonymous subclass that overrides it.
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
            return data;
        }

        String getErrorMsg() {
            // With no exception, a fixed fallback text is returned instead of a message.
            if (exception == null) {
                return "网络请求异常";
            }
            return exception.getMessage();
        }

        String getErrorDetail() {
            return errorDetail;
        }

        @Override
        public void run() {

        }
    }

    /**
     * Logs the request description and the exception at debug level.
     */
    private void logError(String msg, IOException e) {
        LogUtils.d(TAG, "onFailure() : " + msg + ", error = " + e.toString());
    }
}
