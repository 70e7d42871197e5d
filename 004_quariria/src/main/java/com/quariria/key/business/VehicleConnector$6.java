/*
 * Listener for a key update that only logs whether it succeeded and ignores the exception.
 */
package com.quariria.key.business;

import com.quariria.key.business.localkey.KeyResultListener;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

final class VehicleConnector$6 extends KeyResultListener {
    @Override
    public final void onResult(boolean success, QuaririaException e) {
        LogUtils.e("VehicleConnector", "更新钥匙结果： ".concat(String.valueOf(success)));
    }
}
