/*
 * Certificate-check listener that only writes the key-update result to an error-level log entry;
 * it triggers no reconnect or disconnect.
 */
package com.quariria.key.business;

import com.quariria.key.business.digitalkey.CertCheckListener;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

final class VehicleConnectorKeyUpdateListener extends CertCheckListener {

    @Override
    public void onFinished(boolean success, QuaririaException exception) {
        LogUtils.e("VehicleConnector", "更新钥匙结果： " + success);
    }
}
