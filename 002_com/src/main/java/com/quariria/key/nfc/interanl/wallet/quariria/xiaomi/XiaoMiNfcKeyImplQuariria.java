/*
 * Xiaomi-wallet implementation of InternalNfcKey. The constructor copies keyCardType, productId
 * and spId from the XM config. Each of the four key operations logs its params, runs prepareCheck,
 * and then either reports a failed check through getMainResultCallback or hands the stored values
 * to a new business object. For enable, delete and query it also passes the VIN, and the business
 * object reports through that same wrapped callback.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.xiaomi;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.InternalNfcKey;
import com.quariria.key.nfc.interanl.config.ConfigWrapper;
import com.quariria.key.nfc.interanl.constants.NfcParamsKey;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.CanAddNfcKey;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.DeleteNfcKey;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.EnableNfcKey;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.QueryNfcKeyState;

import java.util.Map;

public class XiaoMiNfcKeyImplQuariria extends InternalNfcKey {

    private String keyCardType;
    private String productId;
    private String spId;

    /**
     * A null config leaves all three fields null, and they are passed on to the business objects
     * as they are.
     */
    public XiaoMiNfcKeyImplQuariria(ConfigWrapper.NfcConfig.XMProperty nfcConfig) {
        if (null != nfcConfig) {
            LogUtils.i(this, "nfc property is " + new Gson().toJson(nfcConfig));
            this.keyCardType = nfcConfig.keyCardType;
            this.productId = nfcConfig.productId;
            this.spId = nfcConfig.spId;
        }
    }

    @Override
    public void canAddNfcKey(Map<String, String> params, QuaririaNfcCallback appCallback) {
        LogUtils.i(this, "enter can add nfc key, the params is " + new Gson().toJson(params));
        NfcApiResponse nfcApiResponse = prepareCheck();
        if (!nfcApiResponse.isSuccess()) {
            getMainResultCallback(appCallback).onResult(nfcApiResponse);
            return;
        }

        new CanAddNfcKey(keyCardType,productId,spId).queryCanAddCard(getMainResultCallback(appCallback));
    }

    @Override
    public void enableNfcKey(Map<String, String> params, QuaririaNfcCallback appCallback) {
        LogUtils.i(this, "enter enable nfc key, the params is " + new Gson().toJson(params));
        // The VIN is read before the check, so a params map without KEY_VIN passes null on to
        // EnableNfcKey.
        String vin = params.get(NfcParamsKey.KEY_VIN);
        NfcApiResponse nfcApiResponse = prepareCheck();
        if (!nfcApiResponse.isSuccess()) {
            getMainResultCallback(appCallback).onResult(nfcApiResponse);
            return;
        }

        new EnableNfcKey(vin,keyCardType,productId,spId).enableNFCKey(getMainResultCallback(appCallback));
    }

    @Override
    public void deleteNfcKey(Map<String, String> params, QuaririaNfcCallback appCallback) {
        LogUtils.i(this, "enter delete nfc key, the params is " + new Gson().toJson(params));
        // Same flow as enable: run the check, then call DeleteNfcKey with the VIN and the stored
        // config values.
        String vin = params.get(NfcParamsKey.KEY_VIN);
        NfcApiResponse nfcApiResponse = prepareCheck();
        if (!nfcApiResponse.isSuccess()) {
            getMainResultCallback(appCallback).onResult(nfcApiResponse);
            return;
        }
        new DeleteNfcKey(vin,keyCardType,productId,spId).delete(getMainResultCallback(appCallback));
    }

    @Override
    public void queryNfcKeyInfo(Map<String, String> params, QuaririaNfcCallback appCallback) {
        LogUtils.i(this, "enter query nfc key state, the params is " + new Gson().toJson(params));
        // Query follows the same pattern, with QueryNfcKeyState receiving the VIN and config
        // values after a passing check.
        String vin = params.get(NfcParamsKey.KEY_VIN);
        NfcApiResponse nfcApiResponse = prepareCheck();
        if (!nfcApiResponse.isSuccess()) {
            getMainResultCallback(appCallback).onResult(nfcApiResponse);
            return;
        }

        new QueryNfcKeyState(vin, keyCardType,productId,spId).query(getMainResultCallback(appCallback));
    }

    @Override
    public NfcApiResponse prepareCheck() {
        NfcApiResponse nfcApiResponse = super.prepareCheck();
        if (!nfcApiResponse.isSuccess()) {
            return nfcApiResponse;
        }
        nfcApiResponse.setCode(0);
        return nfcApiResponse;
    }

}
