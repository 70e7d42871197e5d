/*
 * Carries out NFC key operations for the Xiaomi wallet: checking whether a key can be added, and
 * enabling, deleting and querying a key. The three identifiers from the XM property are stored
 * once at construction and handed to each business task. Except for the add check, each task also
 * gets the VIN from the call's params. Each operation first runs the inherited environment check
 * and rewrites a successful result's code to 0. A failed check goes to the wrapped callback;
 * otherwise the operation starts its task with that same wrapped callback.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.xiaomi;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.NfcOperation;
import com.quariria.key.nfc.interanl.config.ConfigWrapper;
import com.quariria.key.nfc.interanl.params.ParamKeys;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.CanAddNfcKeyTask;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.DeleteNfcKeyTask;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.EnableNfcKeyTask;
import com.quariria.key.nfc.interanl.wallet.quariria.xiaomi.business.QueryNfcKeyInfoTask;

import java.util.Map;

public final class XiaomiWallet extends NfcOperation {

    /**
     * These three fields stay null when the constructor receives no property, and the tasks are
     * then built with null identifiers.
     */
    private String keyCardType;

    private String productId;

    private String spId;

    public XiaomiWallet(ConfigWrapper.NfcConfig.XMProperty property) {
        super();
        if (null != property) {
            // The whole property is serialized into the log, including all three identifiers.
            LogUtils.i(this, "nfc property is " + new Gson().toJson(property));
            keyCardType = property.keyCardType;
            productId = property.productId;
            spId = property.spId;
        }

    }

    @Override
    public final void canAddKey(Map<String, String> params, QuaririaNfcCallback callback) {
        LogUtils.i(this, "enter can add nfc key, the params is " + new Gson().toJson(params));
        // A successful check has its code set to 0, so callers see one success code whatever the
        // base check set.
        final NfcApiResponse checkResponse = super.checkEnvironment();
        if (checkResponse.isSuccess()) {
            checkResponse.setCode(0);
        }

        // The success test runs again after the code is rewritten; on failure the caller gets the
        // check result and no task is created.
        if (!checkResponse.isSuccess()) {
            wrapCallback(callback).onResult(checkResponse);
            return;
        }

        // Params are only logged here; the task is built from the stored identifiers alone.
        new CanAddNfcKeyTask(keyCardType, productId, spId).checkCanAddNfcKey(wrapCallback(callback));
    }

    @Override
    public final void addKey(Map<String, String> params, QuaririaNfcCallback callback) {
        LogUtils.i(this, "enter enable nfc key, the params is " + new Gson().toJson(params));
        // A missing vin entry gives null, which is passed to the task as it is.
        final String vin = params.get(ParamKeys.vinKey);
        final NfcApiResponse checkResponse = super.checkEnvironment();
        if (checkResponse.isSuccess()) {
            checkResponse.setCode(0);
        }

        if (!checkResponse.isSuccess()) {
            wrapCallback(callback).onResult(checkResponse);
            return;
        }

        new EnableNfcKeyTask(vin, keyCardType, productId, spId).enableNfcKey(wrapCallback(callback));
    }

    @Override
    public final void deleteKey(Map<String, String> params, QuaririaNfcCallback callback) {
        LogUtils.i(this, "enter delete nfc key, the params is " + new Gson().toJson(params));
        final String vin = params.get(ParamKeys.vinKey);
        final NfcApiResponse checkResponse = super.checkEnvironment();
        if (checkResponse.isSuccess()) {
            checkResponse.setCode(0);
        }

        if (!checkResponse.isSuccess()) {
            wrapCallback(callback).onResult(checkResponse);
            return;
        }

        new DeleteNfcKeyTask(vin, keyCardType, productId, spId).deleteNfcKey(wrapCallback(callback));
    }

    @Override
    public final void queryKeyState(Map<String, String> params, QuaririaNfcCallback callback) {
        LogUtils.i(this, "enter query nfc key state, the params is " + new Gson().toJson(params));
        final String vin = params.get(ParamKeys.vinKey);
        final NfcApiResponse checkResponse = super.checkEnvironment();
        if (checkResponse.isSuccess()) {
            checkResponse.setCode(0);
        }

        if (!checkResponse.isSuccess()) {
            wrapCallback(callback).onResult(checkResponse);
            return;
        }

        new QueryNfcKeyInfoTask(vin, keyCardType, productId, spId).queryKeyInfo(wrapCallback(callback));
    }

    @Override
    public final NfcApiResponse checkEnvironment() {
        final NfcApiResponse checkResponse = super.checkEnvironment();
        if (checkResponse.isSuccess()) {
            checkResponse.setCode(0);
        }
        return checkResponse;
    }
}
