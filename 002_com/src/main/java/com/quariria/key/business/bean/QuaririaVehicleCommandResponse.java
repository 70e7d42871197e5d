/*
 * Result bean for a vehicle command, copying vin, code, tag and value from the command. result and
 * reason are set afterwards through chained setters.
 */
package com.quariria.key.business.bean;

import com.quariria.key.tools.ByteTools;

/**
 * @describe bean: 控车命令响应
 */
public class QuaririaVehicleCommandResponse {
    private String vin;
    private int commandCode;
    private byte commandTag = -1;
    private byte[] commandValue;
    private byte result;
    private byte reason;

    public String getVin() {
        return vin;
    }

    public int getCommandCode() {
        return commandCode;
    }

    public byte getCommandTag() {
        return commandTag;
    }

    public byte[] getCommandValue() {
        return commandValue;
    }

    /**
     * The stored byte is converted with ByteTools.byteToInt rather than plain widening. getReason
     * does the same.
     */
    public int getResult() {
        return ByteTools.byteToInt(result);
    }

    public int getReason() {
        return ByteTools.byteToInt(reason);
    }

    /**
     * Builds and returns a new response without changing this one. commandTag and commandValue
     * come from getValue, so a tag command yields the framed bytes, and a null command gives an
     * empty response.
     */
    public QuaririaVehicleCommandResponse init(QuaririaVehicleCommand command) {
        QuaririaVehicleCommandResponse response = new QuaririaVehicleCommandResponse();
        if (null == command) {
            return response;
        }
        response.vin = command.getVin();
        response.commandCode = command.getCommandCode();

        response.commandTag = command.getCommandTag();

        response.commandValue = command.getValue();
        return response;
    }

    public QuaririaVehicleCommandResponse setReason(byte reason) {
        this.reason = reason;
        return this;
    }

    public QuaririaVehicleCommandResponse setResult(byte result) {
        this.result = result;
        return this;
    }
}
