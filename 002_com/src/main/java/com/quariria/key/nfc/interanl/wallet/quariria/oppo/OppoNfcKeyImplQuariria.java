/*
 * Connects the shared NFC key entry points to a wallet-specific flow, using five wallet
 * identifiers taken from the config property. Each of the four operations reads what it needs from
 * the params map and runs prepareCheck. If the check fails, the method reports it at once through
 * getMainResultCallback. Otherwise it starts a business task that does its work on its own thread
 * and reports to the same wrapped callback. The identifiers are fixed when the object is built and
 * passed unchanged to every task this instance starts.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.oppo;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.InternalNfcKey;
import com.quariria.key.nfc.interanl.config.ConfigWrapper;
import com.quariria.key.nfc.interanl.constants.NfcParamsKey;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.CanAddNfcKey;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.DeleteNfcKey;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.EnableNfcKey;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.QueryNfcKeyState;

import java.util.Map;

public class OppoNfcKeyImplQuariria extends InternalNfcKey {
    /**
     * These five values are copied from the config property in the constructor and never change
     * afterwards; all tasks started by this instance share them.
     */
    private String aid;
    private String appName;
    private String channelID;
    private String packageName;
    private String spID;

    /**
     * A null property leaves all five identifiers null, and they are then handed as null to every
     * task instead of being rejected here.
     */
    public OppoNfcKeyImplQuariria(ConfigWrapper.NfcConfig.OppoProperty property) {
        if (null != property) {
            spID = property.spId;
            aid = property.aid;
            channelID = property.channelID;
            packageName = property.packageName;
            appName = property.appName;
        }
    }

    /**
     * Starts CanAddNfcKey only after prepareCheck passes; the method returns before that task
     * finishes, so the answer arrives only through the wrapped callback.
     */
    @Override
    public void canAddNfcKey(Map<String, String> params, QuaririaNfcCallback callback) {
        LogUtils.i(this, "enter can add nfc key");
        String vin = params.get(NfcParamsKey.KEY_VIN);
        // A failed check is sent back unchanged, so the caller sees the parent check's code and
        // message and no background thread is started.
        NfcApiResponse response = prepareCheck();
        if (!response.isSuccess()) {
            getMainResultCallback(callback).onResult(response);
            return;
        }
        new CanAddNfcKey<>(aid, appName, channelID, packageName, spID, getMainResultCallback(callback)).execute();
    }

    /**
     * VIN and car model come from params; a key missing from the map gives null, which is
     * forwarded to EnableNfcKey as it is.
     */
    @Override
    public void enableNfcKey(Map<String, String> params, QuaririaNfcCallback callback) {
        LogUtils.i(this, "enter can add nfc key");
        String vin = params.get(NfcParamsKey.KEY_VIN);
        String carModel = params.get(NfcParamsKey.KEY_CAR_MODEL);
        NfcApiResponse response = prepareCheck();
        if (!response.isSuccess()) {
            getMainResultCallback(callback).onResult(response);
            return;
        }
        new EnableNfcKey<>(vin, carModel, aid, appName, channelID, packageName, spID, getMainResultCallback(callback)).execute();
    }

    /**
     * Uses the same gate as the other operations; DeleteNfcKey then runs the whole removal
     * sequence on its own thread and notifies the callback when it ends or stops at a failed step.
     */
    @Override
    public void deleteNfcKey(Map<String, String> params, QuaririaNfcCallback callback) {
        LogUtils.i(this, "deleteNFCKey");
        String vin = params.get(NfcParamsKey.KEY_VIN);
        String carModel = params.get(NfcParamsKey.KEY_CAR_MODEL);
        NfcApiResponse response = prepareCheck();
        if (!response.isSuccess()) {
            getMainResultCallback(callback).onResult(response);
            return;
        }
        new DeleteNfcKey<>(vin, carModel, aid, appName, channelID, packageName, spID, getMainResultCallback(callback)).execute();

    }

    /**
     * Unlike the other three tasks, QueryNfcKeyState is built without spID.
     */
    @Override
    public void queryNfcKeyInfo(Map<String, String> params, QuaririaNfcCallback callback) {
        LogUtils.i(this, "enter query nfc Key Info");
        String vin = params.get(NfcParamsKey.KEY_VIN);
        NfcApiResponse response = prepareCheck();
        if (!response.isSuccess()) {
            getMainResultCallback(callback).onResult(response);
            return;
        }
        new QueryNfcKeyState<>(vin, aid, appName, channelID, packageName, getMainResultCallback(callback)).execute();
    }

    /**
     * Keeps any failure from the parent check untouched and rewrites only a passing response to
     * code 0, so a check that passes always leaves this method with code 0.
     */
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
