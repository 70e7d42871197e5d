/*
 * Runs physical card key requests (list cards by vin, report a card lost, cancel that report),
 * each on a new background thread, and wraps the outcome in an NfcApiResponse. Every result passes
 * through getMainResultCallback, which logs the raw response and then posts to the main handler.
 * There, code and message are rewritten through NfcErrorCode.getErrorMsg before the caller's
 * callback runs. Callers therefore get results on the main thread with mapped codes, never on the
 * thread that made the call.
 */
package com.quariria.key.nfc.pyhsical;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.bean.PhysicalCardBean;
import com.quariria.key.nfc.interanl.dk.business.CancelReportLossPhysicalKey;
import com.quariria.key.nfc.interanl.dk.business.ReportLossNfcKeyFromServer;
import com.quariria.key.nfc.interanl.dk.business.RequestCardKeyList;
import com.quariria.key.nfc.utils.NfcErrorCode;
import com.quariria.key.tools.MainHandler;

import java.util.List;

@Keep
public class QuaririaPhysicalNfc {
    /**
     * The returned wrapper changes the same response object in place inside the posted Runnable.
     * The log line therefore shows the unmapped code and message, while the caller sees only the
     * mapped ones.
     */
    protected QuaririaNfcCallback getMainResultCallback(final QuaririaNfcCallback callback) {
        return new QuaririaNfcCallback() {
            public void onResult(final NfcApiResponse response) {
                LogUtils.i((Object) this, "原始执行结果：" + new Gson().toJson((Object) response));
                MainHandler.getInstance().post(new Runnable() {
                    public void run() {
                        NfcErrorCode.ErrorMessage errorMsg = NfcErrorCode.getErrorMsg(response.getCode(), response.getMessage());
                        response.setCode(errorMsg.code);
                        response.setMessage(errorMsg.message);
                        callback.onResult(response);
                    }
                });
            }
        };
    }

    public void queryNfcKeyList(final String vin, final QuaririaNfcCallback callback) {
        // A fresh thread per call. The request's execute call blocks on it, and nothing limits or
        // cancels concurrent calls.
        new Thread(new Runnable() {
            public void run() {
                Response<List<PhysicalCardBean>> execute = new RequestCardKeyList(vin).execute();
                NfcApiResponse nfcApiResponse = new NfcApiResponse(execute.getCode(), execute.getMessage());
                // The raw List cast lets the typed result of the card list request pass to the
                // setter.
                nfcApiResponse.setPhysicalCardLists((List) execute.getResult());
                QuaririaPhysicalNfc.this.getMainResultCallback(callback).onResult(nfcApiResponse);
            }
        }).start();
    }

    public void reportLossPhysicalKey(final String cardNo, final QuaririaNfcCallback callback) {
        new Thread(new Runnable() {
            public void run() {
                Response<Object> execute = new ReportLossNfcKeyFromServer(cardNo).execute();
                QuaririaPhysicalNfc.this.getMainResultCallback(callback).onResult(new NfcApiResponse(execute.getCode(), execute.getMessage()));
            }
        }).start();
    }

    public void cancelReportLossPhysicalKey(final String cardNo, final QuaririaNfcCallback callback) {
        new Thread(new Runnable() {
            public void run() {
                Response<Object> execute = new CancelReportLossPhysicalKey(cardNo).execute();
                QuaririaPhysicalNfc.this.getMainResultCallback(callback).onResult(new NfcApiResponse(execute.getCode(), execute.getMessage()));
            }
        }).start();
    }
}
