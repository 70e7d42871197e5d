/*
 * Holds receive data for one vehicle and message serial code: byte fragments in dataList, plus
 * allLen. toString passes vin through DKString.captchaString and shows the fragments as one hex
 * string.
 */
package com.quariria.key.ble.logic;

import androidx.annotation.NonNull;

import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.DKString;

import java.util.ArrayList;

public class BleReceiveModel {
    String vin = "";
    short msgSerialCode = 0;

    ArrayList<byte[]> dataList = new ArrayList<>();

    short allLen = 0;

    /**
     * Null fragments are skipped without any marker, and an empty list gives an empty string.
     */
    private String printDataList() {
        StringBuilder builder = new StringBuilder();

        if (null != dataList) {
            for (byte[] bytes : dataList) {
                if (null == bytes) {
                    continue;
                }

                builder.append(ByteTools.hexBytes2String(bytes));
            }
        }

        return builder.toString();
    }

    @NonNull
    @Override
    public String toString() {
        return "BleReceiveModel{" +
                "vin = " + DKString.captchaString(vin) +
                ", msgSerialCode = " + msgSerialCode +
                ", dataList=" + printDataList() +
                ", allLen=" + allLen +
                '}';
    }
}
