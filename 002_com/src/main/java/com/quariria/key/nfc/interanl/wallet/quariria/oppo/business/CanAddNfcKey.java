/*
 * Decides on a background thread whether a car key card can be added to the wallet, in four steps
 * run in order: read the cplc, get signature data from the server for that cplc, check the opening
 * conditions with that signature, then ask whether a card can be added. Each step hands its result
 * to the next through instance fields that the bean builders read, so the builders depend on this
 * order. The first failing step reports its code and message to the callback and ends the run.
 * execute itself returns null, and the outcome is known only through the callback.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.oppo.business;

import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.business.QuerySignDataFromServer;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.bean.OppoBean;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.subbusiness.QueryCanAddCard;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.subbusiness.QueryCondition;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.subbusiness.QueryCplc;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.SignDataBean;

public class CanAddNfcKey<T> implements Call<T> {
    private Thread execThread;
    private final QuaririaNfcCallback nfcCallback;
    /**
     * cplcStr, timestamp and singData are written by the worker thread during the run and read by
     * the private bean builders below.
     */
    private String cplcStr;
    private final String aid;
    private final String spID;
    private final String appName;
    private final String channelID;
    private final String packageName;
    private String timestamp;
    private String singData;

    public CanAddNfcKey(String aid, String appName, String channelID, String packageName, String spID, QuaririaNfcCallback nfcCallback) {
        this.nfcCallback = nfcCallback;
        this.aid = aid;
        this.appName = appName;
        this.channelID = channelID;
        this.packageName = packageName;
        this.spID = spID;
    }

    @Override
    public Response<T> execute() {
        // A second execute while the earlier thread is still alive throws. Once that thread has
        // terminated, the same instance can run again, and the new run overwrites the fields set
        // by the previous one.
        if (execThread != null && execThread.getState() != Thread.State.TERMINATED) {
            throw new IllegalStateException("Cannot execute task: the task is already running.");
        }
        execThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // One timestamp is taken per run and copied into every parameter bean, so all
                // requests of a run carry the same value.
                timestamp = String.valueOf(System.currentTimeMillis());
                /**
                 * 核查是否可开通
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
                 * 2. 获取签名数据
                 */
                Response<SignDataBean> signdataResponse = new QuerySignDataFromServer(singData().singDataToParam(), "1").execute();
                // singData() reads cplcStr, so this request needs step 1 to have stored it; the
                // returned signature goes into the singData field and is used by step 3.
                if (signdataResponse.isSuccess()) {
                    singData = signdataResponse.getResult().getSignData();
                } else {
                    nfcCallback.onResult(new NfcApiResponse(signdataResponse.getCode(), signdataResponse.getMessage()));
                    return;
                }
                /**
                 * 3. 核查可开通条件
                 */
                Response<String> conditionResponse = new QueryCondition(conditionParamBean(singData).getCheckConditionToParam()).execute();
                // Two failure codes, 9 and 263011, are reported with a fixed message instead of
                // the server's message. Any other failure passes its own message through, and the
                // generic branch below only ever sees the remaining codes.
                if (!conditionResponse.isSuccess() && conditionResponse.getCode() == 9) {
                    nfcCallback.onResult(new NfcApiResponse(conditionResponse.getCode(), "\u7528\u6237\u5207\u6362\u4e86oppo\u5e10\u53f7,\u9700\u8981\u5220\u9664\u539f\u6709\u5e10\u53f7\u4e0b\u7684\u8f66\u94a5\u5319"));
                    return;
                }
                if (!conditionResponse.isSuccess() && conditionResponse.getCode() == 263011) {
                    nfcCallback.onResult(new NfcApiResponse(conditionResponse.getCode(), "\u8be5\u673a\u578b\u6682\u4e0d\u652f\u6301NFC\u8f66\u94a5\u5319\u529f\u80fd"));
                    return;
                }
                if (!conditionResponse.isSuccess()) {
                    nfcCallback.onResult(new NfcApiResponse(conditionResponse.getCode(), conditionResponse.getMessage()));
                    return;
                }
                /**
                 * 4. 核查可加卡
                 */
                Response<Boolean> supportNfcResponse = new QueryCanAddCard(genParamBean().getSupportNfctransToParam()).execute();
                // Only a failed query stops the run here; a successful query can still answer
                // false.
                if (!supportNfcResponse.isSuccess()) {
                    nfcCallback.onResult(new NfcApiResponse(supportNfcResponse.getCode(), supportNfcResponse.getMessage()));
                    return;
                }
                // The answer becomes the final code: true gives 0 and false gives 263011, the same
                // code as the unsupported branch in step 3. Both are sent with the message
                // "success".
                boolean canAddCard = supportNfcResponse.getResult();

                /**
                 * 回调
                 */
                nfcCallback.onResult(new NfcApiResponse(canAddCard ? 0 : 263011, "success"));

            }
        });
        execThread.start();
        return null;
    }

    /**
     * Parameters for the cplc and can-add-card queries: aid, appName, channelID, packageName and
     * the run's timestamp, without spID or signature.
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
     * Parameters for the condition check: like genParamBean but without appName, and with the
     * signature fetched in step 2.
     */
    private OppoBean conditionParamBean(String singData) {

        OppoBean oppoBean = new OppoBean();
        oppoBean.setAid(aid);
        oppoBean.setChannelID(channelID);
        oppoBean.setPackageName(packageName);
        oppoBean.setTimestamp(timestamp);
        oppoBean.setSignData(singData);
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
}
