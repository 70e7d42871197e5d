/*
 * Asks the wallet, on a background thread, whether this terminal may add a car key, using the card
 * type, product and SP ids kept from construction. It hands the returned code and message to the
 * caller's callback, where code 0 means adding is allowed.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.subbusiness.QueryCanAddCard;

/**
 * Nfc车钥匙添加权限查询实现类
 */
public class CanAddNfcKey {
    private Thread thread;
    private final String keyCardType;
    private final String productId;
    private final String spId;

    public CanAddNfcKey(String keyCardType, String productId, String spId) {
        this.keyCardType = keyCardType;
        this.productId = productId;
        this.spId = spId;
    }

    /**
     * NFC车钥匙添加权限查询
     * <p>
     * 检查终端是否允许添加车钥匙，异步操作
     *
     * @param callback 查询结果回调，返回码为0为可以添加，非0为不能添加
     */
    public void queryCanAddCard(final QuaririaNfcCallback callback) {
        // Only one query may run per instance. A call while the previous thread is still alive
        // throws, while a terminated thread lets a new one start.
        if (thread != null && thread.getState() != Thread.State.TERMINATED) {
            throw new IllegalStateException("Cannot execute task: the task is already running.");
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Response<Object> response = new QueryCanAddCard(keyCardType, productId, spId).execute();
                LogUtils.i(this, "CanAddNFCKey 查询结果：" + new Gson().toJson(response));
                // This runs on the worker thread, not on the caller's thread.
                callback.onResult(new NfcApiResponse(response.getCode(), response.getMessage()));
            }
        });
        thread.start();
    }
}
