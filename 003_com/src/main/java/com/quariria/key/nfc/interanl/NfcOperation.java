/*
 * Defines the four key operations that every NFC back end implements, plus two helpers they share.
 * checkEnvironment is the pre-check a back end runs before it starts work. wrapCallback adapts a
 * caller's callback so that results produced on any thread are logged, mapped through NfcErrorCode
 * and delivered via the MainHandler handler.
 */
package com.quariria.key.nfc.interanl;

import android.os.Handler;

import com.google.gson.Gson;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.utils.NfcErrorCode;
import com.quariria.key.tools.MainHandler;
import com.quariria.key.tools.NetTool;

import java.util.Map;

public abstract class NfcOperation {

    public abstract void canAddKey(final Map<String, String> param, final QuaririaNfcCallback callback);

    public abstract void addKey(final Map<String, String> param, final QuaririaNfcCallback callback);

    public abstract void deleteKey(final Map<String, String> param, final QuaririaNfcCallback callback);

    public abstract void queryKeyState(final Map<String, String> param, final QuaririaNfcCallback callback);

    /**
     * Returns a new response on each call. Initialisation is tested first because the network test
     * needs the app context from InitBusiness. Code 20007 means not initialised and 20006 means no
     * network; otherwise the response comes back as constructed and callers set the success code.
     */
    protected NfcApiResponse checkEnvironment() {
        NfcApiResponse nfcResponse = new NfcApiResponse();

        if (!InitBusiness.isInitSuccess()) {
            nfcResponse.setCode(20007);
            return nfcResponse;
        }

        if (!NetTool.isNetOK(InitBusiness.getAppContext())) {
            nfcResponse.setCode(20006);
            return nfcResponse;
        }

        return nfcResponse;
    }

    /**
     * Logs the raw response on the calling thread, then posts the rest of the work. The same
     * response object has its code and message replaced by the NfcErrorCode mapping before the
     * original callback runs, so the caller sees only mapped values. Each call returns a new
     * wrapper.
     */
    protected final QuaririaNfcCallback wrapCallback(final QuaririaNfcCallback callback) {
        return new QuaririaNfcCallback() {

            @Override
            public void onResult(final NfcApiResponse response) {
                LogUtils.i(this,"原始执行结果：" + new Gson().toJson(response));
                Handler handler = MainHandler.getInstance();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //错误码处理
                        NfcErrorCode.ErrorMessage errorInfo = NfcErrorCode.getErrorMsg(response.getCode(), response.getMessage());
                        response.setCode(errorInfo.code);
                        response.setMessage(errorInfo.message);
                        callback.onResult(response);
                    }
                });
            }
        };
    }
}
