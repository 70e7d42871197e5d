/*
 * Turns the vehicle's reply to a connection authentication request into one call on the
 * ConnectAuthActuator's listener, recording an analytics event on the failure and success paths. A
 * reply with error code 86, which the log labels as the vehicle certificate being expired or
 * absent, instead clears the vehicle certificate and lets CertRenewCallback rerun authentication.
 */
package com.quariria.key.activation;

import com.quariria.ares.AnalyticsValue;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BlePKIConnectAuthResponse;
import com.quariria.key.ble.resend.BleProtocolListener;
import com.quariria.key.cert.installer.ClearCertActuator;
import com.quariria.key.components.dependence.analytics.report.AnalyticsReporter;
import com.quariria.key.components.dependence.ble.core.command.BleCommand;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;

/**
 * auth protocol response listener
 */
final class AuthResponseListener implements BleProtocolListener {
    private String vin;
    /**
     * Package-visible, like command, so CertRenewCallback can restart authentication on the same
     * channel.
     */
    final ConnectAuthActuator actuator;
    final BleCommand command;

    AuthResponseListener(ConnectAuthActuator actuator, String vin, BleCommand command) {
        this.actuator = actuator;
        this.vin = vin;
        this.command = command;
    }

    @Override
    public void onFail(BleException exception) {
        LogUtils.e(
            "ConnectAuthActuator",
                new StringBuilder("writeAuth onFail:").append(exception).toString());
        AnalyticsReporter.getInstance().report("001014008",
                new AnalyticsValue().put("vehicle_id", vin).put("state", 0)
                        .put("error_code", exception.getCode()).put("time", AnalyticsReporter.getInstance().getServerTime())
                        .put("msg", "Auth失败"));
        // Retryable errors ask for a certificate update when retryEnabled is false and report the
        // converted error when it is true; any other error reports code 5002.
        if (new ActivationErrors().isRetryable(exception)) {
            if (!actuator.retryEnabled) {
                //通知需要更新证书
                actuator.listener.onNeedCertUpdate(vin);
            } else {
                //转换错误后回调失败
                actuator.listener.onError2(new ActivationErrors().toActivationError(exception));
            }
        } else {
            //其他错误直接回调失败
            actuator.listener.onError2(new QuaririaException(5002));
        }
    }

    @Override
    public void onReceive(Object object, BleWholeProtocol bleWholeProtocol) {
        // The cast assumes only connect-auth replies are routed here; any other type throws
        // ClassCastException.
        BlePKIConnectAuthResponse response = (BlePKIConnectAuthResponse) object;

        // Tested before isSuccess, so code 86 always takes the clear path.
        if (response.getErrCode() == 86) {
            LogUtils.d("ConnectAuthActuator",
                    new StringBuilder("车端:证书已过期或不存在: errorCode, ")
                            .append(response.getErrCode()).toString());
            // Reusing command sends the clear request on the channel the auth request used.
            new ClearCertActuator().clearVehicleCert(vin, command, new CertRenewCallback(this));

        } else if (response.isSuccess()) {
            //认证成功
            AnalyticsReporter.getInstance().report("001014008",
                    new AnalyticsValue().put("vehicle_id", vin).put("state", 1)
                            .put("error_code", 0).put("time", AnalyticsReporter.getInstance().getServerTime())
                            .put("msg", "Auth失败"));
            // Reports the VIN from the actuator's current vehicle property rather than the vin
            // field.
            actuator.listener.onAuthSuccess(actuator.vehicleProperty.getVin());
        } else {
            // The reply's auth result code is both recorded in analytics and passed on as the
            // error code.
            AnalyticsReporter.getInstance().report("001014008",
                    new AnalyticsValue().put("vehicle_id", vin).put("state", 0)
                            .put("error_code", response.getAuthResultCode()).put("time", AnalyticsReporter.getInstance().getServerTime())
                            .put("msg", "Auth失败"));
            //认证失败
            actuator.listener.onError2
                (new QuaririaException(response.getAuthResultCode()));
        }

    }
}
