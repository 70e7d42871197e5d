/*
 * Offers three physical NFC card operations for a VIN: listing the cards, reporting a card lost
 * and cancelling that report. Each call starts its own background thread, which runs a blocking
 * command object and copies the command's code and message into an NfcApiResponse. That response
 * goes to a MainThreadResultCallback, so the caller's callback runs on the main handler's thread
 * with normalised error codes.
 */
package com.quariria.key.nfc.pyhsical;

import androidx.annotation.Keep;

import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.call.Response;
import com.quariria.key.nfc.interanl.dk.command.KeyCheck;
import com.quariria.key.nfc.interanl.dk.command.NfcKeyReleaser;
import com.quariria.key.nfc.interanl.dk.command.PhysicalCardListQuery;

import java.util.List;

/**
 * <p>实体卡操作类</p>
 */
@Keep
public class QuaririaPhysicalNfc {

    /**
     * 查询实体卡列表
     *
     * @param vin      车辆vin码
     * @param callback 回调
     */
    public void queryNfcKeyList(String vin, QuaririaNfcCallback callback) {
        // A new thread is started for every call, so overlapping calls run in parallel and their
        // results can arrive in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = new PhysicalCardListQuery(vin).getPhysicalCards();
                NfcApiResponse nfcApiResponse = new NfcApiResponse(response.getCode(), response.getMessage());
                // Only this query attaches the command's result, passed through as a raw List; the
                // other two operations return just a code and message.
                nfcApiResponse.setPhysicalCardLists((List) response.getResult());
                getMainResultCallback(callback).onResult(nfcApiResponse);
            }
        }).start();
    }

    /**
     * 挂失一张实体NFC类型的Key
     *
     * @param vin      车辆vin码
     * @param callback 回调
     */
    public void reportLossPhysicalKey(String vin, QuaririaNfcCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = new NfcKeyReleaser(vin).release();
                NfcApiResponse nfcApiResponse = new NfcApiResponse(response.getCode(), response.getMessage());
                getMainResultCallback(callback).onResult(nfcApiResponse);
            }
        }).start();
    }

    /**
     * 取消挂失实体NFC类型的Key
     *
     * @param vin      车辆vin码
     * @param callback 回调
     */
    public void cancelReportLossPhysicalKey(String vin, QuaririaNfcCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = new KeyCheck(vin).check();
                NfcApiResponse nfcApiResponse = new NfcApiResponse(response.getCode(), response.getMessage());
                getMainResultCallback(callback).onResult(nfcApiResponse);
            }
        }).start();
    }

    /**
     * 获取在主线程返回结果的回调接口
     *
     * @param callback 用户设置的回调接口
     * @return 回调接口
     */
    protected QuaririaNfcCallback getMainResultCallback(QuaririaNfcCallback callback) {
        // Because this method is protected, a subclass can override it to change how results are
        // delivered; each call wraps the given callback in a new instance.
        return new MainThreadResultCallback(callback);
    }

}
