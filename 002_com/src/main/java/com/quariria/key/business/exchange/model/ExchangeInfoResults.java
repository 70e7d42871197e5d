/*
 * Mutable holder for the outcome of an exchange flow: whether the flow has ended, the vehicle's
 * authentication type and an exception to report. The setters store values exactly as given and
 * the getters return them, with no validation; an unset exception stays null.
 */
package com.quariria.key.business.exchange.model;

import com.quariria.key.exception.QuaririaException;

public class ExchangeInfoResults {
    private boolean finish; // 是否流程结束
    private int vehicleAuthType; // 车辆的认证类型
    private QuaririaException exception; // 上报异常

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public int getVehicleAuthType() {
        return vehicleAuthType;
    }

    public void setVehicleAuthType(int vehicleAuthType) {
        this.vehicleAuthType = vehicleAuthType;
    }

    public QuaririaException getException() {
        return exception;
    }

    public void setException(QuaririaException exception) {
        this.exception = exception;
    }
}
