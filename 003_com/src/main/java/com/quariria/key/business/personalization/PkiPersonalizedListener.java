/*
 * Turns the vehicle's reply to a PKI personalization request into a result for the ResultCallback
 * it was built with. It keeps the same mapping as PersonalizedListener: -13 or 0 gives success
 * with code 0, and 63 or 3 gives failure with code 9999. The codes and the message are held in
 * constants. Each outcome is reported under the shared analytics event id.
 */
package com.quariria.key.business.personalization;

import com.quariria.ares.AnalyticsValue;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.recv.BlePKIPersonalizedResponse;
import com.quariria.key.ble.resend.BleProtocolListener;
import com.quariria.key.compat.stone.business.exception.BusinessException;
import com.quariria.key.components.dependence.analytics.reporter.AnalyticsReporter;
import com.quariria.key.components.dependence.error.BleException;

final class PkiPersonalizedListener implements BleProtocolListener {

    /**
     * 写个性化设置成功
     */
    private static final int PERSONALIZED_SETTING_SUCCESS_CODE = 0;

    /**
     * 写个性化设置失败
     */
    private static final int PERSONALIZED_SETTING_ERROR_CODE = 9999;

    /**
     * 写个性化设置失败提示语
     */
    private static final String PERSONALIZED_SETTING_ERROR_MESSAGE = "写个性化设置失败";

    /**
     * Set once in the constructor; every outcome this listener reports goes through it.
     */
    private PersonalizationManager2.ResultCallback resultCallback;
    private String vin;

    PkiPersonalizedListener(String vin, PersonalizationManager2.ResultCallback resultCallback) {
        this.vin = vin;
        this.resultCallback = resultCallback;
    }

    @Override
    public void onFail(BleException exception) {

        // Wrapping the BLE error lets its code flow into both the analytics error_code and the
        // caller's failure.
        BusinessException businessException = new BusinessException(exception);
        AnalyticsReporter.getInstance().report("001998002",
            new AnalyticsValue().put("vehicle_id", vin)
                .put("state", "0")
                .put("error_code",
                    String.valueOf(businessException.getErrorCode())));

        resultCallback.onResult(false, businessException);
    }

    @Override
    public void onReceive(Object bleData, BleWholeProtocol wholeProtocol) {
        // The cast requires a BlePKIPersonalizedResponse; a reply of any other type throws
        // ClassCastException here.
        BlePKIPersonalizedResponse response = (BlePKIPersonalizedResponse) bleData;

        // -13 与 0 均按成功处理，63 与 3 按失败处理，其余结果不回调
        if (response.getResult() == -13 || response.getResult() == 0) {
            // 成功
            AnalyticsReporter.getInstance()
                .report("001998002",
                    new AnalyticsValue().put("vehicle_id", vin)
                        .put("state", "1"));

            // On success the caller still receives a BusinessException object, holding
            // PERSONALIZED_SETTING_SUCCESS_CODE, and not null.
            resultCallback
                .onResult(true, new BusinessException(PERSONALIZED_SETTING_SUCCESS_CODE));
        } else if (response.getResult() == 63 || response.getResult() == 3) {
            // 失败
            BusinessException exception = new BusinessException(PERSONALIZED_SETTING_ERROR_CODE,
                PERSONALIZED_SETTING_ERROR_MESSAGE);
            // The analytics error_code is always 9999 on this branch, whether the result was 63 or
            // 3.
            AnalyticsReporter.getInstance().report("001998002",
                new AnalyticsValue().put("vehicle_id", vin)
                    .put("state", "0")
                    .put("error_code",
                        String.valueOf(exception.getErrorCode())));
            resultCallback.onResult(false, exception);
        }
    }
}
