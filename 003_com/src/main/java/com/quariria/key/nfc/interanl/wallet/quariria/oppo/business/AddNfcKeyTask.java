/*
 * Runs the add-key sequence on a background thread and reports one NfcApiResponse to the callback
 * on each path that finishes. A ValueQuery returns an nfcToken, which goes with the constructor
 * token into a DigitalKeyManager signing request. The signature then goes into an InfoQuery, and a
 * final StateCheck picks the result code. The first failing step ends the chain and forwards its
 * own code and message. Every request shares one startTime, taken when the thread begins.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.oppo.business;

import com.quariria.key.business.digitalkey.DigitalKeyManager;
import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.bean.KeyRequestBean;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.request.InfoQuery;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.request.StateCheck;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.request.ValueQuery;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.SignDataBean;

/**
 * Holds the inputs for one add-key run and the values its steps produce; the generic T only types
 * the return of execute.
 */
public final class AddNfcKeyTask<T> {
    private final String aid;
    private final String appId;
    private final String appKey;
    private final QuaririaNfcCallback callback;
    private String nfcToken;
    private final String sessionId;
    private String signData;
    /**
     * Milliseconds since the epoch as a string, captured once per run and sent as the timestamp of
     * every request in that run.
     */
    private String startTime;
    private final String token;
    /**
     * Worker thread of the latest run, kept so execute can refuse to start a second run while this
     * one is live.
     */
    private Thread thread;

    public AddNfcKeyTask(String appKey, String appId, String aid, String sessionId, String token, QuaririaNfcCallback quaririaNfcCallback) {
        this.callback = quaririaNfcCallback;
        this.appKey = appKey;
        this.appId = appId;
        this.aid = aid;
        this.sessionId = sessionId;
        this.token = token;
    }

    public final Response<T> execute() {
        // A thread that is terminated allows a rerun; any other state throws, so a second run does
        // not overwrite fields the first is still using.
        if (this.thread != null && this.thread.getState() != Thread.State.TERMINATED) {
            throw new IllegalStateException("Cannot execute task: the task is already running.");
        }
        this.thread = new Thread(new Runnable() {
            @Override
            public final void run() {
                AddNfcKeyTask.this.startTime = String.valueOf(System.currentTimeMillis());
                KeyRequestBean keyRequestBean = new KeyRequestBean();
                keyRequestBean.setBizId(AddNfcKeyTask.this.appKey);
                keyRequestBean.setAppName(AddNfcKeyTask.this.appId);
                keyRequestBean.setChannelId(AddNfcKeyTask.this.aid);
                keyRequestBean.setKeyValue(AddNfcKeyTask.this.sessionId);
                keyRequestBean.setTimestamp(AddNfcKeyTask.this.startTime);
                // The first step sends appKey, appId, aid, sessionId and the timestamp; on failure
                // the callback gets this step's code and message and no later step runs.
                Response value = new ValueQuery(keyRequestBean.buildChannelTimeParams()).getValue();
                if (!value.isSuccess()) {
                    AddNfcKeyTask.this.callback.onResult(new NfcApiResponse(value.getCode(), value.getMessage()));
                    return;
                }
                AddNfcKeyTask.this.nfcToken = (String) value.getResult();
                KeyRequestBean userBean = new KeyRequestBean();
                userBean.setBizId(AddNfcKeyTask.this.appKey);
                userBean.setAppId(AddNfcKeyTask.this.token);
                userBean.setUserId(AddNfcKeyTask.this.nfcToken);
                userBean.setTimestamp(AddNfcKeyTask.this.startTime);
                // The signing request uses the constructor token as app id and the new nfcToken as
                // user id, with the fixed second argument "1".
                Response signData = new DigitalKeyManager(userBean.buildUserParams(), "1").signData();
                if (!signData.isSuccess()) {
                    AddNfcKeyTask.this.callback.onResult(new NfcApiResponse(signData.getCode(), signData.getMessage()));
                    return;
                }
                AddNfcKeyTask.this.signData = ((SignDataBean) signData.getResult()).getSignData();
                KeyRequestBean signedBean = new KeyRequestBean();
                signedBean.setBizId(AddNfcKeyTask.this.appKey);
                signedBean.setChannelId(AddNfcKeyTask.this.aid);
                signedBean.setKeyValue(AddNfcKeyTask.this.sessionId);
                signedBean.setTimestamp(AddNfcKeyTask.this.startTime);
                signedBean.setSignData(AddNfcKeyTask.this.signData);
                Response info = new InfoQuery(signedBean.buildSignedParams()).getInfo();
                if (!info.isSuccess()) {
                    // Failure codes are remapped: 9 and 263011 each get a fixed message in place
                    // of the server text, while any other code keeps the server message.
                    if (info.getCode() == 9) {
                        AddNfcKeyTask.this.callback.onResult(new NfcApiResponse(info.getCode(), "用户切换了oppo帐号,需要删除原有帐号下的车钥匙"));
                        return;
                    } else if (info.getCode() != 263011) {
                        AddNfcKeyTask.this.callback.onResult(new NfcApiResponse(info.getCode(), info.getMessage()));
                        return;
                    } else {
                        AddNfcKeyTask.this.callback.onResult(new NfcApiResponse(info.getCode(), "该机型暂不支持NFC车钥匙功能"));
                        return;
                    }
                }
                // StateCheck is built from the first request bean, so its parameters come from the
                // fields set for the ValueQuery step.
                Response check = new StateCheck(keyRequestBean.buildBaseParams()).check();
                if (!check.isSuccess()) {
                    AddNfcKeyTask.this.callback.onResult(new NfcApiResponse(check.getCode(), check.getMessage()));
                    return;
                }
                // A false state is reported as code 263011 with message "success", and a true
                // state as code 0; both reach the callback as normal results.
                if (!((Boolean) check.getResult()).booleanValue()) {
                    AddNfcKeyTask.this.callback.onResult(new NfcApiResponse(263011, "success"));
                } else {
                    AddNfcKeyTask.this.callback.onResult(new NfcApiResponse(0, "success"));
                }
            }
        });
        // execute returns null at once, and the outcome arrives only through the callback, on the
        // worker thread.
        this.thread.start();
        return null;
    }
}
