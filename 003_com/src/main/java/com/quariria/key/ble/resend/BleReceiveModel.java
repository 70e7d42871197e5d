/*
 * Collects the raw frames of one incoming message that share a serial code, together with the
 * total payload length declared by its first frame. BleSession fills these package-private fields
 * directly, and toString renders them for logging, with the vin passed through
 * DKString.captchaString.
 */
package com.quariria.key.ble.resend;

import androidx.annotation.NonNull;

import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.DKString;

import java.util.ArrayList;

public final class BleReceiveModel {
    String vin = "";
    short msgSerialCode = 0;// 消息流水号
    ArrayList<byte[]> dataList = new ArrayList<>();
    short allLen = 0;// 所有字节长度

    /**
     * Appends the hex of each frame in arrival order and skips null frames. A null list gives an
     * empty string.
     */
    private String dataHex() {
        StringBuilder sb = new StringBuilder();
        if (dataList != null) {
            for (byte[] data : dataList) {
                if (data != null) sb.append(ByteTools.hexBytes2String(data));
            }
        }

        return sb.toString();
    }

    @NonNull
    @Override
    public final String toString() {
        return "BleReceiveModel{" +
                "vin = " + DKString.captchaString(vin) +
                ", msgSerialCode = " + msgSerialCode +
                ", dataList=" + dataHex() +
                ", allLen=" + allLen +
                '}';
    }
}
