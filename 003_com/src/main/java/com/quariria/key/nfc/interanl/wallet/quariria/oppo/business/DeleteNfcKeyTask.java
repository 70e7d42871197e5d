/*
 * Runs the NFC key deletion sequence on a background thread and reports the outcome through the
 * callback. It fetches an nfcToken and checks the key info. It then deletes the key record to get
 * a key token and key id, signs, and passes a toggle check before opening a transaction. A card
 * read decides whether one key or the whole card is removed. A detail request then carries car key
 * info, the result is uploaded, and the detail query's code and message go to the callback. The
 * first failing step ends the chain and forwards its code and message.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.oppo.business;

import android.os.Build;

import com.finshell.wallet.key.model.Command;
import com.finshell.wallet.key.model.CommandInfo;
import com.google.gson.Gson;
import com.quariria.key.business.digitalkey.DigitalKeyManager;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.bean.DeleteNfcKeyBean;
import com.quariria.key.nfc.interanl.dk.bean.NfcKeyInfo;
import com.quariria.key.nfc.interanl.dk.command.DeleteNfcKey;
import com.quariria.key.nfc.interanl.dk.command.KeyInfoQuery;
import com.quariria.key.nfc.interanl.dk.command.NfcResultUploader;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.bean.KeyRequestBean;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.bean.ReadIdBean;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.request.DetailQuery;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.request.FlagQuery;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.request.StatusQuery;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.request.ToggleQuery;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.request.TransactionQuery;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.request.ValueQuery;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.SignDataBean;
import com.quariria.key.tools.DKDate;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Holds the inputs for one deletion run plus the values its steps fill in; execute returns null,
 * so results come only through the callback.
 */
public final class DeleteNfcKeyTask<T> {
    private final String aid;
    private final QuaririaNfcCallback callback;
    private final String cardId;
    private final String cardNo;
    /**
     * Transaction id returned by TransactionQuery, sent as the transaction id of every later
     * status and detail request.
     */
    private String cardSerial;
    /**
     * Result of FlagQuery, read only on the path where the toggle check returned false.
     */
    private Boolean deleted;
    private String nfcToken;
    // 2: delete a single key, 1: delete the whole card
    private int operationType;
    private final String sessionId;
    /**
     * Result of ToggleQuery; true lets the run go on to the transaction step.
     */
    private Boolean signed;
    private String signData;
    private String startTime;
    /**
     * Not set by the constructor; it holds the key token from the DeleteNfcKey result and is sent
     * as the key token of later requests.
     */
    private String token;
    private Thread thread;
    private final String userId;
    private final String appId;
    /**
     * Key id from the DeleteNfcKey result, placed in the car key info of the detail request.
     */
    private String keyId;
    private String accountId;

    public DeleteNfcKeyTask(String cardId, String userId, String appId, String cardNo, String aid, String sessionId, String accountId, QuaririaNfcCallback quaririaNfcCallback) {
        this.callback = quaririaNfcCallback;
        this.userId = userId;
        this.cardId = cardId;
        this.appId = appId;
        this.cardNo = cardNo;
        this.aid = aid;
        this.sessionId = sessionId;
        this.accountId = accountId;
    }

    public final Response<T> execute() {
        // A thread in any state other than terminated makes this throw, so two runs do not share
        // these mutable fields at once.
        if (this.thread != null && this.thread.getState() != Thread.State.TERMINATED) {
            throw new IllegalStateException("Cannot execute task: the task is already running.");
        }
        this.thread = new Thread(new Runnable() {
            @Override
            public final void run() {
                // Without a callback no request is sent, since nothing could receive the result.
                if (DeleteNfcKeyTask.this.callback == null) {
                    return;
                }
                // Captured once, then reused both as the request timestamp and, parsed back to a
                // long, for the dates in the car key info.
                DeleteNfcKeyTask.this.startTime = String.valueOf(System.currentTimeMillis());
                KeyRequestBean valueBean = new KeyRequestBean();
                valueBean.setBizId(DeleteNfcKeyTask.this.appId);
                valueBean.setAppName(DeleteNfcKeyTask.this.cardNo);
                valueBean.setChannelId(DeleteNfcKeyTask.this.aid);
                valueBean.setKeyValue(DeleteNfcKeyTask.this.sessionId);
                valueBean.setTimestamp(DeleteNfcKeyTask.this.startTime);
                // The token request uses appId as biz id and cardNo as app name.
                Response value = new ValueQuery(valueBean.buildChannelTimeParams()).getValue();
                if (!value.isSuccess()) {
                    DeleteNfcKeyTask.this.callback.onResult(new NfcApiResponse(value.getCode(), value.getMessage()));
                    return;
                }
                DeleteNfcKeyTask.this.nfcToken = (String) value.getResult();
                // Key info is looked up by cardId with the new nfcToken. A failed lookup forwards
                // its code, and a result with no NFC card reports code 20003, with no further
                // steps in either case.
                Response keyInfo = new KeyInfoQuery(DeleteNfcKeyTask.this.cardId, DeleteNfcKeyTask.this.nfcToken).getKeyInfo();
                if (!keyInfo.isSuccess()) {
                    DeleteNfcKeyTask.this.callback.onResult(new NfcApiResponse(keyInfo.getCode(), keyInfo.getMessage()));
                } else if (((NfcKeyInfo) keyInfo.getResult()).noNFCCard()) {
                    DeleteNfcKeyTask.this.callback.onResult(new NfcApiResponse(20003));
                } else {
                    // The key record is deleted only when a card exists; its result supplies the
                    // key token and key id used further on.
                    Response deleteKey = new DeleteNfcKey(DeleteNfcKeyTask.this.cardId, DeleteNfcKeyTask.this.nfcToken).deleteKey();
                    if (!deleteKey.isSuccess()) {
                        DeleteNfcKeyTask.this.callback.onResult(new NfcApiResponse(deleteKey.getCode(), deleteKey.getMessage()));
                        return;
                    }
                    DeleteNfcKeyTask.this.token = ((DeleteNfcKeyBean) deleteKey.getResult()).getToken();
                    DeleteNfcKeyTask.this.keyId = ((DeleteNfcKeyBean) deleteKey.getResult()).getKeyId();
                    KeyRequestBean userBean = new KeyRequestBean();
                    userBean.setBizId(DeleteNfcKeyTask.this.appId);
                    userBean.setAppId(DeleteNfcKeyTask.this.accountId);
                    userBean.setUserId(DeleteNfcKeyTask.this.nfcToken);
                    userBean.setTimestamp(DeleteNfcKeyTask.this.startTime);
                    // The signing request uses accountId and nfcToken, with the fixed second
                    // argument "1".
                    Response signData = new DigitalKeyManager(userBean.buildUserParams(), "1").signData();
                    if (!signData.isSuccess()) {
                        DeleteNfcKeyTask.this.callback.onResult(new NfcApiResponse(signData.getCode(), signData.getMessage()));
                        return;
                    }
                    DeleteNfcKeyTask.this.signData = ((SignDataBean) signData.getResult()).getSignData();
                    KeyRequestBean signedBean = new KeyRequestBean();
                    signedBean.setBizId(DeleteNfcKeyTask.this.appId);
                    signedBean.setChannelId(DeleteNfcKeyTask.this.aid);
                    signedBean.setKeyValue(DeleteNfcKeyTask.this.sessionId);
                    signedBean.setTimestamp(DeleteNfcKeyTask.this.startTime);
                    signedBean.setSignData(DeleteNfcKeyTask.this.signData);
                    // The toggle check and the flag check send the same simple signed parameters.
                    Response check = new ToggleQuery(signedBean.buildSimpleSignedParams()).check();
                    if (!check.isSuccess()) {
                        DeleteNfcKeyTask.this.callback.onResult(new NfcApiResponse(check.getCode(), check.getMessage()));
                        return;
                    }
                    DeleteNfcKeyTask.this.signed = (Boolean) check.getResult();
                    // When the toggle result is false, the run ends here: whatever the flag value,
                    // the callback gets the flag query's code and message, or the code and message
                    // of its failure.
                    if (!DeleteNfcKeyTask.this.signed.booleanValue()) {
                        Response checkFlag = new FlagQuery(signedBean.buildSimpleSignedParams()).checkFlag();
                        if (!checkFlag.isSuccess()) {
                            DeleteNfcKeyTask.this.callback.onResult(new NfcApiResponse(checkFlag.getCode(), checkFlag.getMessage()));
                            return;
                        }
                        DeleteNfcKeyTask.this.deleted = (Boolean) checkFlag.getResult();
                        if (DeleteNfcKeyTask.this.deleted.booleanValue()) {
                            DeleteNfcKeyTask.this.callback.onResult(new NfcApiResponse(checkFlag.getCode(), checkFlag.getMessage()));
                            return;
                        } else {
                            DeleteNfcKeyTask.this.callback.onResult(new NfcApiResponse(checkFlag.getCode(), checkFlag.getMessage()));
                            return;
                        }
                    }
                    KeyRequestBean transactionBean = new KeyRequestBean();
                    transactionBean.setBizId(DeleteNfcKeyTask.this.appId);
                    transactionBean.setAppName(DeleteNfcKeyTask.this.cardNo);
                    transactionBean.setChannelId(DeleteNfcKeyTask.this.aid);
                    transactionBean.setKeyValue(DeleteNfcKeyTask.this.sessionId);
                    transactionBean.setTimestamp(DeleteNfcKeyTask.this.startTime);
                    transactionBean.setSignData(DeleteNfcKeyTask.this.signData);
                    // Opening the transaction adds cardNo to the signed parameters; its result is
                    // the serial sent as transaction id from here on.
                    Response transaction = new TransactionQuery(transactionBean.buildSignedParamsWithBizId()).getTransaction();
                    if (!transaction.isSuccess()) {
                        DeleteNfcKeyTask.this.callback.onResult(new NfcApiResponse(transaction.getCode(), transaction.getMessage()));
                        return;
                    }
                    DeleteNfcKeyTask.this.cardSerial = (String) transaction.getResult();
                    KeyRequestBean readIdRequestBean = new KeyRequestBean();
                    readIdRequestBean.setBizId(DeleteNfcKeyTask.this.appId);
                    readIdRequestBean.setAppName(DeleteNfcKeyTask.this.cardNo);
                    readIdRequestBean.setChannelId(DeleteNfcKeyTask.this.aid);
                    readIdRequestBean.setKeyValue(DeleteNfcKeyTask.this.sessionId);
                    readIdRequestBean.setTransactionId(DeleteNfcKeyTask.this.cardSerial);
                    readIdRequestBean.setTimestamp(DeleteNfcKeyTask.this.startTime);
                    readIdRequestBean.setKeyToken(DeleteNfcKeyTask.this.token);
                    readIdRequestBean.setSignData(DeleteNfcKeyTask.this.signData);
                    // The type-1009 status request carries the two commands from buildCommandInfo,
                    // serialized to JSON; the response text is then parsed as a ReadIdBean.
                    readIdRequestBean.setCommand(new Gson().toJson(buildCommandInfo()));
                    Response status = new StatusQuery(readIdRequestBean.buildType1009Params()).getStatus();
                    if (!status.isSuccess()) {
                        DeleteNfcKeyTask.this.callback.onResult(new NfcApiResponse(status.getCode(), status.getMessage()));
                        return;
                    }
                    ReadIdBean readIdBean = (ReadIdBean) new Gson().fromJson(status.getResult().toString(), ReadIdBean.class);
                    // Drops each result whose text does not end in 9000. After a removal, i steps
                    // back so the element that shifts into slot i is still checked. For results
                    // A9000, B1234 and C9000, the second is removed and C9000 is then checked at
                    // index 1.
                    for (int i = 0; i < readIdBean.getResults().size(); i++) {
                        if (!readIdBean.getResults().get(i).result.endsWith("9000")) {
                            readIdBean.getResults().remove(i);
                            i--;
                        }
                    }
                    ArrayList arrayList = new ArrayList();
                    if (readIdBean.getResults().size() > 0) {
                        for (int i2 = 0; i2 < readIdBean.getResults().size(); i2++) {
                            readIdBean.getResults().get(i2);
                            // Each kept result is split on 9F1E and only the non-empty pieces are
                            // collected, so a leading separator adds nothing; for X9F1EY9000 the
                            // pieces are X and Y9000.
                            for (String part : readIdBean.getResults().get(i2).result.split("9F1E")) {
                                if (!part.isEmpty()) {
                                    arrayList.add(part);
                                }
                            }
                        }
                    }
                    // More than one collected piece from a succeeded read selects single-key
                    // deletion; any other outcome, including an empty list, deletes the whole
                    // card.
                    if (readIdBean != null && readIdBean.isSucceed() && arrayList.size() > 1) {
                        DeleteNfcKeyTask.this.operationType = 2;
                    } else {
                        DeleteNfcKeyTask.this.operationType = 1;
                    }
                    if (DeleteNfcKeyTask.this.operationType == 2) {
                        LogUtils.i(this, "---KEY_OPERATION_DELETE_KEY");
                        KeyRequestBean deleteKeyBean = new KeyRequestBean();
                        deleteKeyBean.setBizId(DeleteNfcKeyTask.this.appId);
                        deleteKeyBean.setAppName(DeleteNfcKeyTask.this.cardNo);
                        deleteKeyBean.setChannelId(DeleteNfcKeyTask.this.aid);
                        deleteKeyBean.setKeyValue(DeleteNfcKeyTask.this.sessionId);
                        deleteKeyBean.setTransactionId(DeleteNfcKeyTask.this.cardSerial);
                        deleteKeyBean.setTimestamp(DeleteNfcKeyTask.this.startTime);
                        deleteKeyBean.setKeyToken(DeleteNfcKeyTask.this.token);
                        deleteKeyBean.setSignData(DeleteNfcKeyTask.this.signData);
                        // Single-key removal sends the type-1008 request; a failure stops the run
                        // before the detail step.
                        Response deleteKeyStatus = new StatusQuery(deleteKeyBean.buildType1008Params()).getStatus();
                        if (!deleteKeyStatus.isSuccess()) {
                            DeleteNfcKeyTask.this.callback.onResult(new NfcApiResponse(deleteKeyStatus.getCode(), deleteKeyStatus.getMessage()));
                            return;
                        }
                    } else {
                        LogUtils.i(this, "---KEY_OPERATION_DELETE_CARD");
                        KeyRequestBean deleteCardBean = new KeyRequestBean();
                        deleteCardBean.setBizId(DeleteNfcKeyTask.this.appId);
                        deleteCardBean.setAppName(DeleteNfcKeyTask.this.cardNo);
                        deleteCardBean.setChannelId(DeleteNfcKeyTask.this.aid);
                        deleteCardBean.setKeyValue(DeleteNfcKeyTask.this.sessionId);
                        deleteCardBean.setTransactionId(DeleteNfcKeyTask.this.cardSerial);
                        deleteCardBean.setTimestamp(DeleteNfcKeyTask.this.startTime);
                        deleteCardBean.setKeyToken(DeleteNfcKeyTask.this.token);
                        deleteCardBean.setSignData(DeleteNfcKeyTask.this.signData);
                        // Whole-card removal sends the type-1004 request with the same fields; a
                        // failure also stops the run here.
                        Response deleteCardStatus = new StatusQuery(deleteCardBean.buildType1004Params()).getStatus();
                        if (!deleteCardStatus.isSuccess()) {
                            DeleteNfcKeyTask.this.callback.onResult(new NfcApiResponse(deleteCardStatus.getCode(), deleteCardStatus.getMessage()));
                            return;
                        }
                    }
                    // The detail request repeats the transaction fields and adds the car key info
                    // as a JSON string.
                    KeyRequestBean detailBean = new KeyRequestBean();
                    detailBean.setBizId(DeleteNfcKeyTask.this.appId);
                    detailBean.setAppName(DeleteNfcKeyTask.this.cardNo);
                    detailBean.setChannelId(DeleteNfcKeyTask.this.aid);
                    detailBean.setKeyValue(DeleteNfcKeyTask.this.sessionId);
                    detailBean.setTransactionId(DeleteNfcKeyTask.this.cardSerial);
                    detailBean.setTimestamp(DeleteNfcKeyTask.this.startTime);
                    detailBean.setKeyToken(DeleteNfcKeyTask.this.token);
                    detailBean.setSignData(DeleteNfcKeyTask.this.signData);
                    KeyRequestBean keyInfoBean = new KeyRequestBean();
                    // userId goes in as the card number and cardId as the vehicle id.
                    keyInfoBean.setCardNo(DeleteNfcKeyTask.this.userId);
                    keyInfoBean.setVehicleId(DeleteNfcKeyTask.this.cardId);
                    // Timestamp and end date both get the run's startTime formatted with the same
                    // pattern, so the two values are always equal.
                    keyInfoBean.setTimestamp(DKDate.formatTime("yyyy-MM-dd HH:mm:ss", new Long(DeleteNfcKeyTask.this.startTime).longValue()));
                    keyInfoBean.setEndDate(DKDate.formatTime("yyyy-MM-dd HH:mm:ss", new Long(DeleteNfcKeyTask.this.startTime).longValue()));
                    keyInfoBean.setKeyId(DeleteNfcKeyTask.this.keyId);
                    keyInfoBean.setOperationAuthority("1");
                    keyInfoBean.setKeyType("1");
                    detailBean.setCarExtraInfo(new JSONObject(keyInfoBean.buildKeyInfoParams()).toString());
                    Response detail = new DetailQuery(detailBean.buildCarParams()).getDetail();
                    // The result is uploaded before the callback, with the fixed value 2, a status
                    // of 0 when the detail query succeeded and 1 otherwise, and the device brand.
                    // The callback then gets the detail query's code and message whether or not it
                    // succeeded.
                    new NfcResultUploader(DeleteNfcKeyTask.this.cardId, 2, DeleteNfcKeyTask.this.nfcToken, detail.isSuccess() ? 0 : 1, Build.BRAND).upload();
                    DeleteNfcKeyTask.this.callback.onResult(new NfcApiResponse(detail.getCode(), detail.getMessage()));
                }
            }
        });
        this.thread.start();
        return null;
    }

    /**
     * Builds the command list for the read step: each of the two fixed command strings gets the
     * checker pattern .*9000, and the next step is set to "0".
     */
    private static CommandInfo buildCommandInfo() {
        String[] commandStrings = {"00A404000FA000004741434E46434B4559000000", "80CC000000"};
        CommandInfo commandInfo = new CommandInfo();
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < 2; i++) {
            Command command = new Command();
            command.setCommand(commandStrings[i]);
            command.setChecker(".*9000");
            arrayList.add(command);
        }
        commandInfo.setCommands(arrayList);
        commandInfo.setNextStep("0");
        return commandInfo;
    }
}
