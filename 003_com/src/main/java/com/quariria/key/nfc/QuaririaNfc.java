/*
 * Routes each public key request to one of two NfcOperation back ends, chosen by the keyType entry
 * of the request map. The constructor fixes both back ends once: WalletSelector picks the wallet
 * one from the phone brand and the NFC config, and the SIM one is always SimNfcOperation. Each
 * public method only tests the key type and passes the same map and callback through unchanged, so
 * validation, threading and result delivery all happen in the chosen back end.
 */
package com.quariria.key.nfc;

import androidx.annotation.Keep;

import com.quariria.key.nfc.factory.WalletSelector;
import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.interanl.NfcOperation;
import com.quariria.key.nfc.interanl.operation.SimNfcOperation;
import com.quariria.key.nfc.interanl.params.ParamKeys;

import java.util.Map;

/**
 * <p>Description: QuaririaNfc的门面，仅仅做解析分发使用，所有的实质逻辑交由其他类进行</p>
 */

public class QuaririaNfc {

    private final NfcOperation walletOperation;
    private final NfcOperation simOperation;


    @Keep
    public QuaririaNfc() {
        // The wallet implementation is chosen once here and stored in a final field, so later
        // config changes do not reach this instance; a new QuaririaNfc must be created to
        // reselect.
        WalletSelector operationFactory = new WalletSelector();
        walletOperation = operationFactory.selectWallet();
        simOperation = new SimNfcOperation();
    }

    /**
     * 查询当前手机是否支持添加NFC钥匙
     *
     * @param param    参数
     * @param callback 查询结果回调
     */
    @Keep
    public void canAddKey(final Map<String, String> param, final QuaririaNfcCallback callback) {
        // Only the exact string "1" selects the SIM path. A null map, a missing key, or values
        // such as "01" or "2" all go to the wallet implementation, and the same test is repeated
        // in each method below.
        boolean isSimNfc = param != null && "1".equals(param.get(ParamKeys.keyTypeKey));
        if (isSimNfc) {
            simOperation.canAddKey(param, callback);
        } else {
            walletOperation.canAddKey(param, callback);
        }
    }

    /**
     * 增加NFC钥匙
     *
     * @param param    添加条件
     * @param callback 添加结果回调
     */
    @Keep
    public void addKey(final Map<String, String> param, final QuaririaNfcCallback callback) {
        boolean isSimNfc = param != null && "1".equals(param.get(ParamKeys.keyTypeKey));
        if (isSimNfc) {
            simOperation.addKey(param, callback);
        } else {
            walletOperation.addKey(param, callback);
        }
    }

    /**
     * 删除NFC钥匙
     *
     * @param param    删除条件
     * @param callback 删除结果回调
     */
    @Keep
    public void deleteKey(final Map<String, String> param, final QuaririaNfcCallback callback) {
        boolean isSimNfc = param != null && "1".equals(param.get(ParamKeys.keyTypeKey));
        if (isSimNfc) {
            simOperation.deleteKey(param, callback);
        } else {
            walletOperation.deleteKey(param, callback);
        }
    }

    /**
     * 查询NFC钥匙信息
     *
     * @param param    查询条件
     * @param callback 查询结果回调
     */
    @Keep
    public void getKeyInfo(final Map<String, String> param, final QuaririaNfcCallback callback) {
        boolean isSimNfc = param != null && "1".equals(param.get(ParamKeys.keyTypeKey));
        if (isSimNfc) {
            // getKeyInfo is served by queryKeyState on whichever back end is chosen.
            simOperation.queryKeyState(param, callback);
        } else {
            walletOperation.queryKeyState(param, callback);
        }

    }

}
