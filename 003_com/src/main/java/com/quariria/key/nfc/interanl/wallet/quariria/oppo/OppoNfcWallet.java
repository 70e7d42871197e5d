/*
 * Runs each NFC key request for this wallet through a shared environment check before any
 * background task starts. The constructor copies five identifiers from the config into fields.
 * Each key operation reads its request values from businessParams and runs the base class check.
 * On failure it hands that response to the wrapped callback and returns. On success it builds a
 * task from those identifiers plus the request values, and the task delivers the result through
 * the wrapped callback.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.oppo;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.NfcOperation;
import com.quariria.key.nfc.interanl.config.ConfigWrapper;
import com.quariria.key.nfc.interanl.params.ParamKeys;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.AddNfcKeyTask;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.AddNfcKeyWithDataTask;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.DeleteNfcKeyTask;
import com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.QueryNfcKeyTask;

import java.util.Map;

public final class OppoNfcWallet extends NfcOperation {

    private String spId;

    private String aid;

    private String channelId;

    private String packageName;

    private String appName;

    /**
     * With a null property every identifier stays null, and each task built later receives those
     * nulls.
     */
    public OppoNfcWallet(ConfigWrapper.NfcConfig.OppoProperty oppoProperty) {

        if (null != oppoProperty) {

            spId = oppoProperty.spId;
            aid = oppoProperty.aid;
            channelId = oppoProperty.channelID;
            packageName = oppoProperty.packageName;
            appName = oppoProperty.appName;
        }
    }

    @Override
    public final void canAddKey(Map<String, String> businessParams,
                                QuaririaNfcCallback callback) {

        LogUtils.i(this, "enter can add nfc key");

        // businessParams must not be null, or get throws a NullPointerException before any check
        // runs.
        String vin = businessParams.get(ParamKeys.vinKey);

        // The base check's response gets code 0 on success and is then tested again; a failing
        // response goes straight to the wrapped callback and no task is created.
        NfcApiResponse nfcApiResponse = super.checkEnvironment();

        if (!nfcApiResponse.isSuccess()) {

            nfcApiResponse = nfcApiResponse;
        } else {

            nfcApiResponse.setCode(0);
            nfcApiResponse = nfcApiResponse;
        }

        if (!nfcApiResponse.isSuccess()) {

            wrapCallback(callback).onResult(nfcApiResponse);
            return;
        }

        // Only the configured identifiers go to this task; the request values read above are not
        // passed on.
        new AddNfcKeyTask<NfcApiResponse>(aid, appName, channelId, packageName, spId,
                wrapCallback(callback)).execute();
    }

    @Override
    public final void addKey(Map<String, String> businessParams,
                             QuaririaNfcCallback callback) {

        LogUtils.i(this, "enter can add nfc key");

        // A missing key yields null here, and that null is passed to the task as the VIN.
        String vin = businessParams.get(ParamKeys.vinKey);

        String carModel = businessParams.get(ParamKeys.carModelKey);

        NfcApiResponse nfcApiResponse = super.checkEnvironment();

        if (!nfcApiResponse.isSuccess()) {

            nfcApiResponse = nfcApiResponse;
        } else {

            nfcApiResponse.setCode(0);
            nfcApiResponse = nfcApiResponse;
        }

        if (!nfcApiResponse.isSuccess()) {

            wrapCallback(callback).onResult(nfcApiResponse);
            return;
        }

        // This task is launched with start, while the other three operations launch theirs with
        // execute.
        new AddNfcKeyWithDataTask<NfcApiResponse>(vin, carModel, aid, appName, channelId, packageName,
                spId, wrapCallback(callback)).start();
    }

    @Override
    public final void deleteKey(Map<String, String> businessParams,
                                QuaririaNfcCallback callback) {

        LogUtils.i(this, "deleteNFCKey");

        String vin = businessParams.get(ParamKeys.vinKey);

        String carModel = businessParams.get(ParamKeys.carModelKey);

        NfcApiResponse nfcApiResponse = super.checkEnvironment();

        if (!nfcApiResponse.isSuccess()) {

            nfcApiResponse = nfcApiResponse;
        } else {

            nfcApiResponse.setCode(0);
            nfcApiResponse = nfcApiResponse;
        }

        if (!nfcApiResponse.isSuccess()) {

            wrapCallback(callback).onResult(nfcApiResponse);
            return;
        }

        // The task receives vin and carModel from the request together with all five configured
        // identifiers.
        new DeleteNfcKeyTask<NfcApiResponse>(vin, carModel, aid, appName, channelId,
                packageName, spId, wrapCallback(callback)).execute();
    }

    @Override
    public final void queryKeyState(Map<String, String> businessParams,
                                    QuaririaNfcCallback callback) {

        LogUtils.i(this, "enter query nfc Key Info");

        String vin = businessParams.get(ParamKeys.vinKey);

        NfcApiResponse nfcApiResponse = super.checkEnvironment();

        if (!nfcApiResponse.isSuccess()) {

            nfcApiResponse = nfcApiResponse;
        } else {

            nfcApiResponse.setCode(0);
            nfcApiResponse = nfcApiResponse;
        }

        if (!nfcApiResponse.isSuccess()) {

            wrapCallback(callback).onResult(nfcApiResponse);
            return;
        }

        // spId is not passed to the query task; it receives the VIN and four of the configured
        // identifiers.
        new QueryNfcKeyTask<NfcApiResponse>(vin, aid, appName, channelId, packageName,
                wrapCallback(callback)).execute();
    }

    /**
     * Does the same check the key operations perform: a failing base response is returned
     * unchanged, and a passing one has its code set to 0 before it is returned.
     */
    @Override
    public final NfcApiResponse checkEnvironment() {

        NfcApiResponse nfcApiResponse = super.checkEnvironment();

        if (!nfcApiResponse.isSuccess()) {

            return nfcApiResponse;
        }

        nfcApiResponse.setCode(0);

        return nfcApiResponse;
    }
}
