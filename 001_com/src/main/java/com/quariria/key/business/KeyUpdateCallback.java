package com.quariria.key.business;

import com.quariria.key.business.keystatus.KeyOperationCallback;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

final class KeyUpdateCallback
        extends KeyOperationCallback {

    @Override
    public void onResult(boolean success, QuaririaException exception) {
        LogUtils.e("VehicleConnector", "更新钥匙结果： " + success);
    }
}
