/*
 * Enables an NFC key on a background thread. It reads the CPLC string and asks the server whether
 * the vin already has an NFC card. It then obtains a key ID and sign data, makes sure the wallet
 * is logged in and opens a transaction. A reader probe inside that transaction decides whether to
 * issue a card or a key, and the result is personalized, issued, finished and reported to the
 * server. Each step stores its result in a field (cplcStr, keyId, singData, transactionID,
 * keyOperationType) that later parameter builders read, so the steps must run in this order. A
 * failing step reports its code and message through the callback and stops the run, and execute
 * returns null, so callers see results only through the callback.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.oppo.business;

import android.os.Build;

import com.finshell.wallet.key.model.Command;
import com.finshell.wallet.key.model.CommandInfo;
import com.google.gson.Gson;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.bean.NfcKeyInfo;
import com.quariria.key.nfc.interanl.dk.bean.PersonalizedKeyBean;
import com.quariria.key.nfc.interanl.dk.business.NFCResultNotifyDKServer;
import com.quariria.key.nfc.interanl.dk.business.QueryNfcKeyInfoFromServer;
import com.quariria.key.nfc.interanl.dk.business.QuerySignDataFromServer;
import com.quariria.key.nfc.interanl.dk.business.RequestBusinessID;
import com.quariria.key.nfc.interanl.dk.business.RequestPersonalizeFromServer;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.bean.OppoBean;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.bean.ReadIdBean;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.subbusiness.BeginTransaction;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.subbusiness.ExecuteTransaction;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.subbusiness.FinishTransaction;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.subbusiness.QueryCplc;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.subbusiness.QueryLoginStatus;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.subbusiness.RequestLogin;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.BusinessBean;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.SignDataBean;
import com.quariria.key.tools.DKDate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EnableNfcKey<T> implements Call<T> {
    private final String packageName;
    private final String channelID;
    private final String appName;
    private final String aid;
    private final QuaririaNfcCallback nfcCallback;
    private final String spID;
    private final String vin;
    private final String carMode;
    /**
     * Holds the worker started by the last execute call, so that a second call can be refused
     * while that worker is still alive.
     */
    private Thread execThread;
    /**
     * Filled in step by step inside run; timestamp is set first because every parameter builder
     * and ExtaraInfoString read it.
     */
    private String timestamp, singData, keyId, cplcStr;
    /**
     * isLogin comes from the login-status query; loginStatus is set only when that query says the
     * session is not logged in.
     */
    private Boolean isLogin, loginStatus;
    private String transactionID;
    /**
     * 1 means issue a card and 2 means issue a key; it is chosen from the reader probe result and
     * also sent to the personalization request.
     */
    private int keyOperationType;

    public EnableNfcKey(String vin, String carMode, String aid, String appName, String channelID, String packageName, String spID,
                        QuaririaNfcCallback nfcCallback) {
        this.nfcCallback = nfcCallback;
        this.carMode = carMode;
        this.vin = vin;
        this.aid = aid;
        this.appName = appName;
        this.channelID = channelID;
        this.packageName = packageName;
        this.spID = spID;
    }

    @Override
    public Response<T> execute() {
        // A new worker may start only when none exists yet or the previous one has reached
        // TERMINATED; otherwise the call throws and nothing new runs.
        if (execThread != null && execThread.getState() != Thread.State.TERMINATED) {
            throw new IllegalStateException("Cannot execute task: the task is already running.");
        }
        execThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Taken once per run, so every request in this run and both dates in the extra
                // info share the same millisecond value.
                timestamp = String.valueOf(System.currentTimeMillis());
                /** 请求1 查询cplc 调用服务提供接口*/
                Response response = new QueryCplc(genParamBean().getCplcToParam()).execute();
                if (response.isSuccess()) {
                    cplcStr = (String) response.getResult();
                } else {
                    nfcCallback.onResult(new NfcApiResponse(response.getCode(), response.getMessage()));
                    return;
                }

                /** 请求2 查询 Nfc 可以开通*/
                response = new QueryNfcKeyInfoFromServer(vin, cplcStr).execute();
                if (response.isSuccess()) {
                    NfcKeyInfo canAddNFCResponse = (NfcKeyInfo) response.getResult();
                    // When the server reports an existing card for this vin and CPLC, the run ends
                    // with code 20004 and no key ID, login or transaction is requested.
                    if (canAddNFCResponse.hasNFCCard()) {
                        nfcCallback.onResult(new NfcApiResponse(20004));
                        return;
                    }
                } else {
                    nfcCallback.onResult(new NfcApiResponse(response.getCode(), response.getMessage()));
                    return;
                }

                /** 请求3 查询 keyID 调用  DKSdk业务*/
                response = new RequestBusinessID(vin, cplcStr).execute();
                if (response.isSuccess()) {
                    BusinessBean result = (BusinessBean) response.getResult();
                    keyId = result.getKeyId();
                } else {
                    nfcCallback.onResult(new NfcApiResponse(response.getCode(), response.getMessage()));
                    return;
                }

                /** 请求4 查询签名signdata 调用服务提供接口 */
                response = new QuerySignDataFromServer(singData().singDataToParam(), "1").execute();
                if (response.isSuccess()) {
                    SignDataBean signDataResponse = (SignDataBean) response.getResult();
                    singData = signDataResponse.getSignData();
                } else {
                    nfcCallback.onResult(new NfcApiResponse(response.getCode(), response.getMessage()));
                    return;
                }

                /** 请求5 是否登录 调用服务提供接口*/
                response = new QueryLoginStatus(isLoginParamBean(singData).isLoginToParam()).execute();
                if (response.isSuccess()) {
                    isLogin = (Boolean) response.getResult();
                } else {
                    nfcCallback.onResult(new NfcApiResponse(response.getCode(), response.getMessage()));
                    return;
                }

                /**　请求6 登录 调用服务提供接口 */
                if (!isLogin) {
                    response = new RequestLogin(isLoginParamBean(singData).isLoginToParam()).execute();
                    if (response.isSuccess()) {
                        loginStatus = (Boolean) response.getResult();
                    } else {
                        nfcCallback.onResult(new NfcApiResponse(response.getCode(), response.getMessage()));
                        return;
                    }
                    if (!loginStatus) {
                        nfcCallback.onResult(new NfcApiResponse(response.getCode(), response.getMessage()));
                        return;
                    }
                }

                /**　请求7 查询交易号 调用服务提供接口*/
                response = new BeginTransaction(transIdParamBean(singData).getTansIDctransToParam()).execute();
                if (response.isSuccess()) {
                    transactionID = (String) response.getResult();
                } else {
                    nfcCallback.onResult(new NfcApiResponse(response.getCode(), response.getMessage()));
                    return;
                }

                /**　请求8 查询可读遥控器 调用服务提供接口 */
                response = new ExecuteTransaction(personalParamBean("", singData).getPersonalToParam()).execute();
                if (!response.isSuccess()) {
                    new FinishTransaction(finishParamBean("", singData).finishransToParam()).execute();
                    nfcCallback.onResult(new NfcApiResponse(response.getCode(), response.getMessage()));
                    return;
                }

                /**　解析 查询可读遥控器 结果*/
                Gson gson = new Gson();
                // The probe result is turned back into text with toString and parsed by Gson; a
                // null parse result skips the filtering below.
                ReadIdBean readIdBean = gson.fromJson(response.getResult().toString(), ReadIdBean.class);
                if (readIdBean != null) {
                    // Keeps only entries whose result ends in 9000. For example, [ok, bad,
                    // ok] becomes [ok, ok]: the bad entry at i=1 is removed, and the next entry is
                    // then checked at index 1.
                    for (int i = 0; i < readIdBean.getResults().size(); i++) {
                        if (!readIdBean.getResults().get(i).result.matches(".*9000")) {
                            readIdBean.getResults().remove(i);
                            // stay on this index: the next entry has shifted into it
                            i--;
                        }
                    }
                }

                // 1: add card, 2: add key
                if (readIdBean != null && readIdBean.isSucceed() && readIdBean.getResults().size() > 0) {
                    keyOperationType = 2;
                } else {
                    keyOperationType = 1;
                }

                /**　请求9 个人化 调用 DKSdk业务*/
                response = new RequestPersonalizeFromServer(vin, keyId, keyOperationType, null, cplcStr).execute();
                if (response.isSuccess()) {
                    PersonalizedKeyBean personalizedKeyResponse = (PersonalizedKeyBean) response.getResult();
                    String token = personalizedKeyResponse.getToken();

                    // Both branches use the same executeParamBean values and differ only in which
                    // parameter form, card or key, is sent to the transaction.
                    if (keyOperationType == 1) {
                        LogUtils.i(this, "---KEY_OPERATION_ADD_CARD");
                        response = new ExecuteTransaction(executeParamBean(token, singData).getissueCardtransToParam()).execute();
                    } else {
                        LogUtils.i(this, "---KEY_OPERATION_ADD_KEY");
                        response = new ExecuteTransaction(executeParamBean(token, singData).getissueKeytransToParam()).execute();
                    }
                    if (!response.isSuccess()) {
                        // On a failed issue, the transaction is finished and the server is
                        // notified with status 1 before the callback reports the issue error.
                        new FinishTransaction(finishParamBean(token, singData).finishransToParam()).execute();
                        new NFCResultNotifyDKServer(vin, 1, cplcStr, 1, Build.BRAND).execute();
                        nfcCallback.onResult(new NfcApiResponse(response.getCode(), response.getMessage()));
                        return;
                    }

                    /** 完成issue     */
                    response = new FinishTransaction(finishParamBean(token, singData).finishransToParam()).execute();
                    // The server receives 0 only when finishing succeeded, for example a failed
                    // finish reports 1; the callback carries the finish response's own code and
                    // message in both cases.
                    int STATUS_CODE = (response.isSuccess() ? 0 : 1);

                    /** 上报结果 DKServer业务*/

                    new NFCResultNotifyDKServer(vin, 1, cplcStr, STATUS_CODE, Build.BRAND).execute();
                    nfcCallback.onResult(new NfcApiResponse(response.getCode(), response.getMessage()));
                } else {
                    nfcCallback.onResult(new NfcApiResponse(response.getCode(), response.getMessage()));
                }
            }
        });
        execThread.start();

        return null;
    }


    /**
     * Parameters for the CPLC query: identity fields and the run timestamp, with no signature
     * because none exists yet at step 1.
     */
    private OppoBean genParamBean() {
        OppoBean bean = new OppoBean();
        bean.setAid(aid);
        bean.setAppName(appName);
        bean.setChannelID(channelID);
        bean.setPackageName(packageName);
        bean.setTimestamp(timestamp);
        return bean;
    }

    /**
     * Parameters for the login-status query and the login request; both steps use this same form.
     */
    private OppoBean isLoginParamBean(String singData) {
        OppoBean bean = new OppoBean();
        bean.setAid(aid);
        bean.setChannelID(channelID);
        bean.setPackageName(packageName);
        bean.setTimestamp(timestamp);
        bean.setSignData(singData);
        return bean;
    }

    /**
     * Parameters for the sign-data request; it reads cplcStr, so it is only valid after step 1 has
     * stored it.
     */
    private OppoBean singData() {
        OppoBean bean = new OppoBean();
        bean.setAid(aid);
        bean.setSpID(spID);
        bean.setCplc(cplcStr);
        bean.setTimestamp(timestamp);
        return bean;
    }

    private OppoBean transIdParamBean(String singData) {
        OppoBean bean = new OppoBean();
        bean.setAid(aid);
        bean.setAppName(appName);
        bean.setChannelID(channelID);
        bean.setPackageName(packageName);
        bean.setTimestamp(timestamp);
        bean.setSignData(singData);
        return bean;
    }

    /**
     * Parameters for the issue command; it carries transactionID from step 7 and the
     * personalization token.
     */
    private OppoBean executeParamBean(String token, String singData) {
        OppoBean bean = new OppoBean();
        bean.setAid(aid);
        bean.setAppName(appName);
        bean.setChannelID(channelID);
        bean.setPackageName(packageName);
        bean.setTransactionID(transactionID);
        bean.setTimestamp(timestamp);
        bean.setToken(token);
        bean.setSignData(singData);
        return bean;
    }

    /**
     * Same fields as the issue form, plus the reader commands from getKeyReader serialized by Gson
     * into the command string.
     */
    private OppoBean personalParamBean(String token, String singData) {
        OppoBean bean = new OppoBean();
        bean.setAid(aid);
        bean.setAppName(appName);
        bean.setChannelID(channelID);
        bean.setPackageName(packageName);
        bean.setTransactionID(transactionID);
        bean.setTimestamp(timestamp);
        bean.setToken(token);
        bean.setSignData(singData);
        Gson gson = new Gson();
        bean.setCommand(gson.toJson(getKeyReader()));
        return bean;
    }

    /**
     * Parameters for finishing a transaction; besides the shared fields it attaches the JSON built
     * by ExtaraInfoString.
     */
    private OppoBean finishParamBean(String token, String singData) {
        OppoBean bean = new OppoBean();
        bean.setAid(aid);
        bean.setAppName(appName);
        bean.setChannelID(channelID);
        bean.setPackageName(packageName);
        bean.setTransactionID(transactionID);
        bean.setTimestamp(timestamp);
        bean.setToken(token);
        bean.setSignData(singData);
        bean.setExtraInfo(ExtaraInfoString());
        return bean;
    }

    /**
     * Both the timestamp and the end date are the run timestamp formatted as "yyyy-MM-dd
     * HH:mm:ss", and authority and key type are fixed at "1"; Long.parseLong throws if timestamp
     * is still null, so this works only inside a started run.
     */
    private String ExtaraInfoString() {
        OppoBean bean = new OppoBean();
        bean.setCarMode(carMode);
        bean.setCarCode(vin);
        bean.setTimestamp(DKDate.formatTime("yyyy-MM-dd HH:mm:ss", Long.parseLong(timestamp)));
        bean.setEndDate(DKDate.formatTime("yyyy-MM-dd HH:mm:ss", Long.parseLong(timestamp)));
        bean.setKeyId(keyId);
        bean.setOperationAuthority("1");
        bean.setKeyType("1");
        JSONObject jsonObj = new JSONObject(bean.ExtaraInfoParam());
        return jsonObj.toString();
    }

    /**
     * Builds two reader commands, each with checker ".*9000" so that a reply is accepted only when
     * it ends in 9000, and sets the next step to "0".
     */
    private CommandInfo getKeyReader() {
        String[] cmd = {"00A404000FA000004741434E46434B4559000000", "80CC000000"};
        CommandInfo commandInfo = new CommandInfo();
        List<Command> commands = new ArrayList<>();
        for (int i = 0; i < cmd.length; i++) {
            Command command = new Command();
            command.setCommand(cmd[i]);
            command.setChecker(".*9000");
            commands.add(command);
        }
        commandInfo.setCommands(commands);
        commandInfo.setNextStep("0");
        return commandInfo;

    }
}
