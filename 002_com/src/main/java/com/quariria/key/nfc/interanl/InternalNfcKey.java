/*
 * Base for NFC key back ends. Subclasses implement the four operations and share two helpers.
 * prepareCheck returns a response whose code shows whether SDK init and the network are ready.
 * getMainResultCallback wraps a caller's callback so that raw results are logged, mapped through
 * NfcErrorCode, and delivered on the main thread.
 */
package com.quariria.key.nfc.interanl;

import com.google.gson.Gson;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.global.ContextProvider;
import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.utils.NfcErrorCode;
import com.quariria.key.tools.MainHandler;
import com.quariria.key.tools.NetTool;

import java.util.Map;

public abstract class InternalNfcKey {

    public abstract void canAddNfcKey(Map<String, String> businessInfo, QuaririaNfcCallback callback);

    public abstract void enableNfcKey(Map<String, String> businessInfo, QuaririaNfcCallback callback);

    public abstract void deleteNfcKey(Map<String, String> businessInfo, QuaririaNfcCallback callback);

    public abstract void queryNfcKeyInfo(Map<String, String> businessInfo, QuaririaNfcCallback callback);

    /**
     * The init check runs first, so an uninitialised SDK reports 20007 even with no network. 20006
     * appears only when init passed and the network check fails. When both pass the code stays 0,
     * so callers test isSuccess.
     */
    protected NfcApiResponse prepareCheck(){
        NfcApiResponse response = new NfcApiResponse();

        if (!InitBusiness.isInitSuccess()){
            response.setCode(20007);
            return response;
        }
        if (!NetTool.isNetOK(ContextProvider.context())){
            response.setCode(20006);
            return response;
        }
        return response;
    }

    /**
     * Logging runs on whatever thread reports the result, and mapping and delivery run later on
     * the main thread. The same response object is changed in place, its code and message replaced
     * by the mapped pair. The wrapped callback must be non-null, or run throws there.
     */
    protected QuaririaNfcCallback getMainResultCallback(final QuaririaNfcCallback callback) {

        return new QuaririaNfcCallback() {
            @Override
            public void onResult(final NfcApiResponse response) {

                LogUtils.i(this, "原始执行结果：" + new Gson().toJson(response));

                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        NfcErrorCode.ErrorMessage errorMessage = NfcErrorCode.getErrorMsg(response.getCode(), response.getMessage());
                        response.setCode(errorMessage.code);
                        response.setMessage(errorMessage.message);

                        callback.onResult(response);
                    }
                });
            }
        };
    }

}
