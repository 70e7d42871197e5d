/*
 * Runs the whole NFC key enablement on a background thread and reports the outcome only through
 * the callback. The worker reads the CPLC from the secure element and asks the server whether the
 * vehicle already has an NFC card. It then fetches a business ID, picks a key operation type,
 * requests personalization to get a token, and gets signatures. Finally it either issues a card or
 * updates the card state and adds a key. Each step stores its result in instance fields that later
 * steps and the two bean builders read, so the steps must keep this order, and any failing step
 * reports its code and message and stops.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business;

import android.os.Build;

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
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.BusinessBean;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.CplcBean;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.IssueCardBean;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.SignDataBean;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.subbusiness.AddNfcKey;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.subbusiness.IssuCardState;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.subbusiness.IssueCard;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.subbusiness.QueryCpcl;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.subbusiness.QueryUpdateCardState;

/**
 * execute() starts the worker and returns null at once, so callers get the result only from
 * QuaririaNfcCallback.onResult, which runs on the worker thread.
 */
public class EnableNfcKey<T> implements Call<T> {

    private final QuaririaNfcCallback nfcCallback;

    private final String vin;

    private final String actionType;
    private final String vinSuffix;
    private final String modelName;
    private final String cardCode;
    private final String spId;
    /**
     * Set by the worker to 2 when IssuCardState answers 1406 and to 1 otherwise; it picks the
     * branch of the switch and is passed to the personalization request.
     */
    private int keyOperationType;
    /**
     * businessID, timestamp, signData, cplcStr and token are filled in step by step during one run
     * and overwritten by the next; genParamBean and genUpdateParamBean read them, so they must be
     * set before those builders are called.
     */
    private String businessID;
    private String timestamp;
    private String signData;
    private String cplcStr;
    private String token;

    /**
     * Worker of the latest execute(), kept only to refuse a new run while it is still alive.
     */
    private Thread execThread;

    public EnableNfcKey(String vin, String modelName, String actionType, String cardCode, String spId, QuaririaNfcCallback nfcCallback) {
        this.vin = vin;
        this.nfcCallback = nfcCallback;
        this.cardCode = cardCode;
        this.spId = spId;

        // Keeps the last six characters, e.g. a 17-character VIN gives the characters at indices
        // 11 to 16; a VIN shorter than six makes substring throw StringIndexOutOfBoundsException
        // here in the constructor.
        this.vinSuffix = vin.substring(vin.length() - 6);
        this.modelName = modelName;
        this.actionType = actionType;
    }

    @Override
    public Response<T> execute() {

        // A new run is allowed only before the first start or after the previous thread has
        // TERMINATED, so one instance does not start a second run over the fields of a live one.
        if (execThread != null && execThread.getState() != Thread.State.TERMINATED) {

            throw new IllegalStateException("Cannot execute task: the task is already running.");
        }

        execThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // With no callback the run ends before touching the secure element or the server,
                // since no result could be delivered.
                if (null == nfcCallback) {
                    return;
                }
                Response<CplcBean> cplcResponse;
                Response<?> response;
                // Taken once per run, so every bean built below carries the same timestamp, both
                // in the signing requests and in the issue or add request they sign.
                timestamp = String.valueOf(System.currentTimeMillis());
                /****************************1. 获取SE中的 cplc **************************/
                cplcResponse = new QueryCpcl().execute();
                if (cplcResponse.isSuccess()) {
                    cplcStr = cplcResponse.getResult().cplc;
                } else {
                    nfcCallback.onResult(new NfcApiResponse(cplcResponse.getCode(), cplcResponse.getMessage()));
                    return;
                }
                /****************************2. 向服务器询问此车是否开通NFC **************************/
                response = new QueryNfcKeyInfoFromServer(vin, cplcStr).execute();
                if (!response.isSuccess()) {
                    nfcCallback.onResult(new NfcApiResponse(response.getCode(), response.getMessage()));
                    return;
                }
                NfcKeyInfo nfcKeyInfo = (NfcKeyInfo) response.getResult();
                // A vehicle that already has an NFC card ends the run with code 20004 and no
                // message, and nothing is issued.
                if (nfcKeyInfo.hasNFCCard()) {
                    nfcCallback.onResult(new NfcApiResponse(20004));
                    return;
                }

                /****************************3. 获取 businessID **************************/
                response = new RequestBusinessID(vin, cplcStr).execute();
                if (response.isSuccess()) {
                    businessID = ((BusinessBean) response.getResult()).getKeyId();
                } else {
                    nfcCallback.onResult(new NfcApiResponse(response.getCode(), response.getMessage()));
                    return;
                }

                /****************************3. 获取 keyOperationType **************************/
                response = new IssuCardState(cardCode).execute();
                // Only code 1406 selects the update path; any other code, including a failed call,
                // selects issuing a new card, e.g. code 0 gives keyOperationType 1.
                if (response.getCode() == 1406) {
                    keyOperationType = 2;
                } else {
                    keyOperationType = 1;
                }

                /****************************4. 向DK服务器请求个人化数据 **************************/
                response = new RequestPersonalizeFromServer(vin, businessID, keyOperationType
                        , null, cplcStr).execute();
                if (response.isSuccess()) {
                    token = ((PersonalizedKeyBean) response.getResult()).getToken();
                } else {
                    nfcCallback.onResult(new NfcApiResponse(response.getCode(), response.getMessage()));
                    return;
                }

                /****************************5.获取签名**************************/
                response = new QuerySignDataFromServer(genParamBean(token, token).transToParam(), "2").execute();
                if (response.isSuccess()) {
                    signData = ((SignDataBean) response.getResult()).getSignData();
                } else {
                    nfcCallback.onResult(new NfcApiResponse(response.getCode(), response.getMessage()));
                    return;
                }
                // keyOperationType is only ever 1 or 2 here, so one of the two cases always runs,
                // and response then holds the outcome of the last call made in that case.
                switch (keyOperationType) {
                    case 1:
                        LogUtils.i(this, "response--------卡片在服务器未开卡");
                        /****************************6.发卡**************************/
                        response = new QuerySignDataFromServer(genParamBean(token, token).transToParam(), "2").execute();
                        if (response.isSuccess()) {
                            signData = ((SignDataBean) response.getResult()).getSignData();
                        } else {
                            nfcCallback.onResult(new NfcApiResponse(response.getCode(), response.getMessage()));
                            return;
                        }
                        // The issue request carries the token and the signature obtained just
                        // above; its response becomes the final result.
                        response = new IssueCard(genParamBean(token, signData)).execute();
                        break;
                    case 2:
                        LogUtils.i(this, "response----------卡片在服务器记录已开通，调用更新接口 添加钥匙操作");

                        /****************************6.以卡id 调用更新接口**************************/
                        response = new QueryUpdateCardState(cardCode).execute();
                        if (response.isSuccess()) {
                            /****************************更新接口签名**************************/
                            response = new QuerySignDataFromServer(genUpdateParamBean(token, token).transToUpdateParam(), "2").execute();
                            if (response.isSuccess()) {
                                signData = ((SignDataBean) response.getResult()).getSignData();
                            } else {
                                nfcCallback.onResult(new NfcApiResponse(response.getCode(), response.getMessage()));
                                return;
                            }
                            // Sends the same update-style fields, now with the real signature in
                            // place of the token.
                            response = new AddNfcKey(genUpdateParamBean(token, signData)).execute();
                        }
                        break;
                }

                /**************************** 结果通知 **************************/
                new NFCResultNotifyDKServer(vin, 1, cplcStr,
                        (response.isSuccess() ? 0 : 1), Build.BRAND).execute();

                // Reports the code and message of the last issue, add or update-state call.
                nfcCallback.onResult(new NfcApiResponse(response.getCode(), response.getMessage()));

            }
        });
        execThread.start();
        return null;
    }

    /**
     * Builds the parameters for signing and issuing from the current run's fields; sign goes into
     * signData, so passing the token gives the bean sent for signing, and operationType stays
     * unset. ExtaraInfo is created with issueCardBean.new because it is an inner class bound to
     * its bean.
     */
    private IssueCardBean genParamBean(String token, String sign) {

        IssueCardBean issueCardBean = new IssueCardBean();
        issueCardBean.setCardCode(cardCode);
        issueCardBean.setCplc(cplcStr);
        issueCardBean.setBusinessID(businessID);
        issueCardBean.setSpId(spId);
        issueCardBean.setTimestamp(timestamp);
        issueCardBean.setSignData(sign);
        issueCardBean.setToken(token);
        IssueCardBean.ExtaraInfo extaraInfo = issueCardBean.new ExtaraInfo();
        extaraInfo.setModelName(modelName);
        extaraInfo.setActionType(actionType);
        extaraInfo.setVinSuffix(vinSuffix);
        issueCardBean.setExtraInfo(extaraInfo);
        return issueCardBean;
    }

    /**
     * Same fields as genParamBean plus operationType, which transToUpdateParam includes and
     * transToParam leaves out.
     */
    private IssueCardBean genUpdateParamBean(String token, String sign) {
        IssueCardBean issueCardBean = new IssueCardBean();
        issueCardBean.setCardCode(cardCode);
        issueCardBean.setCplc(cplcStr);
        issueCardBean.setBusinessID(businessID);
        issueCardBean.setSpId(spId);
        //update 的操作类型固定为 2
        issueCardBean.setOperationType("2");
        issueCardBean.setTimestamp(timestamp);
        issueCardBean.setSignData(sign);
        issueCardBean.setToken(token);
        IssueCardBean.ExtaraInfo extaraInfo = issueCardBean.new ExtaraInfo();
        extaraInfo.setModelName(modelName);
        extaraInfo.setActionType(actionType);
        extaraInfo.setVinSuffix(vinSuffix);
        issueCardBean.setExtraInfo(extaraInfo);
        return issueCardBean;
    }

}
