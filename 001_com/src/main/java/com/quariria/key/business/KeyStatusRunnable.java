/*
 * Queries the server key status for the connector's VIN and checks the result in three stages: the
 * server error code, the presence of a key status bean, and the local checkKeyStatus result. If
 * all three pass, it updates the stored key for the connect target. Each failing stage ends in
 * handleKeyStatusFailure with a code, and the asynchronous update result picks success or failure.
 */
package com.quariria.key.business;

import com.quariria.key.business.keystatus.KeyOperationCallback;
import com.quariria.key.business.keystatus.KeyStatusHelper;
import com.quariria.key.components.implementation.http.response.bean.KeyStatusResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

final class KeyStatusRunnable implements Runnable {


    final VehicleConnector connector;

    KeyStatusRunnable(VehicleConnector connector) {
        this.connector = connector;
    }

    @Override
    public void run() {
        KeyStatusResponse response =
                KeyStatusHelper.queryKeyStatus(connector.getVin());
        // Any non-zero server error code is passed straight through as the failure code.
        if (response.getErrorCode() != 0) {
            LogUtils.i(this, "server key status is null, do nothing");
            connector.handleKeyStatusFailure(response.getErrorCode());
            return;
        }
        if (null == response.getKeyStatusBean()) {
            LogUtils.i(this, "server key status is null, do nothing");
            // A zero error code with no bean still fails, with the fixed code 3003.
            connector.handleKeyStatusFailure(3003);
            return;
        }
        int result = KeyStatusHelper.checkKeyStatus(response.getKeyStatusBean());
        // Only a check result of 0 lets the update go ahead; any other value becomes the failure
        // code.
        if (result != 0) {
            connector.handleKeyStatusFailure(result);
            return;
        }
        KeyStatusHelper.updateKey(connector.getConnectTarget(),
                response.getKeyStatusBean(), new KeyOperationCallback() {
                    @Override
                    public void onResult(boolean success, QuaririaException exception) {
                        if (success) {
                            connector.handleKeyStatusSuccess(connector.getConnectTarget());
                        } else {
                            connector.handleKeyStatusFailure(exception.getErrorCode());
                        }
                    }
                });
    }

}
