/*
 * Removes the car key from the wallet on a background thread, then reports the outcome to the
 * server and to the callback. The steps run in a fixed order: read the cplc, ask the server
 * whether this VIN and cplc have an NFC card, fetch a delete token and key id, get signature data,
 * check the wallet login, open a transaction, read the stored key ids, then delete either one key
 * or the whole card and finish the transaction. Values from earlier steps (cplcStr, token, keyId,
 * transactionID, singData, timestamp) are kept in fields and read by the bean builders, so those
 * builders rely on this order. Each failing step reports its code and message and ends the run.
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
import com.quariria.key.nfc.interanl.dk.bean.DeleteNfcKeyBean;
import com.quariria.key.nfc.interanl.dk.bean.NfcKeyInfo;
import com.quariria.key.nfc.interanl.dk.business.NFCResultNotifyDKServer;
import com.quariria.key.nfc.interanl.dk.business.QueryDeleteTokenFromServer;
import com.quariria.key.nfc.interanl.dk.business.QueryNfcKeyInfoFromServer;
import com.quariria.key.nfc.interanl.dk.business.QuerySignDataFromServer;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.bean.OppoBean;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.bean.ReadIdBean;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.subbusiness.BeginTransaction;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.subbusiness.ExecuteTransaction;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.subbusiness.FinishTransaction;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.subbusiness.QueryCplc;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.subbusiness.QueryLoginStatus;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.subbusiness.RequestLogin;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.SignDataBean;
import com.quariria.key.tools.DKDate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DeleteNfcKey<T> implements Call<T> {
    private Thread execThread;
    private final QuaririaNfcCallback nfcCallback;
    private final String carMode;
    private final String vin;
    private final String aid;
    private final String appName;
    private final String channelID;
    private final String packageName;
    private String cplcStr;
    private String token;
    private String keyId;
    private String transactionID;

    private Boolean isLogin;
    private Boolean loginStatus;
    private String timestamp;
    private String spID;
    private String singData;
    /**
     * 1 means delete the whole card and 2 means delete a single key by id; the value is chosen in
     * step 9 from the number of key ids read.
     */
    private int keyOperationType;
    public DeleteNfcKey(String vin, String carMode, String aid, String appName, String channelID, String packageName, String spID, QuaririaNfcCallback nfcCallback) {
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
        // A second execute while the earlier thread is still alive throws; after it terminates,
        // the instance can run again, and the new run overwrites every field.
        if (execThread != null && execThread.getState() != Thread.State.TERMINATED) {
            throw new IllegalStateException("Cannot execute task: the task is already running.");
        }
        execThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // Without a callback no step runs at all, so nothing is read, deleted or reported
                // to the server.
                if (nfcCallback == null) {
                    return;
                }
                // Shared by every bean of this run. ExtaraInfoString also parses it back to
                // milliseconds, so it must hold the digits produced here.
                timestamp = String.valueOf(System.currentTimeMillis());
                /**
                 * 删除
                 * 1. 查询cplc
                 */
                Response cplcResult = new QueryCplc(genParamBean().getCplcToParam()).execute();
                if (cplcResult.isSuccess()) {
                    cplcStr = (String) cplcResult.getResult();
                } else {
                    nfcCallback.onResult(new NfcApiResponse(cplcResult.getCode(), cplcResult.getMessage()));
                    return;
                }
                /**
                 * 2. 读取SE-Id判断是否有数字车钥匙
                 */
                Response<NfcKeyInfo> keyReaderIDResponse = new QueryNfcKeyInfoFromServer(vin, cplcStr).execute();
                // Only the success of the server call is checked here; whether a card exists is
                // decided from its result just below.
                if (!keyReaderIDResponse.isSuccess()) {
                    nfcCallback.onResult(new NfcApiResponse(keyReaderIDResponse.getCode(), keyReaderIDResponse.getMessage()));
                    return;
                }
                /**
                 * 3. 是否有NFC卡
                 */
                NfcKeyInfo nfcKeyInfo = keyReaderIDResponse.getResult();
                // When there is no card for this VIN and cplc, the run ends with code 20003 before
                // any token, signature or transaction is requested.
                if (nfcKeyInfo.noNFCCard()) {
                    nfcCallback.onResult(new NfcApiResponse(20003));
                    return;
                }
                /**
                 * 4.获取删除卡静态token
                 */
                Response<DeleteNfcKeyBean> queryDeleteTokenResponse = new QueryDeleteTokenFromServer(vin, cplcStr).execute();
                // The token goes into the execute and finish beans, while keyId is used only in
                // the finish step's extra info.
                if (queryDeleteTokenResponse.isSuccess()) {
                    token = queryDeleteTokenResponse.getResult().getToken();
                    keyId = queryDeleteTokenResponse.getResult().getKeyId();
                } else {
                    nfcCallback.onResult(new NfcApiResponse(queryDeleteTokenResponse.getCode(), queryDeleteTokenResponse.getMessage()));
                    return;
                }
                /**
                 * 5. 请求签名
                 */
                Response<SignDataBean> signdataResponse = new QuerySignDataFromServer(singData().singDataToParam(), "1").execute();
                // singData() reads cplcStr from step 1; the returned signature is stored in
                // singData and passed to every later wallet bean.
                if (signdataResponse.isSuccess()) {
                    singData = signdataResponse.getResult().getSignData();
                } else {
                    nfcCallback.onResult(new NfcApiResponse(signdataResponse.getCode(), signdataResponse.getMessage()));
                    return;
                }
                /**
                 * 6. 核查oppo钱包登录
                 */
                Response loginResponse = new QueryLoginStatus(isLogingenParamBean(singData).isLoginToParam()).execute();
                // The login check and the login request below are built from the same parameter
                // bean, which carries the signature from step 5.
                if (loginResponse.isSuccess()) {
                    isLogin = (Boolean) loginResponse.getResult();
                } else {
                    nfcCallback.onResult(new NfcApiResponse(loginResponse.getCode(), loginResponse.getMessage()));
                    return;
                }
                /**
                 * 7. 如果未登录,请求登录
                 */
                if (!isLogin) {
                    Response requestResponse = new RequestLogin(isLogingenParamBean(singData).isLoginToParam()).execute();
                    if (requestResponse.isSuccess()) {
                        loginStatus = (Boolean) requestResponse.getResult();
                        if (!loginStatus) {
                            nfcCallback.onResult(new NfcApiResponse(requestResponse.getCode(), requestResponse.getMessage()));
                            return;
                        } else {
                            //登录成功，返回登录结果
                            nfcCallback.onResult(new NfcApiResponse(requestResponse.getCode(), requestResponse.getMessage()));
                            return;
                        }
                    } else {
                        nfcCallback.onResult(new NfcApiResponse(requestResponse.getCode(), requestResponse.getMessage()));
                        return;
                    }
                }
                /**
                 * 第八部：申请事务ID
                 */
                Response<Object> transactionResponse = new BeginTransaction(transidParamBean(singData).getTansIDctransToParam()).execute();
                // The transaction id is kept in a field because executeParamBean,
                // personalParamBean and finishParamBean read it from there instead of taking it as
                // an argument.
                if (transactionResponse.isSuccess()) {
                    transactionID = (String) transactionResponse.getResult();
                } else {
                    nfcCallback.onResult(new NfcApiResponse(transactionResponse.getCode(), transactionResponse.getMessage()));
                    return;
                }
                /**
                 * 第九步,读取keyId,
                 */
                Response personalResponse = new ExecuteTransaction(personalParamBean(token, singData).getPersonalToParam()).execute();
                // From this point a transaction is open, so each failure first calls
                // FinishTransaction, ignoring its result, before reporting the failure.
                if (!personalResponse.isSuccess()) {
                    new FinishTransaction(finishParamBean(token, singData).finishransToParam()).execute();
                    nfcCallback.onResult(new NfcApiResponse(personalResponse.getCode(), personalResponse.getMessage()));
                    return;
                }
                // The reply of the read step is parsed as the JSON form of a ReadIdBean, whose
                // results list holds the answer strings that are examined below.
                ReadIdBean readIdBeanOut = new Gson().fromJson(personalResponse.getResult().toString(), ReadIdBean.class);
                // Answers whose whole text does not start with 9F1E and end with 9000 are removed
                // in place. The i-- keeps the loop from skipping the element that moves into the
                // freed slot. For example, with answers [X, Y] where X fails, X is removed at i=0,
                // i drops to -1 and then rises to 0, so Y is checked next.
                for (int i = 0; i < readIdBeanOut.getResults().size(); i++) {
                    if (!readIdBeanOut.getResults().get(i).result.matches("9F1E.*9000")) {
                        readIdBeanOut.getResults().remove(i--);
                    }
                }
                // Only the successful answers that carry key ids remain. Each is split on "9F1E",
                // and its non-empty pieces are collected. For example, "9F1EA9F1EB9000" gives "",
                // "A" and "B9000", so keyList counts two keys.
                List<String> keyList = new ArrayList<>();
                if (readIdBeanOut.getResults().size() > 0) {
                    for (int i = 0; i < readIdBeanOut.getResults().size(); i++) {
                        readIdBeanOut.getResults().get(i).result.split("9F1E");
                        String[] keyStrs = readIdBeanOut.getResults().get(i).result.split("9F1E");
                        for (String key : keyStrs) {
                            if (!key.isEmpty()) {
                                keyList.add(key);
                            }
                        }
                    }
                }
                //判断keylist 中个数，如果大于1说明可以删除单个key,如果小于等于1说明，只能删除卡
                if (readIdBeanOut != null && readIdBeanOut.isSucceed() && keyList.size() > 1) {
                    keyOperationType = 2; // keyList 中个数大于1个 删除keyByID
                } else {
                    keyOperationType = 1;
                }
                /**
                 * 第十部：根据keylist中 的key,判断需要删除keyByID还是删除卡
                 */
                if (keyOperationType == 2) {
                    LogUtils.i(this, "---KEY_OPERATION_DELETE_KEY");
                    Response deletekeyR = new ExecuteTransaction(executeParamBean(token, singData).getDeleteKeytransToParam()).execute();
                    if (!deletekeyR.isSuccess()) {
                        new FinishTransaction(finishParamBean(token, singData).finishransToParam()).execute();
                        new NFCResultNotifyDKServer(vin, 2, cplcStr, 1, Build.BRAND).execute();
                        nfcCallback.onResult(new NfcApiResponse(deletekeyR.getCode(), deletekeyR.getMessage()));
                        return;
                    }
                } else { //keyList 中个数不大于1 直接删除卡 deleteNFCCard
                    LogUtils.i(this, "---KEY_OPERATION_DELETE_CARD");
                    Response deletekeyR = new ExecuteTransaction(executeParamBean(token, singData).getDeleteCardransToParam()).execute();
                    if (!deletekeyR.isSuccess()) {
                        new FinishTransaction(finishParamBean(token, singData).finishransToParam()).execute();
                        new NFCResultNotifyDKServer(vin, 2, cplcStr, 1, Build.BRAND).execute();
                        nfcCallback.onResult(new NfcApiResponse(deletekeyR.getCode(), deletekeyR.getMessage()));
                        return;
                    }
                }
                // The finish step decides the reported result. The server gets 0 when finishing
                // succeeds and 1 otherwise, and the callback receives the finish step's code and
                // message, not the delete step's.
                Response finishResponse = new FinishTransaction(finishParamBean(token, singData).finishransToParam()).execute();
                /**
                 * 通知服务端删除结果
                 */
                new NFCResultNotifyDKServer(vin, 2, cplcStr,
                        finishResponse.isSuccess() ? 0 : 1, Build.BRAND).execute();
                /**
                 * 回调
                 */
                nfcCallback.onResult(new NfcApiResponse(finishResponse.getCode(), finishResponse.getMessage()));

            }
        });
        execThread.start();
        return null;
    }

    /**
     * Parameters for the cplc query only: aid, appName, channelID, packageName and the run's
     * timestamp.
     */
    private OppoBean genParamBean() {
        OppoBean oppoBean = new OppoBean();
        oppoBean.setAid(aid);
        oppoBean.setAppName(appName);
        oppoBean.setChannelID(channelID);
        oppoBean.setPackageName(packageName);
        oppoBean.setTimestamp(timestamp);
        return oppoBean;
    }

    /**
     * Parameters for the login check and login request: like genParamBean without appName, plus
     * the signature from step 5.
     */
    private OppoBean isLogingenParamBean(String singData) {

        OppoBean oppoBean = new OppoBean();
        oppoBean.setAid(aid);
        oppoBean.setChannelID(channelID);
        oppoBean.setPackageName(packageName);
        oppoBean.setTimestamp(timestamp);
        oppoBean.setSignData(singData);
        return oppoBean;
    }

    /**
     * Parameters for opening the transaction: the login fields plus appName. No transaction id is
     * set, since that is what this request returns.
     */
    private OppoBean transidParamBean(String singData) {
        OppoBean oppoBean = new OppoBean();
        oppoBean.setAid(aid);
        oppoBean.setAppName(appName);
        oppoBean.setChannelID(channelID);
        oppoBean.setPackageName(packageName);
        oppoBean.setTimestamp(timestamp);
        oppoBean.setSignData(singData);
        return oppoBean;
    }

    /**
     * Parameters for the delete step: all identifiers except spID, plus the transactionID field,
     * the run's timestamp, the delete token and the signature.
     */
    private OppoBean executeParamBean(String token, String singData) {
        OppoBean oppoBean = new OppoBean();
        oppoBean.setAid(aid);
        oppoBean.setAppName(appName);
        oppoBean.setChannelID(channelID);
        oppoBean.setPackageName(packageName);
        oppoBean.setTransactionID(transactionID);
        oppoBean.setTimestamp(timestamp);
        oppoBean.setToken(token);
        oppoBean.setSignData(singData);
        return oppoBean;
    }

    /**
     * Same fields as executeParamBean plus extra info. ExtaraInfoString runs again on every call,
     * so each FinishTransaction gets a newly built JSON string.
     */
    private OppoBean finishParamBean(String token, String singData) {
        OppoBean oppoBean = new OppoBean();
        oppoBean.setAid(aid);
        oppoBean.setAppName(appName);
        oppoBean.setChannelID(channelID);
        oppoBean.setPackageName(packageName);
        oppoBean.setTransactionID(transactionID);
        oppoBean.setTimestamp(timestamp);
        oppoBean.setToken(token);
        oppoBean.setSignData(singData);
        oppoBean.setExtraInfo(ExtaraInfoString());
        return oppoBean;
    }

    /**
     * Parameters for the signature request: aid, spID, the cplc read in step 1 and the run's
     * timestamp.
     */
    private OppoBean singData() {
        OppoBean oppoBean = new OppoBean();
        oppoBean.setAid(aid);
        oppoBean.setSpID(spID);
        oppoBean.setCplc(cplcStr);
        oppoBean.setTimestamp(timestamp);
        return oppoBean;
    }

    /**
     * The run's timestamp string is parsed back to milliseconds and formatted twice with the same
     * pattern, so the timestamp and end date in the extra info are always equal. Car mode, VIN and
     * the keyId from step 4 sit beside two fixed "1" fields, and the bean's ExtaraInfoParam result
     * is turned into JSON text through JSONObject.
     */
    private String ExtaraInfoString() {
        OppoBean bean = new OppoBean();
        bean.setCarMode(carMode);
        bean.setCarCode(vin);
        bean.setTimestamp(DKDate.formatTime("yyyy-MM-dd HH:mm:ss", new Long(timestamp)));
        bean.setEndDate(DKDate.formatTime("yyyy-MM-dd HH:mm:ss", new Long(timestamp)));
        bean.setKeyId(keyId);
        bean.setOperationAuthority("1");
        bean.setKeyType("1");
        JSONObject jsonObj = new JSONObject(bean.ExtaraInfoParam());
        return jsonObj.toString();
    }

    /**
     * Builds the fixed two-command script for reading key ids. Each hex command is sent as written
     * and is checked against the pattern ".*9000", and the next step is set to "0".
     */
    private CommandInfo getKeyReader() {
        String[] cmd = {"00A404000FA000004741434E46434B4559000000", "80CC000000"};
        CommandInfo commandInfo = new CommandInfo();
        List<Command> commands = new ArrayList<>();
        Command command = null;
        for (int i = 0; i < cmd.length; i++) {
            command = new Command();
            command.setCommand(cmd[i]);
            command.setChecker(".*9000");
            commands.add(command);
        }
        commandInfo.setCommands(commands);
        commandInfo.setNextStep("0");
        return commandInfo;
    }

    /**
     * Like executeParamBean, but the command field carries getKeyReader's script serialized by
     * Gson, so this execute step reads key ids instead of deleting anything.
     */
    private OppoBean personalParamBean(String token, String singData) {
        OppoBean oppoBean = new OppoBean();
        oppoBean.setAid(aid);
        oppoBean.setAppName(appName);
        oppoBean.setChannelID(channelID);
        oppoBean.setPackageName(packageName);
        oppoBean.setTransactionID(transactionID);
        oppoBean.setTimestamp(timestamp);
        oppoBean.setToken(token);
        oppoBean.setSignData(singData);
        oppoBean.setCommand(new Gson().toJson(getKeyReader()));
        return oppoBean;
    }
}
