/*
 * Key-management callback that overrides only the local key update result, logging whether the
 * update succeeded and not using the exception.
 */
package com.quariria.key.business;

import com.quariria.key.business.key.KeyManageCallback;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

final class KeyUpdateCallback
        extends KeyManageCallback {

    @Override
    public void onUpdateLocalKeyResult(boolean success, QuaririaException exception) {
        LogUtils.e("VehicleConnector", "更新钥匙结果： " + success);
    }
}
