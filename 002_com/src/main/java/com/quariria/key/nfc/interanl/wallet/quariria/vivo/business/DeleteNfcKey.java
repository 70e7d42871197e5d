/*
 * Deletes a vivo wallet NFC car key on a background thread by chaining server and wallet calls,
 * each run only if the previous one succeeded. It first reads the CPLC, then fetches a delete
 * token and key id from the server, then reads the card's key list. With exactly one key left, the
 * whole NFC card is removed; otherwise only this key is removed. Each path first gets sign data
 * from the server and checks state. Intermediate values live in fields that the gen builders read,
 * so those builders only work after run has set them.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business;

import android.os.Build;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.bean.DeleteNfcKeyBean;
import com.quariria.key.nfc.interanl.dk.business.NFCResultNotifyDKServer;
import com.quariria.key.nfc.interanl.dk.business.QueryDeleteTokenFromServer;
import com.quariria.key.nfc.interanl.dk.business.QuerySignDataFromServer;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.CardListBean;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.CplcBean;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.IssueCardBean;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.SignDataBean;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.subbusiness.DeleteNfcCKey;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.subbusiness.DeleteNfcCard;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.subbusiness.QueryCardInfo;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.subbusiness.QueryCpcl;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.subbusiness.QueryDeleteNfcState;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.subbusiness.QueryUpdateCardState;

public class DeleteNfcKey<T> implements Call<T> {

    private final QuaririaNfcCallback nfcCallback;
    private final String vinSuffix;
    private final String modelName;
    private final String actionType;
    private final String cardCode;
    private final String vin;
    private final String spId;
    /**
     * These fields are filled in order by the worker thread and then read by the param builders
     * below.
     */
    private String cplcStr;
    private String token;
    private String signData;
    private String timestamp;
    private String businessID;
    private CardListBean cardListBean;
    private Thread execThread;

    public DeleteNfcKey(String vin, String modelName, String actionType, String cardCode, String spId, QuaririaNfcCallback quaririaNfcCallback) {
        this.vin = vin;
        this.nfcCallback = quaririaNfcCallback;
        this.cardCode = cardCode;
        this.spId = spId;
        // Keeps the last six characters, e.g. a 12-character vin "ABC123456789" gives "456789"; a
        // null vin or one shorter than six throws.
        this.vinSuffix = vin.substring(vin.length() - 6);
        this.modelName = modelName;
        this.actionType = actionType;

    }

    @Override
    public Response<T> execute() {
        // Same reuse rule as the other tasks: a second execute while the first thread is alive
        // throws.
        if (execThread != null && !(execThread.getState() == Thread.State.TERMINATED)) {
            throw new IllegalStateException("Cannot execute task:" +
                    " the task is already running.");
        }
        execThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Taken once per run, so every bean built during this run carries the same
                // timestamp.
                timestamp = String.valueOf(System.currentTimeMillis());
                Response result = new QueryCpcl().execute();
                if (result.isSuccess()) {
                    cplcStr = ((CplcBean)result.getResult()).cplc;
                    // The server token request needs the CPLC read in the step just before.
                    result = new QueryDeleteTokenFromServer(vin, cplcStr).execute();
                    if (result.isSuccess()) {
                        token = ((DeleteNfcKeyBean)result.getResult()).getToken();
                        // The server's key id is stored as businessID, which only genParamBean
                        // puts into its bean.
                        businessID = ((DeleteNfcKeyBean)result.getResult()).getKeyId();
                        result = new QueryCardInfo(cardCode).execute();
                        if (result.isSuccess()) {
                            cardListBean = (CardListBean)result.getResult();

                            // Only logs the card id and reader id of each listed key.
                            for (int i = 0; i < cardListBean.getCarkeyList().size(); i++) {
                                LogUtils.i(this, "cardlist------cardid--" + cardListBean.getCarkeyList().get(i) + "-----" + cardListBean.getCarkeyList().get(i).getCardId());
                                LogUtils.i(this, "cardlist------readerid--" + cardListBean.getCarkeyList().get(i) + "-----" + cardListBean.getCarkeyList().get(i).getReaderId());
                            }


                            // Exactly one key removes the whole NFC card. A list of zero or of two
                            // or more keys takes the single-key removal branch.
                            if (cardListBean.getCarkeyList().size() == 1) {
                                // 删除nfc
                                LogUtils.i(this, "剩一个钥匙，走删除nfc操作");

                                // genDeleteSignParamBean puts the token into the signData slot, so
                                // this request signs over the token.
                                result = new QuerySignDataFromServer(genDeleteSignParamBean(token).transDeleteSignParam(), "2").execute();
                                if (result.isSuccess()) {
                                    signData = ((SignDataBean) result.getResult()).getSignData();

                                    // If this state check fails, DeleteNfcCard is skipped and
                                    // result keeps the check's failure. In either case the final
                                    // result is reported to the server as status 0 or 1, then to
                                    // the callback.
                                    result = new QueryDeleteNfcState(cardCode).execute();
                                    if (result.isSuccess()) {
                                        result = new DeleteNfcCard(genDeleteNFCParamBean(signData)).execute();
                                    }

                                    // 通知电子钥匙服务端操作结果
                                    new NFCResultNotifyDKServer(vin, 2, cplcStr, result.isSuccess() ? 0 : 1, Build.BRAND).execute();

                                    nfcCallback.onResult(new NfcApiResponse(result.getCode(), result.getMessage()));
                                } else {
                                    // A sign data failure returns before any server notification.
                                    nfcCallback.onResult(new NfcApiResponse(result.getCode(), result.getMessage()));
                                }
                            } else {
                                // 删除钥匙
                                LogUtils.i(this, "多个钥匙，走删除钥匙操作");
                                // The token fills both the token and signData slots for the
                                // signing request; the actual delete below passes the returned
                                // sign data instead.
                                result = new QuerySignDataFromServer(genParamBean(token, token).transDeleteParam(), "2").execute();
                                if (result.isSuccess()) {
                                    signData = ((SignDataBean) result.getResult()).getSignData();

                                    // As in the other branch, a failed state check skips
                                    // DeleteNfcCKey, and its failure is what gets notified and
                                    // returned.
                                    result = new QueryUpdateCardState(cardCode).execute();
                                    if (result.isSuccess()) {
                                        result = new DeleteNfcCKey(genParamBean(token, signData)).execute();
                                    }

                                    // 通知电子钥匙服务端操作结果
                                    new NFCResultNotifyDKServer(vin, 2, cplcStr, result.isSuccess() ? 0 : 1, Build.BRAND).execute();

                                    nfcCallback.onResult(new NfcApiResponse(result.getCode(), result.getMessage()));
                                } else {
                                    nfcCallback.onResult(new NfcApiResponse(result.getCode(), result.getMessage()));
                                }
                            }
                        } else {
                            // A 1000 failure from the card info query is reported as success code
                            // 0. No deletion runs and no server notification is sent.
                            if (result.getCode() == 1000) {
                                nfcCallback.onResult(new NfcApiResponse( 0, "delete key success"));
                            } else {
                                nfcCallback.onResult(new NfcApiResponse( result.getCode(), result.getMessage()));
                            }
                        }
                    } else {
                        nfcCallback.onResult(new NfcApiResponse( result.getCode(), result.getMessage()));
                    }
                } else {
                    // A CPLC read failure ends the run before any server call.
                    nfcCallback.onResult(new NfcApiResponse(result.getCode(), result.getMessage()));
                }
            }
        });
        execThread.start();
        // Returns null immediately; results only arrive through nfcCallback from the worker
        // thread.
        return null;
    }

    /**
     * Builds the full bean for the key-removal path with operation type "1". It reads cplcStr,
     * businessID and timestamp, so it is only valid after those steps in run have set them.
     */
    private IssueCardBean genParamBean(String token, String signDataStr) {
        IssueCardBean issueCardBean = new IssueCardBean();
        issueCardBean.setCardCode(cardCode);
        issueCardBean.setCplc(cplcStr);
        issueCardBean.setBusinessID(businessID);
        issueCardBean.setSpId(spId);
        issueCardBean.setTimestamp(timestamp);
        issueCardBean.setOperationType("1");
        issueCardBean.setSignData(signDataStr);
        issueCardBean.setToken(token);

        // ExtaraInfo is an inner class, so it needs an enclosing instance; a separate new
        // IssueCardBean serves as that outer object, not issueCardBean.
        IssueCardBean.ExtaraInfo extraInfo = new IssueCardBean().new ExtaraInfo();
        extraInfo.setModelName(modelName);
        extraInfo.setActionType(actionType);
        extraInfo.setVinSuffix(vinSuffix);
        issueCardBean.setExtraInfo(extraInfo);

        return issueCardBean;
    }



    /**
     * This sign request bean carries no businessID, token, operation type or extra info; the
     * argument goes into signData.
     */
    private IssueCardBean genDeleteSignParamBean(String cardOrBT) {
        IssueCardBean issueCardBean = new IssueCardBean();

        issueCardBean.setCplc(cplcStr);
        issueCardBean.setCardCode(cardCode);
        issueCardBean.setSpId(spId);
        issueCardBean.setTimestamp(timestamp);

        issueCardBean.setSignData(cardOrBT);

        return issueCardBean;
    }

    /**
     * The card deletion bean holds only the card code, spId, timestamp and sign data, with no
     * CPLC.
     */
    private IssueCardBean genDeleteNFCParamBean(String signData) {
        IssueCardBean issueCardBean = new IssueCardBean();

        issueCardBean.setCardCode(cardCode);
        issueCardBean.setSpId(spId);
        issueCardBean.setTimestamp(timestamp);
        issueCardBean.setSignData(signData);

        return issueCardBean;
    }

}
