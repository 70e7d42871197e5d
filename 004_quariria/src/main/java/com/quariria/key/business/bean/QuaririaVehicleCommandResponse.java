/*
 * Result of a vehicle control command reported back to callers. init copies the VIN, code, tag and
 * built payload from the sent command into a fresh object, and setResult and setReason then chain
 * on the outcome bytes. getResult and getReason hand those bytes back as ints through
 * ByteTools.byteToInt.
 */
package com.quariria.key.business.bean;

import com.quariria.key.tools.ByteTools;

/**
 * 车控指令反馈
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

    public int getResult() {
        return ByteTools.byteToInt(result);
    }

    public int getReason() {
        return ByteTools.byteToInt(reason);
    }


    /**
     * Ignores this instance and returns a new one. With a null command the result keeps the -1
     * tag, a 0 code and null fields. The tag copied here is the first payload byte from
     * getCommandTag, not the builder's tag.
     */
    public QuaririaVehicleCommandResponse init(QuaririaVehicleCommand command) {
        QuaririaVehicleCommandResponse bean = new QuaririaVehicleCommandResponse();
        if (null == command) {
            return bean;
        }
        bean.vin = command.getVin();
        bean.commandCode = command.getCommandCode();
        bean.commandTag = command.getCommandTag();
        bean.commandValue = command.getValue();
        return bean;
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
