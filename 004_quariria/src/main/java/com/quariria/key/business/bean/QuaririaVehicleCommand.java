/*
 * Immutable vehicle control command, built through Builder, that turns itself into the byte
 * payload to send. A command takes one of three forms, chosen in create(). A positive code uses a
 * hex value looked up through CommandTool. A positive tag is wrapped as tag, length, data.
 * Anything else sends the raw data. isValid should be checked before sending, because a missing
 * VIN or an empty payload is not rejected at build time.
 */
package com.quariria.key.business.bean;

import android.text.TextUtils;

import com.quariria.key.config.vehiclecommand.CommandTool;
import com.quariria.key.tools.ByteTools;

/**
 * 车控指令。使用之前请先检查有效性：vin是否为空、以及命令值是否为空
 * <p>Builder用来构造对象，可选参数：vin、timeout，三选一的参数：code、tag、data</p>
 * <p>构造参数之后使用create方法即可创建对象</p>
 *
 *   getTimeout() 获取超时时间.
 *
 */
public class QuaririaVehicleCommand {

    private String vin;

    private int timeout;

    private int commandCode;

    private byte commandTag = -1;

    private byte[] commandValue;

    /**
     * The payload is rebuilt on every call rather than cached. The code form takes priority over
     * the tag form, and the tag form over raw data.
     */
    public byte[] getValue() {
        if (commandCode > 0) {
            return ByteTools.hexStringToBytes(CommandTool.getValue(commandCode));
        }
        // The field is a byte, so only tags 1 to 127 take this branch. The -1 default and any tag
        // value of 128 or more fall through to the raw data.
        if (commandTag > 0) {
            // 按 tag、长度、值 的格式拼装
            commandValue = commandValue == null || commandValue.length == 0 ? new byte[]{0} : commandValue;
            int length = commandValue.length;
            byte[] value = new byte[length + 2];
            value[0] = commandTag;
            value[1] = (byte) (length);
            System.arraycopy(commandValue, 0, value, 2, commandValue.length);
            return value;
        }

        return commandValue;
    }

    public String getVin() {
        return vin;
    }

    /**
     * Returns the first byte of the built payload, not the stored tag field. For a code command
     * this is the first decoded byte, and it is 0 when the payload is null or empty.
     */
    public byte getCommandTag() {
        byte value = 0;
        if (null != getValue() && getValue().length > 0) {
            value = getValue()[0];
        }
        return value;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getCommandCode() {
        return commandCode;
    }


    /**
     * Both conditions must hold. For code commands the result depends on CommandTool returning a
     * non-empty hex value for that code.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(getVin()) && null != getValue() && getValue().length > 0;
    }

    private QuaririaVehicleCommand() {
    }

    private QuaririaVehicleCommand(int code) {
        commandCode = code;
    }

    private QuaririaVehicleCommand(byte tag, byte[] value) {
        // Code -1 stops getValue from taking the code branch, so the tag or raw data form is used.
        commandCode = -1;
        commandTag = tag;
        commandValue = value;
    }

    private QuaririaVehicleCommand(byte[] value) {
        commandCode = -1;
        commandValue = value;
    }

    private void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    private void setVin(String vin) {
        this.vin = vin;
    }


    /**
     * Builder 创建Command对象
     * create()创建.
     *
     */

    public static class Builder {
        private String vin;
        private int timeout;
        private int code;
        private byte tag = -1;
        private byte[] data;

        public Builder setVin(String vin) {
            this.vin = vin;
            return this;
        }
        public Builder setTimeout(int timeout)
        {
            this.timeout = timeout;
            return this;
        }

        /**
         * Also loads the default timeout for the code. A setTimeout call made before this one is
         * therefore overwritten, while one made after it wins.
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

        public Builder initWithData(byte[] data) {
            this.data = data;
            return this;
        }

        public Builder setData(byte[] data) {
            this.data = data;
            return this;
        }

        /**
         * Chooses the constructor in the same priority as getValue, so when both a code and a tag
         * are set, the tag and data are dropped. VIN and timeout are copied onto the command
         * whichever form is chosen.
         */
        public QuaririaVehicleCommand create() {
            QuaririaVehicleCommand command = null;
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
