/*
 * Wraps a caller's NFC callback so each result is logged as JSON on the calling thread. The result
 * is then posted to the main handler, where NfcErrorCode normalises its code and message before
 * the wrapped callback receives it.
 */
package com.quariria.key.nfc.pyhsical;

import android.os.Handler;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.utils.NfcErrorCode;
import com.quariria.key.tools.MainHandler;

final class MainThreadResultCallback implements QuaririaNfcCallback {

  final QuaririaNfcCallback callback;

    MainThreadResultCallback(QuaririaNfcCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResult(final NfcApiResponse response) {

        LogUtils.i(this, "原始执行结果：" + new Gson().toJson(response));

        ((Handler) MainHandler.getInstance()).post(new Runnable() {
            @Override
            public void run() {
                // 统一转换错误码和错误信息后再回调
                NfcErrorCode.ErrorMessage errorMsg = NfcErrorCode.getErrorMsg(response.getCode(), response.getMessage());
                // The response is changed in place, so the wrapped callback sees the converted
                // code and message while the log above keeps the originals.
                response.setCode(errorMsg.code);
                response.setMessage(errorMsg.message);
                callback.onResult(response);
            }
        });
    }
}
