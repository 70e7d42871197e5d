/*
 * Deletes an NFC car key on a background thread by chaining server and wallet calls, each of which
 * runs only if the one before it succeeded. The chain reads the CPLC, asks the key service to
 * delete the key for the VIN (which yields a token and key id), and then lists the cards for the
 * card code. With exactly one key left it signs and removes the whole card. Otherwise it signs and
 * updates the card to drop this key. Values gathered at earlier steps are held in fields for later
 * steps, and the outcome is reported only through the callback.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business;

import android.os.Build;

import com.quariria.key.nfc.interanl.dk.business.QuerySignDataFromServer;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.bean.DeleteNfcKeyBean;
import com.quariria.key.nfc.interanl.dk.command.DeleteNfcKey;
import com.quariria.key.nfc.interanl.dk.command.NfcResultUploader;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.CardListBean;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.CplcBean;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.IssueCardBean;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.SignDataBean;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.command.CardInfoQuery;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.command.CplcQuery;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.command.DeleteCardRequest;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.command.DeleteCardStateRequest;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.command.UpdateCardForDeleteRequest;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.command.UpdateCardStateRequest;

public final class DeleteKeyTask<T> {
    /**
     * Thread of the current run. It is replaced on each new execute once the previous run has
     * terminated.
     */
    private Thread worker;
    private final QuaririaNfcCallback resultCallback;
    private final String cardCode;
    private final String spId;
    private final String appId;
    private String cplc;
    private CardListBean cardList;
    private String token;
    private String signData;
    /**
     * Taken once at the start of a run, so the signing request and the card request of that run
     * share the same timestamp.
     */
    private String timestamp;
    /**
     * Filled from the key id returned by DeleteNfcKey, not from the constructor argument of the
     * same name.
     */
    private String businessId;

    /**
     * The VIN is stored as appId. It identifies the key to the delete, upload and later requests.
     */
    public DeleteKeyTask(final String vin, final String businessId, final String accessType, final String cardCode, final String spId, final QuaririaNfcCallback resultCallback) {
        this.appId = vin;
        this.resultCallback = resultCallback;
        this.cardCode = cardCode;
        this.spId = spId;
    }

    public Response<T> execute() {
        // One instance runs at most one chain at a time. A call while the worker is NEW, RUNNABLE,
        // BLOCKED or WAITING throws, and a call after it has TERMINATED starts a fresh run.
        if (worker == null || worker.getState() == Thread.State.TERMINATED) {
            worker = new Thread(new Runnable() {
                public void run() {
                    DeleteKeyTask.this.timestamp = String.valueOf(System.currentTimeMillis());
                    // The CPLC read here is passed to the key delete call, the signing bean and
                    // the result upload. If this read fails, the failure goes to the callback.
                    Response response = (new CplcQuery()).query();
                    if (response.isSuccess()) {
                        DeleteKeyTask.this.cplc = ((CplcBean) response.getResult()).cplc;
                        response = new DeleteNfcKey(DeleteKeyTask.this.appId, DeleteKeyTask.this.cplc).deleteKey();
                        if (response.isSuccess()) {
                            // The token from the key delete response is used twice: as the
                            // signData input to the signing request, and as the token in the
                            // multi-key update.
                            DeleteKeyTask.this.token = ((DeleteNfcKeyBean) response.getResult()).getToken();
                            DeleteKeyTask.this.businessId = ((DeleteNfcKeyBean) response.getResult()).getKeyId();
                            response = new CardInfoQuery(DeleteKeyTask.this.cardCode).execute();
                            if (response.isSuccess()) {
                                DeleteKeyTask.this.cardList = (CardListBean) response.getResult();
                                // Logs the card id and reader id of every entry, for diagnosis
                                // only. It does not change the path taken.
                                for (int i = 0; i < DeleteKeyTask.this.cardList.getCarkeyList().size(); ++i) {
                                    LogUtils.i(this, "cardlist------cardid--" + DeleteKeyTask.this.cardList.getCarkeyList().get(i) + "-----" + ((CardListBean.CarkeyList) DeleteKeyTask.this.cardList.getCarkeyList().get(i)).getCardId());
                                    LogUtils.i(this, "cardlist------readerid--" + DeleteKeyTask.this.cardList.getCarkeyList().get(i) + "-----" + ((CardListBean.CarkeyList) DeleteKeyTask.this.cardList.getCarkeyList().get(i)).getReaderId());
                                }
                                // Example: a list of 1 removes the whole card, while a list of 3,
                                // or of 0, takes the update branch below.
                                if (DeleteKeyTask.this.cardList.getCarkeyList().size() == 1) {
                                    LogUtils.i(this, "剩一个钥匙，走删除nfc操作");
                                    IssueCardBean signDataBean = new IssueCardBean();
                                    signDataBean.setCplc(DeleteKeyTask.this.cplc);
                                    signDataBean.setCardCode(DeleteKeyTask.this.cardCode);
                                    signDataBean.setSpId(DeleteKeyTask.this.spId);
                                    signDataBean.setTimestamp(DeleteKeyTask.this.timestamp);
                                    signDataBean.setSignData(DeleteKeyTask.this.token);
                                    // The "2" argument is passed unchanged to the signing service,
                                    // and the multi-key branch passes the same value. The server's
                                    // signature replaces the token as signData in the delete
                                    // request.
                                    response = new QuerySignDataFromServer(signDataBean.transDeleteSignParam(), "2").execute();
                                    if (response.isSuccess()) {
                                        DeleteKeyTask.this.signData = ((SignDataBean) response.getResult()).getSignData();
                                        // The card state request must succeed before the card is
                                        // deleted. If it fails, its own response becomes the
                                        // reported result.
                                        response = new DeleteCardStateRequest(DeleteKeyTask.this.cardCode).execute();
                                        if (response.isSuccess()) {
                                            IssueCardBean deleteVIVOCardBean = new IssueCardBean();
                                            deleteVIVOCardBean.setCardCode(DeleteKeyTask.this.cardCode);
                                            deleteVIVOCardBean.setSpId(DeleteKeyTask.this.spId);
                                            deleteVIVOCardBean.setTimestamp(DeleteKeyTask.this.timestamp);
                                            deleteVIVOCardBean.setSignData(DeleteKeyTask.this.signData);
                                            response = new DeleteCardRequest(deleteVIVOCardBean).execute();
                                        }

                                        // The result is 0 when the last response in the chain
                                        // succeeded and 1 otherwise. It is uploaded with operation
                                        // type 2, the CPLC and the device brand.
                                        int result = -1;
                                        if (response.isSuccess()) {
                                            result = 0;
                                        } else {
                                            result = 1;
                                        }
                                        // The upload happens only once signing has succeeded. A
                                        // signing failure goes straight to the callback with no
                                        // upload.
                                        new NfcResultUploader(DeleteKeyTask.this.appId, 2, DeleteKeyTask.this.cplc, result, Build.BRAND).upload();
                                        // The callback gets the code and message of whichever
                                        // request ran last: the state request if it failed,
                                        // otherwise the delete request.
                                        DeleteKeyTask.this.resultCallback.onResult(new NfcApiResponse(response.getCode(), response.getMessage()));
                                    } else {
                                        DeleteKeyTask.this.resultCallback.onResult(new NfcApiResponse(response.getCode(), response.getMessage()));
                                    }
                                } else {
                                    LogUtils.i(this, "多个钥匙，走删除钥匙操作");
                                    IssueCardBean deleteBean = new IssueCardBean();
                                    deleteBean.setCardCode(DeleteKeyTask.this.cardCode);
                                    deleteBean.setCplc(DeleteKeyTask.this.cplc);
                                    deleteBean.setBusinessID(DeleteKeyTask.this.businessId);
                                    deleteBean.setSpId(DeleteKeyTask.this.spId);
                                    deleteBean.setTimestamp(DeleteKeyTask.this.timestamp);
                                    // Operation type "1" is set in both the signing bean and the
                                    // update bean. Both beans carry the same card, CPLC, key id
                                    // and timestamp.
                                    deleteBean.setOperationType("1");
                                    deleteBean.setSignData(DeleteKeyTask.this.token);
                                    deleteBean.setToken(DeleteKeyTask.this.token);
                                    new IssueCardBean();
                                    // A fresh, empty inner ExtaraInfo from a new outer bean fills
                                    // the extra-info field.
                                    deleteBean.setExtraInfo(new IssueCardBean().new ExtaraInfo());
                                    response = new QuerySignDataFromServer(deleteBean.transDeleteParam(), "2").execute();
                                    if (response.isSuccess()) {
                                        DeleteKeyTask.this.signData = ((SignDataBean) response.getResult()).getSignData();
                                        // The card is marked for update before the change is sent.
                                        // The update request then carries the server signature
                                        // plus the original token.
                                        response = new UpdateCardStateRequest(DeleteKeyTask.this.cardCode).execute();
                                        if (response.isSuccess()) {
                                            IssueCardBean updateBean = new IssueCardBean();
                                            updateBean.setCardCode(DeleteKeyTask.this.cardCode);
                                            updateBean.setCplc(DeleteKeyTask.this.cplc);
                                            updateBean.setBusinessID(DeleteKeyTask.this.businessId);
                                            updateBean.setSpId(DeleteKeyTask.this.spId);
                                            updateBean.setTimestamp(DeleteKeyTask.this.timestamp);
                                            updateBean.setOperationType("1");
                                            updateBean.setSignData(DeleteKeyTask.this.signData);
                                            updateBean.setToken(DeleteKeyTask.this.token);
                                            new IssueCardBean();
                                            updateBean.setExtraInfo(new IssueCardBean().new ExtaraInfo());
                                            response = new UpdateCardForDeleteRequest(updateBean).execute();
                                        }

                                        int result = -1;
                                        if (response.isSuccess()) {
                                            result = 0;
                                        } else {
                                            result = 1;
                                        }

                                        new NfcResultUploader(DeleteKeyTask.this.appId, 2, DeleteKeyTask.this.cplc, result, Build.BRAND).upload();
                                        // As in the single-key branch, the reported code is that
                                        // of the state request if it failed, otherwise that of the
                                        // update.
                                        DeleteKeyTask.this.resultCallback.onResult(new NfcApiResponse(response.getCode(), response.getMessage()));
                                    } else {
                                        DeleteKeyTask.this.resultCallback.onResult(new NfcApiResponse(response.getCode(), response.getMessage()));
                                    }
                                }
                            } else if (response.getCode() == 1000) {
                                DeleteKeyTask.this.resultCallback.onResult(new NfcApiResponse(0, "delete key success"));
                            } else {
                                DeleteKeyTask.this.resultCallback.onResult(new NfcApiResponse(response.getCode(), response.getMessage()));
                            }
                        } else {
                            DeleteKeyTask.this.resultCallback.onResult(new NfcApiResponse(response.getCode(), response.getMessage()));
                        }
                    } else {
                        // A CPLC read failure ends the run here, and its code and message are
                        // passed on.
                        DeleteKeyTask.this.resultCallback.onResult(new NfcApiResponse(response.getCode(), response.getMessage()));
                    }

                }
            });
            worker.start();
            // Always returns null. The result reaches the callback from the worker thread, not the
            // caller's thread.
            return null;
        } else {
            // Thrown on the calling thread when the previous run has not yet terminated.
            throw new IllegalStateException("Cannot execute task: the task is already running.");
        }
    }


}
