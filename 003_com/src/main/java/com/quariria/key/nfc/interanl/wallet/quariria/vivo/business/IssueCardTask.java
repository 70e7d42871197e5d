/*
 * Opens or updates an NFC key card through the wallet, running a fixed chain of queries on one
 * background thread and reporting a single result to the callback. The chain reads the phone CPLC,
 * fetches key and business info, asks the issue state, gets a personalization token and then a
 * server signature. Values from earlier steps are kept in fields and fed into later request beans.
 * Any failed step reports its own code and message and stops the chain. After the wallet's issue
 * or update call, the outcome is uploaded with the device brand before the final callback.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo.business;

import android.os.Build;

import com.quariria.key.nfc.interanl.dk.business.QuerySignDataFromServer;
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
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.BusinessBean;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.CplcBean;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.IssueCardBean;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.bean.SignDataBean;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.command.CplcQuery;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.command.IssueCardRequest;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.command.IssueCardStateRequest;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.command.UpdateCardRequest;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.command.UpdateCardStateRequest;

public final class IssueCardTask<T> {

    private final String aid;
    private String cplc;
    /**
     * Holds the running thread so that execute() can refuse overlapping runs on the same instance.
     */
    private Thread workerThread;
    private final QuaririaNfcCallback callback;
    /**
     * This field and the ones through signData are filled in by the worker thread during a run and
     * overwritten by the next run.
     */
    private String businessId;
    private int operationType;
    private String token;
    private String timestamp;
    private String signData;

    private final String cardCode;
    private final String spId;

    public IssueCardTask(String aid, String user, String token, String cardCode, String spId, QuaririaNfcCallback callback) {
        this.aid = aid;
        this.callback = callback;
        this.cardCode = cardCode;
        this.spId = spId;
    }

    public final Response<T> execute() {
        // Only a thread that is still alive blocks a new run; a terminated one is simply replaced.
        if (workerThread != null && workerThread.getState() != Thread.State.TERMINATED) {
            throw new IllegalStateException("Cannot execute task: the task is already running.");
        }
        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Without a callback no result could be delivered, so the thread exits before
                // making any request.
                if (null == callback) {
                    return;
                }

                Response response;

                // Taken once per run, so every bean built below carries the same timestamp.
                timestamp = String.valueOf(System.currentTimeMillis());

                // 查询手机CPLC
                new CplcQuery();
                // Each step assigns into the shared response variable and, on failure, forwards
                // that step's code and message and ends the run.
                if (!(response = CplcQuery.query()).isSuccess()) {
                    callback.onResult(new NfcApiResponse(response.getCode(), response.getMessage()));
                    return;
                }
                cplc = ((CplcBean)response.getResult()).cplc;

                // 请求芯片钥匙信息接口
                KeyInfoQuery keyInfoQuery = new KeyInfoQuery(aid, cplc);
                if (!(response = keyInfoQuery.getKeyInfo()).isSuccess()) {
                    callback.onResult(new NfcApiResponse(response.getCode(), response.getMessage()));
                    return;
                }

                // 已有NFC卡时不再开卡
                NfcKeyInfo nfcKeyInfo = (NfcKeyInfo)response.getResult();
                // A phone that already holds an NFC card gets code 20004 and nothing further is
                // requested.
                if (nfcKeyInfo.hasNFCCard()) {
                    callback.onResult(new NfcApiResponse(20004));
                    return;
                }

                // 查询业务信息
                BusinessInfoQuery businessInfoQuery = new BusinessInfoQuery(aid, cplc);
                if (!(response = businessInfoQuery.getBusinessInfo()).isSuccess()) {
                    callback.onResult(new NfcApiResponse(response.getCode(), response.getMessage()));
                    return;
                }

                // 获取业务ID
                businessId = ((BusinessBean)response.getResult()).getKeyId();

               // 查询开卡状态
                IssueCardStateRequest issueCardStateRequest = new IssueCardStateRequest(cardCode);
                // Code 1406 selects the update path (operationType 2); any other code, failures
                // included, selects the issue path (operationType 1).
                if (issueCardStateRequest.execute().getCode() == 1406) {
                    // 如果状态为已开卡
                    operationType = 2;
                } else {
                    // 如果状态为未开卡
                    operationType = 1;
                }
                // The token from this request is placed in both the token and signData slots of
                // the bean that is signed next.
                PersonalizeKeyRequest keyRequest = new PersonalizeKeyRequest(aid, businessId, operationType, null, cplc);
                if (!(response = keyRequest.query()).isSuccess()) {
                    callback.onResult(new NfcApiResponse(response.getCode(), response.getMessage()));
                    return;
                }
                token = ((PersonalizedKeyBean)response.getResult()).getToken();

                // 签名
                IssueCardBean issueCardBean = new IssueCardBean();
                issueCardBean.setCardCode(cardCode);
                issueCardBean.setCplc(cplc);
                issueCardBean.setBusinessID(businessId);
                issueCardBean.setSpId(spId);
                issueCardBean.setTimestamp(timestamp);
                issueCardBean.setSignData(token);
                issueCardBean.setToken(token);
                issueCardBean.setExtraInfo(issueCardBean.new ExtaraInfo());

                // This first signature is requested on both paths; on the issue path its signData
                // is replaced by the second request just below.
                QuerySignDataFromServer dkManager = new QuerySignDataFromServer(issueCardBean.transToParam(), "2");
                if (!(response = dkManager.execute()).isSuccess()) {
                    callback.onResult(new NfcApiResponse(response.getCode(), response.getMessage()));
                    return;
                }
                signData = ((SignDataBean)response.getResult()).getSignData();

                Response vivoResponse;
                // 未开卡，执行开卡流程
                if (operationType != 2) {
                    LogUtils.i(this, "response--------卡片在服务器未开卡");

                    //签名
                    dkManager = new QuerySignDataFromServer(issueCardBean.transToParam(), "2");
                    if (!(response = dkManager.execute()).isSuccess()) {
                        callback.onResult(new NfcApiResponse(response.getCode(), response.getMessage()));
                        return;
                    }
                    signData = ((SignDataBean)response.getResult()).getSignData();

                    // 开卡
                    issueCardBean = new IssueCardBean();
                    issueCardBean.setCardCode(cardCode);
                    issueCardBean.setCplc(cplc);
                    issueCardBean.setBusinessID(businessId);
                    issueCardBean.setSpId(spId);
                    issueCardBean.setTimestamp(timestamp);
                    // Unlike the bean that was signed, this one carries the server signature and
                    // not the token in signData.
                    issueCardBean.setSignData(signData);
                    issueCardBean.setToken(token);
                    issueCardBean.setExtraInfo(issueCardBean.new ExtaraInfo());

                    // 请求开卡接口
                    IssueCardRequest issueCardRequest = new IssueCardRequest(issueCardBean);
                    vivoResponse = issueCardRequest.execute();
                } else {
                    // 已开卡，执行更新流程
                    LogUtils.i(this, "response----------卡片在服务器记录已开通，调用更新接口 添加钥匙操作");

                    // The state update runs first, and the signing and update call happen only if
                    // it succeeds; otherwise its failed response is the one uploaded and reported.
                    UpdateCardStateRequest updateCardRequest = new UpdateCardStateRequest(cardCode);
                    vivoResponse = updateCardRequest.execute();
                    if (vivoResponse.isSuccess()) {
                        //签名
                        issueCardBean = new IssueCardBean();
                        issueCardBean.setCardCode(cardCode);
                        issueCardBean.setCplc(cplc);
                        issueCardBean.setBusinessID(businessId);
                        issueCardBean.setSpId(spId);
                        // Marking operationType "2" is needed here because transToUpdateParam,
                        // used below, includes that key while transToParam does not.
                        issueCardBean.setOperationType("2");
                        issueCardBean.setTimestamp(timestamp);
                        issueCardBean.setSignData(token);
                        issueCardBean.setToken(token);
                        issueCardBean.setExtraInfo(issueCardBean.new ExtaraInfo());

                        // Signs the update parameter set, so the signature covers operationType as
                        // well.
                        dkManager = new QuerySignDataFromServer(issueCardBean.transToUpdateParam(), "2");
                        if (!(response = dkManager.execute()).isSuccess()) {
                            callback.onResult(new NfcApiResponse(response.getCode(), response.getMessage()));
                            return;
                        }
                        signData = ((SignDataBean)response.getResult()).getSignData();

                        // 更新
                        issueCardBean = new IssueCardBean();
                        issueCardBean.setCardCode(cardCode);
                        issueCardBean.setCplc(cplc);
                        issueCardBean.setBusinessID(businessId);
                        issueCardBean.setSpId(spId);
                        issueCardBean.setOperationType("2");// 操作类型
                        issueCardBean.setTimestamp(timestamp);
                        issueCardBean.setSignData(signData);
                        issueCardBean.setToken(token);
                        issueCardBean.setExtraInfo(issueCardBean.new ExtaraInfo());

                        UpdateCardRequest cardRequest = new UpdateCardRequest(issueCardBean);
                        vivoResponse = cardRequest.execute();
                    }
                }

                // 上传写卡结果
                int result = vivoResponse.isSuccess() ? 0 : 1;
                // The outcome is uploaded as 0 for success and 1 for failure, along with the CPLC
                // and the device brand.
                NfcResultUploader nfcResultUploader = new NfcResultUploader(aid, 1,
                        cplc, result, Build.BRAND);
                nfcResultUploader.upload();

                // Reports the wallet's own code and message, whether or not it succeeded.
                callback.onResult(new NfcApiResponse(vivoResponse.getCode(), vivoResponse.getMessage()));
            }
        });
        workerThread.start();
        return null;
    }

}
