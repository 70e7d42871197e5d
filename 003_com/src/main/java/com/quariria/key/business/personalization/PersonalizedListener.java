/*
 * Turns the vehicle's reply to a plain personalization request into a result for the
 * ResultCallback it was built with. Each outcome is also reported under the same analytics event
 * id the sender uses. onFail handles transport errors, and onReceive maps the reply's result code.
 */
package com.quariria.key.business.personalization;

import com.quariria.ares.AnalyticsValue;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BlePersonalizedResponse;
import com.quariria.key.ble.resend.BleProtocolListener;
import com.quariria.key.compat.stone.business.exception.BusinessException;
import com.quariria.key.components.dependence.analytics.reporter.AnalyticsReporter;
import com.quariria.key.components.dependence.error.BleException;

/**
 * 解析个性化设置的应答
 */
final class PersonalizedListener implements BleProtocolListener {
    private PersonalizationManager2.ResultCallback resultCallback;
    private String vin;

    PersonalizedListener(String vin, PersonalizationManager2.ResultCallback resultCallback) {
        this.vin = vin;
        this.resultCallback = resultCallback;
    }

    @Override
    public void onFail(BleException exception) {
        // The BleException is wrapped so that its code serves as the analytics error_code and as
        // the failure handed to the caller.
        BusinessException businessException = new BusinessException(exception);
        AnalyticsReporter.getInstance().report(
            "001998002",
            new AnalyticsValue().put("vehicle_id", vin)
                .put("state", "0")
                .put("error_code",
                    String.valueOf(businessException.getErrorCode())));

        resultCallback.onResult(false, businessException);
    }

    @Override
    public void onReceive(Object bleData, BleWholeProtocol wholeProtocol) {
        // The cast requires that only BlePersonalizedResponse objects reach this listener; any
        // other type throws ClassCastException.
        BlePersonalizedResponse response = (BlePersonalizedResponse) bleData;

        // -13 与 0 均按成功处理，63 与 3 按失败处理，其余结果不回调
        if (response.getResult() == -13 || response.getResult() == 0) {
            // 成功
            AnalyticsReporter.getInstance()
                .report("001998002",
                    new AnalyticsValue().put("vehicle_id", vin)
                        .put("state", "1"));
            // Success still carries a BusinessException, with code 0, rather than null. For
            // example, a result of -13 sends state "1" and then calls onResult(true, code 0).
            resultCallback.onResult(true, new BusinessException(0));
        } else if (response.getResult() == 63 || response.getResult() == 3) {
            // 失败
            BusinessException exception = new BusinessException(9999, "写个性化设置失败");
            AnalyticsReporter.getInstance().report("001998002",
                new AnalyticsValue().put("vehicle_id", vin)
                    .put("state", "0")
                    .put("error_code",
                        String.valueOf(exception.getErrorCode())));
            resultCallback.onResult(false, exception);
        }

    }
}
