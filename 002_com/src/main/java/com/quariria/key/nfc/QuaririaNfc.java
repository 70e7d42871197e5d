/*
 * Public entry point for NFC digital key operations. Each of the four calls picks one of two
 * InternalNfcKey back ends and forwards the map and callback unchanged. The constructor builds
 * both back ends once through NfcKeyFactory: the phone one is chosen by device maker and bundled
 * config, the other is the SIM card implementation. isSimKey decides the route on every call, so
 * one instance serves both kinds of key. Results arrive only through the callback.
 */
package com.quariria.key.nfc;

import androidx.annotation.Keep;

import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.factory.NfcKeyFactory;
import com.quariria.key.nfc.interanl.InternalNfcKey;
import com.quariria.key.nfc.interanl.constants.NfcParamsKey;

import java.util.Map;

public class QuaririaNfc {

    private final InternalNfcKey nfcKeyApi;
    private final InternalNfcKey simKeyApi;

    @Keep
    public QuaririaNfc() {
        // A fresh factory reads and parses the bundled config asset while it is constructed, so
        // building this object does that work on the calling thread.
        NfcKeyFactory nfcKeyFactory = new NfcKeyFactory();
        nfcKeyApi = nfcKeyFactory.getPhoneKey();
        simKeyApi = nfcKeyFactory.getSimKey();
    }

    /**
     * 检查当前数字钥匙可否添加到手机钱包<br>
     * （如果Map参数中有数字钥匙类型且为1时调用SIM卡相关能力，否则调用手机能力）
     */
    @Keep
    public void canAddKey(Map<String, String> businessInfo, QuaririaNfcCallback callback){
        if (isSimKey(businessInfo)) {
            simKeyApi.canAddNfcKey(businessInfo, callback);
        } else {
            nfcKeyApi.canAddNfcKey(businessInfo, callback);
        }
    }


    /**
     * 开启NFC功能并将当前数字钥匙添加到手机钱包<br>
     * （如果Map参数中有数字钥匙类型且为1时调用SIM卡相关能力，否则调用手机能力）
     */
    @Keep
    public void addKey(Map<String, String> businessInfo, QuaririaNfcCallback callback){
        if (isSimKey(businessInfo)) {
            simKeyApi.enableNfcKey(businessInfo, callback);
        } else {
            nfcKeyApi.enableNfcKey(businessInfo, callback);
        }
    }

    /**
     * 删除钱包中的钥匙以及钥匙本身的关联<br>
     * （如果Map参数中有数字钥匙类型且为1时调用SIM卡相关能力，否则调用手机能力）
     */
    @Keep
    public void deleteKey(Map<String, String> businessInfo, QuaririaNfcCallback callback){
        if (isSimKey(businessInfo)){
            simKeyApi.deleteNfcKey(businessInfo, callback);
        } else {
            nfcKeyApi.deleteNfcKey(businessInfo, callback);
        }

    }

    /**
     * 查询当前数字钥匙信息<br>
     * <br>
     * （如果Map参数中有数字钥匙类型且为1时调用SIM卡相关能力，否则调用手机能力）
     */
    @Keep
    public void getKeyInfo(Map<String, String> businessInfo, QuaririaNfcCallback callback){
        if (isSimKey(businessInfo)){
            simKeyApi.queryNfcKeyInfo(businessInfo, callback);
        } else {
            nfcKeyApi.queryNfcKeyInfo(businessInfo, callback);
        }
    }

    /**
     * A null map or a missing key type falls to the phone path. Only the exact string "1" selects
     * the SIM path.
     */
    private boolean isSimKey(Map<String, String> businessInfo){
        return businessInfo != null && "1".equals(businessInfo.get(NfcParamsKey.KEY_TYPE));
    }

}
