/*
 * Queries NFC key state on a background thread and returns it through the callback. It first reads
 * the CPLC string through the wallet query, then asks the server for key info by vin and CPLC. On
 * success the info is attached to a response with code 0 and "query succeed"; a failure at either
 * step reports that step's code and message and stops. With a null callback the run returns before
 * sending any request, and execute always returns null.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.oppo.business;

import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.call.Call;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.bean.NfcKeyInfo;
import com.quariria.key.nfc.interanl.dk.business.QueryNfcKeyInfoFromServer;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.bean.OppoBean;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.subbusiness.QueryCplc;

public class QueryNfcKeyState<T> implements Call<T> {
    private final String packageName;
    private final String channelID;
    private final String appName;
    private final String aid;
    private final QuaririaNfcCallback nfcCallback;
    private final String vin;
    private Thread execThread;
    private String timestamp, cplcStr;

    public QueryNfcKeyState(String vin, String aid, String appName, String channelID, String packageName,
                            QuaririaNfcCallback nfcCallback) {
        this.nfcCallback = nfcCallback;
        this.vin = vin;
        this.aid = aid;
        this.appName = appName;
        this.channelID = channelID;
        this.packageName = packageName;
    }

    @Override
    public Response<T> execute() {
        // Refuses to start while the previous worker exists and has not reached TERMINATED, so two
        // queries cannot overwrite timestamp and cplcStr at once.
        if (execThread != null && execThread.getState() != Thread.State.TERMINATED) {
            throw new IllegalStateException("Cannot execute task: the task is already running.");
        }
        execThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Results are delivered only through the callback, so without one the run returns
                // before doing any work.
                if (null == nfcCallback) {
                    return;
                }

                // Set before genParamBean runs, because the CPLC parameters read this field.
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
                Response<NfcKeyInfo> canAddNFCResponse = new QueryNfcKeyInfoFromServer(vin, cplcStr).execute();
                if (canAddNFCResponse.isSuccess()) {
                    NfcKeyInfo keyInfo = canAddNFCResponse.getResult();
                    NfcApiResponse apiResponse = new NfcApiResponse(0, "query succeed");
                    apiResponse.setKeyInfo(keyInfo);
                    nfcCallback.onResult(apiResponse);
                } else {
                    // This branch runs only when isSuccess is false, so the conditional picks the
                    // failure response's own code and message.
                    nfcCallback.onResult(new NfcApiResponse(canAddNFCResponse.isSuccess() ? 0 : canAddNFCResponse.getCode(), canAddNFCResponse.isSuccess() ? "success" : canAddNFCResponse.getMessage()));
                }
            }
        });
        execThread.start();
        return null;
    }


    /**
     * Builds the CPLC query parameters from the identity fields and the run timestamp; it has no
     * signature or CPLC field.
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
}
