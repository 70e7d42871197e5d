/*
 * Adds an NFC key on a background thread by running a fixed chain of requests, and reports one
 * outcome through the callback. The worker reads the chip serial, checks the local key info and
 * business info, gets a signature, and checks the toggle and, if needed, the flag. It then opens a
 * transaction and sends a status request carrying fixed commands, and from the parsed status picks
 * one of two card requests before a detail request and a result upload. Each step stores its
 * output in an instance field that later steps read, so the steps must run in this order. Any
 * failed step reports its own code and message and ends the run.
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
import com.quariria.key.nfc.interanl.dk.bean.NfcKeyInfo;
import com.quariria.key.nfc.interanl.dk.bean.PersonalizedKeyBean;
import com.quariria.key.nfc.interanl.dk.command.BusinessInfoQuery;
import com.quariria.key.nfc.interanl.dk.command.KeyInfoQuery;
import com.quariria.key.nfc.interanl.dk.command.NfcResultUploader;
import com.quariria.key.nfc.interanl.dk.command.PersonalizeKeyRequest;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.bean.KeyRequestBean;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.bean.ReadIdBean;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.request.DetailQuery;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.request.FlagQuery;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.request.StatusQuery;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.request.ToggleQuery;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.request.TransactionQuery;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.request.ValueQuery;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.BusinessBean;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.SignDataBean;
import com.quariria.key.tools.DKDate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds the values given at construction and the values each step produces; one instance runs at
 * most one worker thread at a time.
 */
public final class AddNfcKeyWithDataTask<T> {

    /**
     * Key id read from the business-info response; passed to the personalize request and to the
     * key-info parameters of the detail request.
     */
    private String keyId;

    /**
     * Chip serial from the first query; it is the key for the key-info and business-info queries,
     * the user id of the sign request, and a field of the upload.
     */
    private String cardSerial;

    private final String instanceAid;

    private final String tsmId;

    private final String appId;

    private final String serviceId;

    private final String deviceId;

    private final String userId;

    private final String appSecret;

    /**
     * Epoch milliseconds as text, taken once per run; every request shares it, and it is later
     * parsed back to a long and formatted as a date.
     */
    private String startTime;

    /**
     * Signature from the sign step; every request after it carries this value.
     */
    private String signData;

    /**
     * Toggle result; when false, the flag check must also pass before the flow goes on.
     */
    private Boolean hasKey;

    private Boolean keyAvailable;

    /**
     * Result of the transaction query; it is sent as the transaction id in every later request.
     */
    private String authCode;

    /**
     * 1 or 2, chosen from the filtered status results; it selects both the personalize operation
     * and whether the 1006 or the 1007 request is sent.
     */
    private int operationType;

    private final QuaririaNfcCallback callback;

    /**
     * Thread of the current or last run; execute reads its state to refuse a second run while one
     * is still alive.
     */
    private Thread worker;

    public AddNfcKeyWithDataTask(String instanceAid, String tsmId, String appId, String serviceId,
                                 String deviceId, String userId, String appSecret,
                                 QuaririaNfcCallback callback) {
        this.callback = callback;

        this.tsmId = tsmId;
        this.instanceAid = instanceAid;
        this.appId = appId;
        this.serviceId = serviceId;
        this.deviceId = deviceId;
        this.userId = userId;
        this.appSecret = appSecret;

    }

    /**
     * Starts the flow on a new thread only when no worker exists or the last one has terminated.
     * Results arrive only through the callback, on the worker thread, and a call made while a
     * worker is still alive throws IllegalStateException.
     */
    public final Response<T> execute() {
        if (worker == null || worker.getState() == Thread.State.TERMINATED) {
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Taken once here and reused below, so all requests of one run carry the same
                    // timestamp.
                    startTime = String.valueOf(System.currentTimeMillis());

                    KeyRequestBean keyRequestBean = new KeyRequestBean();
                    keyRequestBean.setBizId(appId);
                    keyRequestBean.setAppName(serviceId);
                    keyRequestBean.setChannelId(deviceId);
                    keyRequestBean.setKeyValue(userId);
                    keyRequestBean.setTimestamp(startTime);
                    // The first step, the chip serial query, is built from biz id, app name,
                    // channel id, key value and the timestamp.
                    ValueQuery nfcChipSnQuery = new ValueQuery(keyRequestBean.buildChannelTimeParams());

                    Response<String> serialResponse = nfcChipSnQuery.getValue();
                    if (serialResponse.isSuccess()) {
                        cardSerial = serialResponse.getResult();
                    } else {
                        callback.onResult(new NfcApiResponse(serialResponse.getCode(), serialResponse.getMessage()));
                        return;
                    }
                    KeyInfoQuery keyInfoQuery = new KeyInfoQuery(instanceAid, cardSerial);
                    Response<NfcKeyInfo> keyInfoResponse = keyInfoQuery.getKeyInfo();
                    if (!keyInfoResponse.isSuccess()) {
                        callback.onResult(new NfcApiResponse(keyInfoResponse.getCode(), keyInfoResponse.getMessage()));
                        return;
                    }
                    NfcKeyInfo keyInfo = (NfcKeyInfo) keyInfoResponse.getResult();
                    // A card already reported for this instance AID ends the run with code 20004
                    // before any later step runs.
                    if (keyInfo.hasNFCCard()) {
                        callback.onResult(new NfcApiResponse(20004));
                        return;
                    }
                    BusinessInfoQuery businessInfoQuery = new BusinessInfoQuery(instanceAid, cardSerial);
                    Response<BusinessBean> businessInfoResponse = businessInfoQuery.getBusinessInfo();
                    if (businessInfoResponse.isSuccess()) {
                        keyId = businessInfoResponse.getResult().getKeyId();
                    } else {
                        callback.onResult(new NfcApiResponse(businessInfoResponse.getCode(), businessInfoResponse.getMessage()));
                        return;
                    }
                    KeyRequestBean keyRequest = new KeyRequestBean();
                    keyRequest.setBizId(appId);
                    // The app secret goes in the app-id slot and the chip serial in the user-id
                    // slot of the sign request.
                    keyRequest.setAppId(appSecret);
                    keyRequest.setUserId(cardSerial);
                    keyRequest.setTimestamp(startTime);

                    // Sign request built with the argument "1"; its signature is attached to every
                    // later request.
                    DigitalKeyManager digitalKeyManager = new DigitalKeyManager(keyRequest.buildUserParams(), "1");
                    Response<SignDataBean> signDataResponse =
                            digitalKeyManager.signData();
                    if (signDataResponse.isSuccess()) {
                        signData = signDataResponse.getResult().getSignData();
                    } else {
                        callback.onResult(new NfcApiResponse(signDataResponse.getCode(), signDataResponse.getMessage()));
                        return;
                    }

                    KeyRequestBean keyRequestBean1 = new KeyRequestBean();
                    keyRequestBean1.setBizId(appId);
                    keyRequestBean1.setChannelId(deviceId);
                    keyRequestBean1.setKeyValue(userId);
                    keyRequestBean1.setTimestamp(startTime);
                    keyRequestBean1.setSignData(signData);
                    ToggleQuery checkToggleQuery = new ToggleQuery(keyRequestBean1.buildSimpleSignedParams());

                    Response<Boolean> checkToggleResponse = checkToggleQuery.check();
                    if (checkToggleResponse.isSuccess()) {
                        hasKey = checkToggleResponse.getResult();
                    } else {
                        callback.onResult(new NfcApiResponse(checkToggleResponse.getCode(), checkToggleResponse.getMessage()));
                        return;
                    }
                    // The flag check runs only when the toggle reports false; a true toggle goes
                    // straight to the transaction step.
                    if (!hasKey) {
                        KeyRequestBean keyRequestBean2 = new KeyRequestBean();
                        keyRequestBean2.setBizId(appId);
                        keyRequestBean2.setChannelId(deviceId);
                        keyRequestBean2.setKeyValue(userId);
                        keyRequestBean2.setTimestamp(startTime);
                        keyRequestBean2.setSignData(signData);
                        FlagQuery checkFlagQuery = new FlagQuery(keyRequestBean2.buildSimpleSignedParams());
                        Response<Boolean> queryFlagResponse = checkFlagQuery.checkFlag();
                        if (queryFlagResponse.isSuccess()) {
                            keyAvailable = queryFlagResponse.getResult();
                        } else {
                            callback.onResult(new NfcApiResponse(queryFlagResponse.getCode(), queryFlagResponse.getMessage()));
                            return;
                        }
                        // A false flag ends the run and reports the flag response's own code and
                        // message.
                        if (!keyAvailable) {
                            callback.onResult(new NfcApiResponse(queryFlagResponse.getCode(), queryFlagResponse.getMessage()));
                            return;
                        }
                    }

                    KeyRequestBean keyRequestBean3 = new KeyRequestBean();
                    keyRequestBean3.setBizId(appId);
                    keyRequestBean3.setAppName(serviceId);
                    keyRequestBean3.setChannelId(deviceId);
                    keyRequestBean3.setKeyValue(userId);
                    keyRequestBean3.setTimestamp(startTime);
                    keyRequestBean3.setSignData(signData);
                    // The transaction result becomes the transaction id for the status, card and
                    // detail requests.
                    TransactionQuery applyQuery = new TransactionQuery(keyRequestBean3.buildSignedParamsWithBizId());
                    Response<String> transactionResponse = applyQuery.getTransaction();
                    if (transactionResponse.isSuccess()) {
                        authCode = transactionResponse.getResult();
                    } else {
                        callback.onResult(new NfcApiResponse(transactionResponse.getCode(), transactionResponse.getMessage()));
                        return;
                    }
                    KeyRequestBean keyRequestBean4 = new KeyRequestBean();
                    keyRequestBean4.setBizId(appId);
                    keyRequestBean4.setAppName(serviceId);
                    keyRequestBean4.setChannelId(deviceId);
                    keyRequestBean4.setKeyValue(userId);
                    keyRequestBean4.setTransactionId(authCode);
                    keyRequestBean4.setTimestamp(startTime);
                    // The key token is empty here because the personalize token is only obtained
                    // after this request.
                    keyRequestBean4.setKeyToken("");
                    keyRequestBean4.setSignData(signData);
                    // The fixed command list from buildCommandInfo is serialized to JSON with Gson
                    // and sent as the command field of this type 1009 request.
                    keyRequestBean4.setCommand(new Gson().toJson(buildCommandInfo()));
                    StatusQuery readIdQuery = new StatusQuery(keyRequestBean4.buildType1009Params());
                    Response<String> readIdResponse = readIdQuery.getStatus();
                    if (!readIdResponse.isSuccess()) {
                        callback.onResult(new NfcApiResponse(readIdResponse.getCode(), readIdResponse.getMessage()));
                        return;
                    }
                    Gson gson = new Gson();
                    // The status result is parsed as JSON into a bean that holds a succeed flag
                    // and a list of results.
                    ReadIdBean readIdBean = gson.fromJson(readIdResponse.getResult().toString(), ReadIdBean.class);
                    // Keep only the results that report a successful status word
                    if (readIdBean != null) {
                        // After a removal, i is decremented so the element that shifted into slot
                        // i is checked too; for results ending 9000, X, 9000, index 1 is removed,
                        // i returns to 1 and the last entry is checked and kept.
                        for (int i = 0; i < readIdBean.getResults().size(); i++) {
                            if (!readIdBean.getResults().get(i).result.matches(".*9000")) {
                                readIdBean.getResults().remove(i);
                                i--;
                            }
                        }
                    }
                    // 2: a key is added to an existing card, 1: a new card is added
                    if (readIdBean != null && readIdBean.isSucceed() && readIdBean.getResults().size() > 0) {
                        // Type 2 needs a parsed bean, a true succeed flag and at least one result
                        // left after the filter; a null bean, a false flag, or two results that
                        // are both filtered out all lead to type 1.
                        operationType = 2;
                    } else {
                        operationType = 1;
                    }
                    // Personalize request with a null fourth argument; its token becomes the key
                    // token for the card request and the detail request.
                    PersonalizeKeyRequest personalizeKeyRequest = new PersonalizeKeyRequest(instanceAid,
                            keyId, operationType, null, cardSerial);
                    Response<PersonalizedKeyBean> keyTokenResponse = personalizeKeyRequest.query();
                    if (keyTokenResponse.isSuccess()) {
                        String token = keyTokenResponse.getResult().getToken();
                        StatusQuery cardQuery;
                        Response<String> cardInfoResponse;
                        // Type 1 sends a 1006 request and type 2 a 1007 request; both carry the
                        // same fields and differ only in the builder used.
                        if (operationType == 1) {
                            LogUtils.i(this, "---KEY_OPERATION_ADD_CARD");
                            KeyRequestBean keyRequestBean5 = new KeyRequestBean();
                            keyRequestBean5.setBizId(appId);
                            keyRequestBean5.setAppName(serviceId);
                            keyRequestBean5.setChannelId(deviceId);
                            keyRequestBean5.setKeyValue(userId);
                            keyRequestBean5.setTransactionId(authCode);
                            keyRequestBean5.setTimestamp(startTime);
                            keyRequestBean5.setKeyToken(token);
                            keyRequestBean5.setSignData(signData);
                            cardQuery = new StatusQuery(keyRequestBean5.buildType1006Params());
                            cardInfoResponse = cardQuery.getStatus();
                        } else {
                            LogUtils.i(this, "---KEY_OPERATION_ADD_KEY");
                            KeyRequestBean keyRequestBean6 = new KeyRequestBean();
                            keyRequestBean6.setBizId(appId);
                            keyRequestBean6.setAppName(serviceId);
                            keyRequestBean6.setChannelId(deviceId);
                            keyRequestBean6.setKeyValue(userId);
                            keyRequestBean6.setTransactionId(authCode);
                            keyRequestBean6.setTimestamp(startTime);
                            keyRequestBean6.setKeyToken(token);
                            keyRequestBean6.setSignData(signData);
                            cardQuery = new StatusQuery(keyRequestBean6.buildType1007Params());
                            cardInfoResponse = cardQuery.getStatus();
                        }

                        // The detail request runs only after the card request succeeds; a failed
                        // card request reports its own code and message instead.
                        if (cardInfoResponse.isSuccess()) {
                            KeyRequestBean keyRequestBean7 = new KeyRequestBean();
                            keyRequestBean7.setBizId(appId);
                            keyRequestBean7.setAppName(serviceId);
                            keyRequestBean7.setChannelId(deviceId);
                            keyRequestBean7.setKeyValue(userId);
                            keyRequestBean7.setTransactionId(authCode);
                            keyRequestBean7.setTimestamp(startTime);
                            keyRequestBean7.setKeyToken(token);
                            keyRequestBean7.setSignData(signData);
                            // This second bean only builds the key-info map, which JSONObject
                            // serializes and which is attached to the detail request as car extra
                            // info.
                            KeyRequestBean keyRequestBean8 = new KeyRequestBean();
                            keyRequestBean8.setCardNo(tsmId);
                            keyRequestBean8.setVehicleId(instanceAid);
                            // The timestamp and the end date both get the run's start time
                            // formatted as yyyy-MM-dd HH:mm:ss, so the two fields are equal.
                            keyRequestBean8.setTimestamp(DKDate.formatTime("yyyy-MM-dd HH:mm:ss", Long.parseLong(startTime)));
                            keyRequestBean8.setEndDate(DKDate.formatTime("yyyy-MM-dd HH:mm:ss", Long.parseLong(startTime)));
                            keyRequestBean8.setKeyId(keyId);
                            keyRequestBean8.setOperationAuthority("1");
                            keyRequestBean8.setKeyType("1");
                            JSONObject json = new JSONObject(keyRequestBean8.buildKeyInfoParams());
                            keyRequestBean7.setCarExtraInfo(json.toString());
                            DetailQuery detailQuery = new DetailQuery(keyRequestBean7.buildCarParams());
                            Response<String> response = detailQuery.getDetail();
                            // The upload sends 0 for a successful detail request and 1 otherwise,
                            // together with the device brand, and is issued before the callback.
                            new NfcResultUploader(instanceAid, 1, cardSerial, (response.isSuccess() ? 0 : 1), Build.BRAND).upload();
                            // Success or not, the detail response's code and message are the final
                            // result reported for the run.
                            callback.onResult(new NfcApiResponse(response.getCode(), response.getMessage()));
                        } else {
                            callback.onResult(new NfcApiResponse(cardInfoResponse.getCode(), cardInfoResponse.getMessage()));
                        }
                    } else {
                        callback.onResult(new NfcApiResponse(keyTokenResponse.getCode(), keyTokenResponse.getMessage()));
                    }
                }
            });
            worker.start();
            // Returns at once without waiting for the worker; the outcome reaches the caller only
            // through the callback.
            return null;
        }
        throw new IllegalStateException("Cannot execute task: the task is already running.");
    }

    /**
     * Builds the fixed two-command list sent with the 1009 request; each command gets the checker
     * pattern .*9000, which the results filter also uses, and the list gets next step "0".
     */
    private static CommandInfo buildCommandInfo() {
        String[] command = {
                "00A404000FA000004741434E46434B4559000000",
                "80CC000000"
        };
        CommandInfo commandInfo = new CommandInfo();
        List<Command> commands = new ArrayList<>();
        for (String com : command) {
            Command command1 = new Command();
            command1.setCommand(com);
            command1.setChecker(".*9000");
            commands.add(command1);
        }
        commandInfo.setCommands(commands);
        commandInfo.setNextStep("0");
        return commandInfo;
    }
}
