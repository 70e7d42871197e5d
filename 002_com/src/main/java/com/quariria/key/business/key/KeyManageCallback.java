/*
 * Base callback whose methods all do nothing, so a caller overrides only the results it needs.
 * DigitalKeyManager reports downloads, online status checks, the fallback to a local check and key
 * cancellation through it, passing a QuaririaException where code 0 means success.
 */
package com.quariria.key.business.key;

import com.quariria.key.components.implementation.http.response.bean.KeyStatusBean;
import com.quariria.key.exception.QuaririaException;

public class KeyManageCallback {

    public void onDownloadActivateKeyResult(final boolean result, final QuaririaException e) {

    }

    public void onUpdateLocalKeyResult(boolean result, QuaririaException e) {

    }

    public void onCheckLocalKeyResult(boolean isUsable, boolean isExpired, KeyStatusBean keyStatusBean, QuaririaException e) {

    }

    public void onCheckLocalKeyResult(boolean isUsable, QuaririaException e) {

    }

    /**
     * 在线查询后，钥匙是否可用
     *
     * @param isUsable      true：可用   false：不可用
     * @param keyStatusBean 服务器钥匙状态
     * @param e             具体问题
     */
    public void onCheckOnlineKeyStatus(boolean isUsable, KeyStatusBean keyStatusBean, QuaririaException e) {

    }

    public void onCheckOnlineFailToLocal() {

    }

    public void onDisableKeyResult(boolean result, QuaririaException e) {

    }
}
