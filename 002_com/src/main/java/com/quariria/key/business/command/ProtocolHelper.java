/*
 * Resolves the one-byte BLE message id for a request or response class from the CommandProtocol
 * annotation on that class. Each getter reads the annotation by reflection and passes it to
 * getMessageId, which picks the GattProtocol entry whose version matches the requested protocol
 * version. When no entry matches, the first entry's id is used. When the annotation is absent or
 * lists no entries the result is 0x00, so callers cannot tell "not found" from an id of zero.
 * isClientAnswerMessageId separately classifies the ids that mark a vehicle answer.
 */
package com.quariria.key.business.command;

import androidx.annotation.NonNull;

import com.quariria.key.ble.bean.recv.BleDebugInfoResponse;
import com.quariria.key.ble.bean.recv.BleInnerCalibrateResultResponse;
import com.quariria.key.ble.bean.recv.BleStbAuthInfoResponse;
import com.quariria.key.ble.bean.recv.BleVehicleChallengeInfoResponse;
import com.quariria.key.ble.bean.recv.BleVehicleInfoResponse;
import com.quariria.key.ble.bean.recv.BleVehicleParkInfoResponse;
import com.quariria.key.ble.bean.recv.BleVehicleUDPCiphertextResponse;
import com.quariria.key.ble.bean.send.BleUDPPlaintextRequest;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;

public class ProtocolHelper {

    /**
     * Example: with entries {version 1, id 0x10} and {version 2, id 0x11}, version 2 returns 0x11
     * from the loop. Version 5 matches nothing and falls back to 0x10, the first entry. Entries
     * are searched in declaration order, so if two share a version the earlier one wins.
     */
    public static byte getMessageId(@NonNull CommandProtocol commandProtocol, int version) {
        GattProtocol[] gattProtocolArray = commandProtocol.gattProtocolArray();
        for (GattProtocol gattProtocol : gattProtocolArray) {
            if (gattProtocol.version() == version) {
                return gattProtocol.messageId();
            }
        }
        if (gattProtocolArray.length > 0) {
            return gattProtocolArray[0].messageId();
        } else {
            return 0x00;
        }
    }

    /**
     * 获取指令对应的消息ID
     *
     * @param version UDP协议版本
     */
    public static byte getRawDataMessageId(int version) {
        // getAnnotation returns null when the class carries no CommandProtocol or the annotation
        // is not kept at runtime, hence the 0x00 guard repeated in every getter.
        CommandProtocol commandProtocol = BleUDPPlaintextRequest.class.getAnnotation(CommandProtocol.class);
        if (null == commandProtocol) {
            return 0x00;
        }
        return getMessageId(commandProtocol, version);
    }

    /**
     * 获取车辆整车信息消息ID
     *
     * @param version UDP协议版本
     */
    public static byte getVehicleInfoMessageId(int version) {
        // Same lookup as getRawDataMessageId, applied to the vehicle info response class. The
        // remaining getters differ only in which class they read.
        CommandProtocol commandProtocol = BleVehicleInfoResponse.class.getAnnotation(CommandProtocol.class);
        if (null == commandProtocol) {
            return 0x00;
        }
        return getMessageId(commandProtocol, version);
    }

    /**
     * 获取车辆诊断信息消息ID
     *
     * @param version UDP协议版本
     */
    public static byte getDebugInfoMessageId(int version) {
        CommandProtocol commandProtocol = BleDebugInfoResponse.class.getAnnotation(CommandProtocol.class);
        if (null == commandProtocol) {
            return 0x00;
        }
        return getMessageId(commandProtocol, version);
    }

    /**
     * 获取车辆标定结果信息消息ID
     *
     * @param version UDP协议版本
     */
    public static byte getInnerCalibrateResultMessageId(int version) {
        CommandProtocol commandProtocol = BleInnerCalibrateResultResponse.class.getAnnotation(CommandProtocol.class);
        if (null == commandProtocol) {
            return 0x00;
        }
        return getMessageId(commandProtocol, version);
    }

    /**
     * 获取车辆停车信息消息ID
     *
     * @param version UDP协议版本
     */
    public static byte getVehicleParkInfoMessageId(int version) {
        CommandProtocol commandProtocol = BleVehicleParkInfoResponse.class.getAnnotation(CommandProtocol.class);
        if (null == commandProtocol) {
            return 0x00;
        }
        return getMessageId(commandProtocol, version);
    }

    /**
     * 获取车辆下发challenge的消息ID
     *
     * @param version UDP协议版本
     */
    public static byte getVehicleChallengeInfoMessageId(int version) {
        CommandProtocol commandProtocol = BleVehicleChallengeInfoResponse.class.getAnnotation(CommandProtocol.class);
        if (null == commandProtocol) {
            return 0x00;
        }
        return getMessageId(commandProtocol, version);
    }

    /**
     * 获取车辆UDP密文的消息ID
     *
     * @param version UDP协议版本
     */
    public static byte getVehicleUDPCiphertextMessageId(int version) {
        CommandProtocol commandProtocol = BleVehicleUDPCiphertextResponse.class.getAnnotation(CommandProtocol.class);
        if (null == commandProtocol) {
            return 0x00;
        }
        return getMessageId(commandProtocol, version);
    }

    /**
     * 是否包含车端应答的消息ID
     *
     * @return true：属于应答消息，false：属于非应答消息
     */
    public static boolean isClientAnswerMessageId(byte messageId) {
        // The cast is needed because the int literal 0x80 is 128, which no byte can equal, whereas
        // (byte) 0x80 is -128. 0x7f is already within byte range as written.
        return messageId == 0x7f || messageId == (byte) 0x80;
    }

    /**
     * 获取stb认证数据的消息ID
     *
     * @param version UDP协议版本
     */
    public static byte getStbAuthInfoMessageId(int version) {
        CommandProtocol commandProtocol = BleStbAuthInfoResponse.class.getAnnotation(CommandProtocol.class);
        if (null == commandProtocol) {
            return 0x00;
        }
        return getMessageId(commandProtocol, version);
    }
}
