/*
 * Routes the four NFC key operations to wallet business classes and hands them the appId and
 * passType taken from the configuration. Each operation logs, runs prepareCheck, and on success
 * builds a fresh business object and gives it businessCallback wrapped by getMainResultCallback.
 * On failure the same wrapped callback gets the pre-check response directly, so each call takes
 * exactly one of the two paths.
 */
package com.quariria.key.nfc.interanl.wallet.icce.huawei;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.InternalNfcKey;
import com.quariria.key.nfc.interanl.config.ConfigWrapper;
import com.quariria.key.nfc.interanl.constants.NfcParamsKey;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.CanAddNfcKey;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.DeleteNfcKey;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.EnableNfcKey;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.QueryNfcKeyInfo;

import java.util.Map;

public class HuaWeiNfcKeyImpl extends InternalNfcKey {

    private String appId;
    private String passType;

    public HuaWeiNfcKeyImpl(ConfigWrapper.NfcConfig.HWProperty property) {

        // If property is null, both fields stay null and are passed on as null to every business
        // object.
        if (property!=null){
            LogUtils.i(this, "nfc property is " + new Gson().toJson(property));
            appId = property.appId;
            passType = property.passType;

        }
    }

    @Override
    public void canAddNfcKey(Map<String, String> param,
                         QuaririaNfcCallback businessCallback) {
        LogUtils.i(this, "enter can add nfc key");
        {
            NfcApiResponse response = prepareCheck();

            if (response.isSuccess()) {
                new CanAddNfcKey(appId,
                        passType).queryCanAddKey(getMainResultCallback(businessCallback));
            } else {
                getMainResultCallback(businessCallback).onResult(response);
            }
        }

    }

    @Override
    public void enableNfcKey(Map<String, String> param,
                         QuaririaNfcCallback businessCallback) {
        LogUtils.i(this, "enter enable nfc key");
        {
            // param must be non-null, and a missing KEY_VIN entry gives a null vin, which is
            // passed on unchanged.
            String vin = param.get(NfcParamsKey.KEY_VIN);

            NfcApiResponse response = prepareCheck();

            if (response.isSuccess()) {
                new EnableNfcKey(vin, appId,
                        passType).start(getMainResultCallback(businessCallback));
            } else {
                getMainResultCallback(businessCallback).onResult(response);
            }
        }

    }

    @Override
    public void deleteNfcKey(Map<String, String> param,
                         QuaririaNfcCallback businessCallback) {

        LogUtils.i(this, "enter delete nfc key");
        {
            String vin = param.get(NfcParamsKey.KEY_VIN);
            NfcApiResponse response = prepareCheck();

            if (response.isSuccess()) {
                new DeleteNfcKey(vin, appId,
                        passType).delete(getMainResultCallback(businessCallback));
            } else {
                getMainResultCallback(businessCallback).onResult(response);
            }
        }

    }

    @Override
    public void queryNfcKeyInfo(Map<String, String> param,QuaririaNfcCallback businessCallback) {

        LogUtils.i(this, "enter query nfc key state");
        {
            String vin = param.get(NfcParamsKey.KEY_VIN);
            NfcApiResponse response = prepareCheck();

            if (response.isSuccess()) {
                new QueryNfcKeyInfo(vin, appId, passType).query(getMainResultCallback(businessCallback));
            } else {
                getMainResultCallback(businessCallback).onResult(response);
            }
        }

    }

    @Override
    public NfcApiResponse prepareCheck() {
        // A failed base check is returned as it is, and on success the same response object is
        // changed and returned.
        NfcApiResponse response =  super.prepareCheck();
        if (!response.isSuccess()){
            return response;
        }

        // This overwrites whatever code the base check left on a passing response, so callers
        // always see 0 on this path.
        response.setCode(0);

        return response;
    }
}
