package com.quariria.key.business.activate;

import com.quariria.key.business.AppContextHolder;
import com.quariria.key.compat.stone.business.check.init.SecurityInitChecker;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.ActVerifyRequest;
import com.quariria.key.components.implementation.http.request.StateCheckRequest;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.secure.KeyIdProvider;
import com.quariria.key.tools.NetTool;
import com.quariria.key.tools.SPHelper;
import com.quariria.key.util.TextUtils;

public final class ActivateComponent {
    /**
     * Every path reports through onStateChecked exactly once: a failed pre-check gives isChecked
     * false, and a missing network falls back to the stored offline state.
     */
    final void checkActivateState(String keyId, final ActivateCallback callback) {
        //前置检查
        QuaririaException quaririaException = new SecurityInitChecker()
                .withKeyId(keyId)
                .prepare()
                .validate(AppContextHolder.getContext());
        if (null != quaririaException) {
            callback.onStateChecked(false, false, quaririaException);
            return;
        }

        boolean isAvailableNetOK = NetTool.isNetOK(AppContextHolder.getContext());
        if(!isAvailableNetOK){//网络不可用，走离线支持
            // Offline mode still reports the check as passed; the enabled flag comes only from the
            // locally saved state.
            callback.onStateChecked(true, isSecureKeyEnabled(keyId), new QuaririaException());
            return;
        }

        // The online result is delivered later by ActivateComponent$5, which also stores the state
        // for later offline use.
        RequestCenter.requestActState(new StateCheckRequest(keyId), new ActivateComponent$5(this, callback, keyId));

    }

    //离线校验是否可以启动开启门禁
    static boolean isSecureKeyEnabled(String keyId) {
        // Only a stored value of exactly "1" counts as enabled; a missing, empty or any other
        // stored value means disabled.
        if (TextUtils.isNotEmpty(SPHelper.getIns(AppContextHolder.getContext()).getSecureKeyEnabledState(keyId))) {
            if (SPHelper.getIns(AppContextHolder.getContext()).getSecureKeyEnabledState(keyId).equals("1")){//可以开启门禁
                return true;
            }else {//不可以开启门禁
                return false;
            }
        }else {//没有保存的状态，按不可以启动走
            return false;
        }
    }

    /**
     * The client id, key and version are read from KeyIdProvider at call time and sent with the
     * cipher text; the result arrives through onVerified.
     */
    final void verifyActivation(String keyId, String cryptText, final ActivateCallback callback) {
        String clientId = KeyIdProvider.getInstance().getClientId();
        String clientKey = KeyIdProvider.getInstance().getClientKey();
        String version = KeyIdProvider.getInstance().getVersion();

        RequestCenter.requestActVerify(new ActVerifyRequest(keyId, cryptText, clientId, clientKey, version), new ActivateComponent$6(callback));
    }

    /**
     * Every method is an empty default, so callers override only the results they need.
     */
    public static class ActivateCallback {
        /**
         * 1.是否检查通过
         * 2.是否开启车端门禁通过
         * 3.详细信息
         */
        public void onStateChecked(boolean isChecked, boolean isKeyEnabled, QuaririaException quaririaException) {

        }
        public void onBindVerified(boolean isOK, String resultData) {
        }
        public void onVerified(boolean isOK, QuaririaException quaririaException) {
        }
        public void onAuthenticated(boolean isOK, String signature, QuaririaException exception) {
        }
        public void onBindActivated(boolean isOK, String activeBindResult) {
        }
    }
}
