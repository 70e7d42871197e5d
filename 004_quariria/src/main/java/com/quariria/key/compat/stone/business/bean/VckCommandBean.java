/*
 * Mutable holder for the outcome of a vehicle command: the VIN, the command code, an optional
 * parameter, and result and reason bytes. Until they are set, parameter stays at -1 and result and
 * reason stay at 0, so a freshly built bean reads as parameter -1, result 0, reason 0.
 */
package com.quariria.key.compat.stone.business.bean;

import androidx.annotation.NonNull;

import com.quariria.key.tools.DKString;

/**
 * vck命令结果回调
 *
 */

public class VckCommandBean {

    /**
     * 车辆Vin
     */
    private String vin;

    /**
     * 控车命令
     */
    private int command;

    /**
     * 控车参数(如车机音量值)
     */
    private int parameter = -1;

    /**
     * 命令结果
     */
    private byte result = 0;

    /**
     * 返回原因
     */
    private byte reason = 0;

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public int getParameter() {
        return parameter;
    }

    public void setParameter(int parameter) {
        this.parameter = parameter;
    }

    public byte getResult() {
        return result;
    }

    public void setResult(byte result) {
        this.result = result;
    }

    public byte getReason() {
        return reason;
    }

    public void setReason(byte reason) {
        this.reason = reason;
    }

    @NonNull
    @Override
    public String toString() {
        // The VIN goes through DKString.captchaString before it is concatenated. Command,
        // parameter, reason and result are printed as plain numbers, with reason before result.
        return "VckCommandBean{" +
                "vin=" + DKString.captchaString(vin) +
                ", command=" + command +
                ", parameter=" + parameter +
                ", reason=" + reason +
                ", result=" + result +
                '}';
    }

}
