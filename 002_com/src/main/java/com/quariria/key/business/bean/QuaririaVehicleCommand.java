/*
 * Control command for one vehicle, built only through Builder. The command is stored as one of
 * three forms: a command code, a tag with a value, or raw bytes. getValue turns whichever form was
 * chosen into the bytes to send, and isValid, getCommandTag and the response bean all read the
 * command through getValue.
 */
package com.quariria.key.business.bean;

import android.text.TextUtils;

import com.quariria.key.config.vehiclecommand.CommandTool;
import com.quariria.key.tools.ByteTools;

/**
 * @describe bean: 控车命令
 */
public class QuaririaVehicleCommand {
    private String vin;
    private int commandCode;
    /**
     * -1 marks "no tag". Because byte is signed, only tags 1 to 127 count as set.
     */
    private byte commandTag = -1;
    private byte[] commandValue;
    private int timeout;

    /**
     * The code form takes precedence: the hex string from CommandTool is decoded on every call. A
     * tag is framed as tag, length, value, so tag 0x10 with value {0xAA, 0xBB} yields {0x10, 0x02,
     * 0xAA, 0xBB}. A null or empty value is first replaced by {0}, giving {tag, 1, 0}. The raw
     * form returns the array itself, possibly null.
     */
    public byte[] getValue() {

        if (commandCode > 0) { // get data from simple code
            String commandStr = CommandTool.getValue(commandCode);
            return ByteTools.hexStringToBytes(commandStr);
        } else if (commandTag > 0) {
            if (commandValue == null || commandValue.length == 0) {
                commandValue = new byte[]{0};
            }
            int valueLength = commandValue.length;
            byte[] allValue = new byte[2 + valueLength];
            allValue[0] = commandTag;
            allValue[1] = (byte) valueLength;

            System.arraycopy(commandValue, 0, allValue, 2, commandValue.length);

            return allValue;
        }
        // The raw-data form ends here, returning commandValue unframed.
        return commandValue;
    }

    public String getVin() {
        return vin;
    }

    /**
     * Returns the first byte of getValue, not the commandTag field. For a code command this is the
     * first decoded byte, and a null or empty value gives 0.
     */
    public byte getCommandTag() {
        if (null != getValue() && getValue().length > 0) {
            return getValue()[0];
        }
        return 0;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getCommandCode() {
        return commandCode;
    }

    /**
     * A tag command always has a value here because getValue pads it, so only the VIN can make it
     * invalid. A raw command also needs non-empty bytes.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(getVin())
            && null != getValue()
            && getValue().length > 0;
    }

    private QuaririaVehicleCommand() {
    }

    private QuaririaVehicleCommand(int commandCode) {
        this.commandCode = commandCode;
    }

    private QuaririaVehicleCommand(byte commandTag, byte[] commandValue) {
        commandCode = -1;
        this.commandTag = commandTag;
        this.commandValue = commandValue;
    }

    /**
     * Leaves commandTag at -1 so that getValue returns dataBytes unchanged.
     */
    private QuaririaVehicleCommand(byte[] dataBytes) {
        commandCode = -1;
        commandValue = dataBytes;
    }

    private void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    private void setVin(String vin) {
        this.vin = vin;
    }

    /**
     * code defaults to 0 and tag to -1, so with neither set, create produces the raw-data form
     * from data.
     */
    public static class Builder {
        private int code;
        private byte tag = -1;
        private String vin;
        private byte[] data;
        private int timeout;

        public Builder setVin(String vin) {
            this.vin = vin;
            return this;
        }

        public Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        /**
         * Also loads the default timeout for the code, so a setTimeout call must come after this
         * to take effect.
         */
        public Builder initWithCode(int code) {
            this.code = code;
            this.timeout = CommandTool.getTimeout(code);
            return this;
        }

        public Builder initWithTag(byte tag) {
            this.tag = tag;
            return this;
        }

        /**
         * initWithData and setData write the same field, so the last call wins.
         */
        public Builder initWithData(byte[] initData) {
            data = initData;
            return this;
        }

        public Builder setData(byte[] data) {
            this.data = data;
            return this;
        }

        /**
         * A positive code wins over a tag, and the tag's data is then ignored. A tag such as
         * (byte) 0x90 is negative, so its data is sent raw without the tag.
         */
        public QuaririaVehicleCommand create() {
            QuaririaVehicleCommand command;
            if (code > 0) {
                command = new QuaririaVehicleCommand(code);
            } else if (tag > 0) {
                command = new QuaririaVehicleCommand(tag, data);
            } else {
                command = new QuaririaVehicleCommand(data);
            }
            command.setVin(vin);
            command.setTimeout(timeout);
            return command;
        }
    }
}
