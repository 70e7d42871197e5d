/*
 * Adapts the generic NFC key operations to a wallet card identified by a configured
 * service-provider id and card code. Each operation runs the inherited environment check first and
 * hands a failing response straight to the callback. Otherwise it starts a background task with
 * values from the params map and the configuration, passing the caller's callback through the
 * inherited wrapCallback. Results therefore arrive later through that callback, not as return
 * values.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.vivo;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.NfcOperation;
import com.quariria.key.nfc.interanl.params.ParamKeys;
import com.quariria.key.nfc.interanl.config.ConfigWrapper;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.DeleteKeyTask;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.IssueCardStateTask;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.IssueCardTask;
import com.quariria.key.nfc.interanl.wallet.quariria.vivo.business.QueryKeyTask;

import java.util.Map;

public final class VivoNfcOperator extends NfcOperation {
    /**
     * Service-provider id from the configuration. The add and delete tasks receive it, and the
     * delete task writes it into every signing and card request.
     */
    private final String spId;
    /**
     * Card code from the configuration. Every task except the key query receives it.
     */
    private final String cardCode;

    /**
     * The two strings are copied into final fields, so reassigning the property object's fields
     * later does not change this operator.
     */
    public VivoNfcOperator(ConfigWrapper.NfcConfig.VivoProperty prop) {
        spId = prop.spId;
        cardCode = prop.cardCode;
    }

    @Override
    public final void canAddKey(final Map<String, String> params, final QuaririaNfcCallback resultCallback) {
        LogUtils.i(this, "enter can Add Nfc Key ");
        // Each operation opens with this check-then-dispatch step. A failing check response
        // reaches the callback unchanged and no task is started.
        NfcApiResponse response = super.checkEnvironment();
        if (response.isSuccess()) {
            response.setCode(0);
        }
        if (!response.isSuccess()) {
            resultCallback.onResult(response);
            return;
        }
        // The params map is not read here, because the issuing-state task needs only the card
        // code.
        new IssueCardStateTask<>(cardCode, wrapCallback(resultCallback)).execute();
    }

    @Override
    public final void addKey(final Map<String, String> params, final QuaririaNfcCallback resultCallback) {
        LogUtils.i(this, "enter nfc enable Nfc Key ");
        // Map lookups give null for absent keys, and these values are forwarded to the task as
        // they are.
        final String vin = params.get(ParamKeys.vinKey);
        final String business_id = params.get(ParamKeys.carModelKey);
        final String access_type = params.get(ParamKeys.actionTypeKey);
        NfcApiResponse response = super.checkEnvironment();
        if (response.isSuccess()) {
            response.setCode(0);
        }
        if (!response.isSuccess()) {
            resultCallback.onResult(response);
            return;
        }
        // The argument order must match the task constructor: vin, model, action type, card code,
        // sp id, callback.
        new IssueCardTask<>(vin, business_id, access_type, cardCode, spId, wrapCallback(resultCallback)).execute();
    }

    @Override
    public final void deleteKey(final Map<String, String> params, final QuaririaNfcCallback resultCallback) {
        LogUtils.i(this, "enter nfc delete Nfc Key ");
        final String vin = params.get(ParamKeys.vinKey);
        final String businessId = params.get(ParamKeys.carModelKey);
        final String accessType = params.get(ParamKeys.actionTypeKey);
        NfcApiResponse response = super.checkEnvironment();
        if (response.isSuccess()) {
            response.setCode(0);
        }
        if (!response.isSuccess()) {
            resultCallback.onResult(response);
            return;
        }
        // Model and action type are accepted by the delete task's constructor, but they are not
        // stored there.
        new DeleteKeyTask<>(vin, businessId, accessType, cardCode, spId, wrapCallback(resultCallback)).execute();
    }

    @Override
    public final void queryKeyState(final Map<String, String> params, final QuaririaNfcCallback resultCallback) {
        LogUtils.i(this, "enter nfc query Nfc Key Info ");
        final String vin = params.get(ParamKeys.vinKey);
        NfcApiResponse response = super.checkEnvironment();
        if (response.isSuccess()) {
            response.setCode(0);
        }
        if (!response.isSuccess()) {
            resultCallback.onResult(response);
            return;
        }
        // Querying needs only the VIN. The task reads the CPLC itself before asking for key info.
        new QueryKeyTask<>(vin, wrapCallback(resultCallback)).execute();
    }

    @Override
    public final NfcApiResponse checkEnvironment() {
        NfcApiResponse response = super.checkEnvironment();
        if (response.isSuccess()) {
            response.setCode(0);
        }
        return response;
    }


}
