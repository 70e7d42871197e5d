/*
 * Routes the four NFC key operations to their vivo wallet tasks, each gated by prepareCheck. Every
 * operation logs, then runs prepareCheck. On failure it passes that response straight to the
 * caller's callback and stops. Otherwise it builds a task from the map values it needs and calls
 * execute, with the callback wrapped by getMainResultCallback. The spId and cardCode from the vivo
 * config are fixed at construction and shared by every task.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.InternalNfcKey;
import com.quariria.key.nfc.interanl.config.ConfigWrapper;
import com.quariria.key.nfc.interanl.constants.NfcParamsKey;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.CanAddNfcKey;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.DeleteNfcKey;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.EnableNfcKey;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.QueryNfcKeyState;

import java.util.Map;

public class VivoNfcKeyImplQuariria extends InternalNfcKey {

    /**
     * Both values are copied from the config once and passed to each task this class builds.
     */
    private final String spId;
    private final String cardCode;

    public VivoNfcKeyImplQuariria(ConfigWrapper.NfcConfig.VivoProperty vivo) {
        this.spId = vivo.spId;
        this.cardCode = vivo.cardCode;
    }

    @Override
    public void canAddNfcKey(Map<String, String> param, QuaririaNfcCallback callback) {
        LogUtils.i(this, "enter can Add Nfc Key ");
        // A failed check reaches the callback synchronously on the caller's thread; no task is
        // created.
        NfcApiResponse nfcApiResponse = prepareCheck();
        if (!nfcApiResponse.isSuccess()) {
            callback.onResult(nfcApiResponse);
            return;
        }
        // Only the configured card code is used; the param map is ignored here.
        new CanAddNfcKey<>(cardCode, getMainResultCallback(callback)).execute();
    }

    @Override
    public void enableNfcKey(Map<String, String> param, QuaririaNfcCallback callback) {
        LogUtils.i(this, "enter nfc enable Nfc Key ");
        // Map lookups give null for missing keys; nothing here checks them before they reach the
        // task.
        String vin = param.get(NfcParamsKey.KEY_VIN);
        String modelName = param.get(NfcParamsKey.KEY_CAR_MODEL);
        String actionType = param.get(NfcParamsKey.KEY_ACTION_TYPE);
        NfcApiResponse nfcApiResponse = prepareCheck();
        if (!nfcApiResponse.isSuccess()) {
            callback.onResult(nfcApiResponse);
            return;
        }
        new EnableNfcKey<>(vin, modelName, actionType, cardCode, spId, getMainResultCallback(callback)).execute();
    }

    @Override
    public void deleteNfcKey(Map<String, String> param, QuaririaNfcCallback callback) {
        LogUtils.i(this, "enter nfc delete Nfc Key ");
        String vin = param.get(NfcParamsKey.KEY_VIN);
        String modelName = param.get(NfcParamsKey.KEY_CAR_MODEL);
        String actionType = param.get(NfcParamsKey.KEY_ACTION_TYPE);
        NfcApiResponse nfcApiResponse = prepareCheck();
        if (!nfcApiResponse.isSuccess()) {
            callback.onResult(nfcApiResponse);
            return;
        }
        // DeleteNfcKey takes the last six characters of vin in its constructor. A null vin or one
        // shorter than six characters therefore throws here on the caller's thread, before any
        // background work starts.
        new DeleteNfcKey<>(vin, modelName, actionType, cardCode, spId, getMainResultCallback(callback)).execute();
    }

    @Override
    public void queryNfcKeyInfo(Map<String, String> param, QuaririaNfcCallback callback) {
        LogUtils.i(this, "enter nfc query Nfc Key Info ");
        String vin = param.get(NfcParamsKey.KEY_VIN);
        NfcApiResponse nfcApiResponse = prepareCheck();
        if (!nfcApiResponse.isSuccess()) {
            callback.onResult(nfcApiResponse);
            return;
        }
        // Only the vin is passed; the configured card code and spId are not used for this query.
        new QueryNfcKeyState<>(vin, getMainResultCallback(callback)).execute();
    }

    @Override
    public NfcApiResponse prepareCheck() {
        NfcApiResponse apiResponse = super.prepareCheck();
        if (!apiResponse.isSuccess()) {
            return apiResponse;
        }
        // A response that passed the inherited check is returned with its code forced to 0.
        apiResponse.setCode(0);
        return apiResponse;
    }
}
