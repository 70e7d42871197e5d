package com.quariria.key.business.activate;

import com.google.gson.Gson;
import com.quariria.key.business.AppContextHolder;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.http.response.bean.StatusBean;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.SPHelper;
import com.quariria.key.util.DLog;

/**
 * Keeps the key id so that both failure and success can fall back to, or update, that key's saved
 * enabled state.
 */
final class ActivateComponent$5 implements DisposeDataListener {
    private ActivateComponent.ActivateCallback callback;
    private String keyId;
    private ActivateComponent activateComponent;

    ActivateComponent$5(ActivateComponent activateComponent, ActivateComponent.ActivateCallback callback, String keyId) {
        this.activateComponent = activateComponent;
        this.callback = callback;
        this.keyId = keyId;
    }

    @Override
    public void onFailure(OkHttpException e) {
        LogUtils.d("ActivateComponent", "查询激活状态失败：" + e.getErrorMessage());
        // A network failure does not fail the check; it reports isChecked true with the offline
        // state for this key.
        callback.onStateChecked(true, ActivateComponent.isSecureKeyEnabled(keyId), new QuaririaException(0));
    }

    @Override
    public void onSuccess(Object responseObj) {
        SimpleResponse response = (SimpleResponse) responseObj;
        String clearDataJson = response.getClearJson();

        DLog.d("ActivateComponent", "查询激活状态结果为:" + clearDataJson);
        int state;
        try {
            // Any parse problem, including a null bean, is caught and handled like a network
            // failure, using the saved state.
            state = new Gson().fromJson(clearDataJson, StatusBean.class).getStatus();
        }catch (Exception exception){//离线走之前保存的状态
            DLog.d("ActivateComponent", "在线查询激活状态失败，走离线查询"+exception.getMessage());
            callback.onStateChecked(true, ActivateComponent.isSecureKeyEnabled(keyId), new QuaririaException(0));
            return;
        }
        // The state is saved before the callback so a later offline check sees this server result;
        // only a state of 1 is reported as enabled.
        SPHelper.getIns(AppContextHolder.getContext()).setSecureKeyEnabledState(keyId, state);

        callback.onStateChecked(true, 1 == state, new QuaririaException(0));
    }
}
