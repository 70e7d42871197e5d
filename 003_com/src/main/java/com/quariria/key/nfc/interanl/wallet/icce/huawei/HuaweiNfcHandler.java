/*
 * Routes the four NFC key operations to wallet tasks, giving each task the appId and passType
 * copied from the configured property. Each operation first runs the base environment check and
 * reports a failure through wrapCallback. If the check passes, it builds a task (ResolveTask,
 * PassEnableTask, DeleteNfcKey or QueryKeyTask) and hands it the wrapped callback, and the task
 * delivers the result. Add, delete and query also pass the vinKey value from the parameter map to
 * their task as deviceId.
 */
package com.quariria.key.nfc.interanl.wallet.icce.huawei;

import com.google.gson.Gson;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.interanl.NfcOperation;
import com.quariria.key.nfc.interanl.config.ConfigWrapper;
import com.quariria.key.nfc.interanl.params.ParamKeys;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.DeleteNfcKey;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.PassEnableTask;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.QueryKeyTask;
import com.quariria.key.nfc.interanl.wallet.icce.huawei.business.ResolveTask;

import java.util.Map;

public final class HuaweiNfcHandler extends NfcOperation {

    /**
     * Both stay null when the constructor gets a null property, and they are then passed on as
     * null to every task.
     */
    private String appId;
    private String passType;

    public HuaweiNfcHandler(ConfigWrapper.NfcConfig.HWProperty property) {
        if (property != null) {
            // The whole property is logged as JSON before its fields are copied.
            LogUtils.i(this,"nfc property is " + new Gson().toJson(property));
            this.appId = property.appId;
            this.passType = property.passType;
        }
    }

    @Override
    public void canAddKey(Map<String, String> paramMap, QuaririaNfcCallback callback) {
        LogUtils.i(this,"enter can add nfc key");
        NfcApiResponse response = super.checkEnvironment();
        if (!response.isSuccess()) {
            wrapCallback(callback).onResult(response);
            return;
        }
        response.setCode(0);
        if (!response.isSuccess()) {
            wrapCallback(callback).onResult(response);
            return;
        }
        ResolveTask resolveTask = new ResolveTask(appId, passType);
        resolveTask.execute(wrapCallback(callback));
    }

    @Override
    public void addKey(Map<String, String> paramMap, QuaririaNfcCallback callback) {
        LogUtils.i(this,"enter enable nfc key");
        // paramMap must not be null. A missing vinKey entry gives a null deviceId, which is passed
        // on without a check.
        String deviceId = paramMap.get(ParamKeys.vinKey);
        NfcApiResponse response = super.checkEnvironment();
        if (!response.isSuccess()) {
            wrapCallback(callback).onResult(response);
            return;
        }
        response.setCode(0);
        if (!response.isSuccess()) {
            wrapCallback(callback).onResult(response);
            return;
        }
        // PassEnableTask runs its steps on its own thread, so the callback is invoked from that
        // thread, not from the caller's.
        PassEnableTask enable = new PassEnableTask(deviceId, appId, passType);
        enable.execute(wrapCallback(callback));


    }

    @Override
    public void deleteKey(Map<String, String> paramMap, QuaririaNfcCallback callback) {
        LogUtils.i(this,"enter delete nfc key");
        String deviceId = paramMap.get(ParamKeys.vinKey);
        NfcApiResponse response = super.checkEnvironment();
        if (!response.isSuccess()) {
            wrapCallback(callback).onResult(response);
            return;
        }
        response.setCode(0);
        if (!response.isSuccess()) {
            wrapCallback(callback).onResult(response);
            return;
        }
        DeleteNfcKey deleteKey = new DeleteNfcKey(deviceId, appId, passType);
        // DeleteNfcKey is started through delete, not execute.
        deleteKey.delete(wrapCallback(callback));
    }

    @Override
    public void queryKeyState(Map<String, String> paramMap, QuaririaNfcCallback callback) {
        LogUtils.i(this,"enter query nfc key state");
        String deviceId = paramMap.get(ParamKeys.vinKey);
        NfcApiResponse response = super.checkEnvironment();
        if (!response.isSuccess()) {
            wrapCallback(callback).onResult(response);
            return;
        }
        response.setCode(0);
        if (!response.isSuccess()) {
            wrapCallback(callback).onResult(response);
            return;
        }
        QueryKeyTask queryKey = new QueryKeyTask(deviceId, appId, passType);
        queryKey.execute(wrapCallback(callback));
    }

    @Override
    public NfcApiResponse checkEnvironment() {
        NfcApiResponse response = super.checkEnvironment();
        if (!response.isSuccess()) {
            return response;
        }
        response.setCode(0);
        return response;
    }
}
