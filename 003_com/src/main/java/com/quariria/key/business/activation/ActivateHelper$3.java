package com.quariria.key.business.activation;

import com.google.gson.Gson;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.http.response.bean.StatusBean;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.SPHelper;
import com.quariria.key.util.DLog;

/**
 * Handles the online activation-state query; any failure falls back to the locally saved state.
 */
final class ActivateHelper$3 implements DisposeDataListener {
    private ActivateHelper helper;
    private ActivateHelper.ResultCallback callback;
    private String vin;

    ActivateHelper$3(ActivateHelper helper, ActivateHelper.ResultCallback callback, String vin) {
        this.helper = helper;
        this.callback = callback;
        this.vin = vin;
    }

    @Override
    public final void onFailure(OkHttpException failureEvent) {
        LogUtils.d("ActivateComponent", "查询激活状态失败：" + failureEvent.getErrorMessage());
        boolean isEnabled = ActivateHelper.isSecureKeyEnabled(vin);
        // Errors are still reported as inquired=true, carrying code 0, with the cached state.
        callback.onStateChecked(true, isEnabled, new QuaririaException(0));
    }

    @Override
    public final void onSuccess(Object reasonObj) {
        SimpleResponse activeStateSimpleResponse = (SimpleResponse) reasonObj;
        String clearText = activeStateSimpleResponse.getClearJson();
        DLog.d("ActivateComponent", "查询激活状态结果为:" + String.valueOf(clearText));
        int status;
        try {
            // A malformed body is treated as offline: the catch falls back to the cached state.
            StatusBean statusBean = new Gson().fromJson(clearText, StatusBean.class);
            status = statusBean.getStatus();
        } catch (Exception e) {
            DLog.d("ActivateComponent", "在线查询激活状态失败，走离线查询" + e.getMessage());
            boolean isEnabled = ActivateHelper.isSecureKeyEnabled(vin);
            callback.onStateChecked(true, isEnabled, new QuaririaException(0));
            return;
        }
        // Stores the raw status so isSecureKeyEnabled sees it offline; only status 1 reads back as
        // enabled. For example, a status of 2 is saved as "2" and is treated as disabled.
        SPHelper.getIns(InitBusiness.getContext()).setSecureKeyEnabledState(vin, String.valueOf(
                status));
        // Enabled only when status equals 1.
        callback.onStateChecked(true, status == 1, new QuaririaException(0));
    }
}
