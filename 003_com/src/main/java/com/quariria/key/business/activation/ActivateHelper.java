package com.quariria.key.business.activation;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.ActVerifyRequest;
import com.quariria.key.components.implementation.http.request.StateCheckRequest;
import com.quariria.key.compat.stone.business.precheck.PrerequisiteChecker;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.NetTool;
import com.quariria.key.tools.SPHelper;
import com.quariria.key.util.TextUtils;

public final class ActivateHelper {

    /**
     * 检查先决条件，失败时回调错误；无网络时使用本地保存的激活状态，否则在线查询
     */
    final void checkActState(final String vin, final ResultCallback callback) {
        // Checks the VIN and that a user is logged in; a non-null result means a prerequisite
        // failed.
        QuaririaException exception = new PrerequisiteChecker()
                .withVin(vin).requireLogin()
                .check(InitBusiness.getContext());
        if (null != exception) {
            // inquired=false tells the caller no state lookup happened at all.
            callback.onStateChecked(false, false, exception);
        } else {
            // Offline: answer from the last state saved per VIN instead of failing.
            if (!NetTool.isNetOK(InitBusiness.getContext())) {
                boolean isEnabled = isSecureKeyEnabled(vin);
                callback.onStateChecked(true, isEnabled, new QuaririaException());
                return;
            }
            // Online result is handled by ActivateHelper$3, which also saves the state for later
            // offline use.
            RequestCenter.requestActState(new StateCheckRequest(vin),
                    new ActivateHelper$3(this, callback, vin));
        }
    }

    /**
     * Enabled only when the saved state for this VIN is exactly "1"; no saved value, an empty one,
     * or any other value counts as disabled.
     */
    static boolean isSecureKeyEnabled(String vin) {
        if (TextUtils.isNotEmpty(SPHelper.getIns(InitBusiness.getContext()).getSecureKeyEnabledState(vin))) {
            if (SPHelper.getIns(InitBusiness.getContext()).getSecureKeyEnabledState(vin).equals("1")) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 上报激活结果并给出验证信息
     */
    final void verifyActivation(final String vin, String actACK, final ResultCallback callback) {
        // Device serial, app version and model code come from DKTAHelper and travel with the ACK
        // in the verify request.
        DKTAHelper helper = DKTAHelper.getInstance();
        String deviceSerial = helper.getDeviceSerial();
        String appVersion = helper.getAppVersion();
        String modelCode = helper.getModelCode();

        ActVerifyRequest request = new ActVerifyRequest(vin, actACK, deviceSerial, appVersion, modelCode);
        // ActivateHelper$6 stores the returned key material when verification succeeds.
        RequestCenter.requestActVerify(request, new ActivateHelper$6(callback));
    }

    /**
     * No-op base; callers override only the steps they use.
     */
    public static class ResultCallback {

        public void onStateChecked(boolean inquired, boolean enabled, QuaririaException exception) {

        }

        public void onBindActivate(boolean success, String actACK) {

        }

        public void onAuthResult(boolean success, String signature, QuaririaException exception) {

        }

        public void onBindVerify(boolean success, String actResult) {

        }

        public void onVerifyResult(boolean success, QuaririaException exception) {

        }
    }
}
