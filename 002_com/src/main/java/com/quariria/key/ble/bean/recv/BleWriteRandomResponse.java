/*
 * Handles the write-random reply (0x90). Frame checks are left to BleBaseResponse.byte2proto, and
 * this class only logs how many bytes follow retainLen + 6.
 */
package com.quariria.key.ble.bean.recv;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;

@CommandProtocol(gattProtocolArray = {@GattProtocol(messageId = (byte) 0x90)}, description = "写随机数响应体")
public class BleWriteRandomResponse  extends BleBaseResponse {
    public BleWriteRandomResponse() {
        super();
    }

    @Override
    public void byte2proto(byte[] protoByte, int retainLen, String vin) throws BleException{
        super.byte2proto(protoByte, retainLen, vin);

        int currentIndex = retainLen + 6;
        // The value is negative when the frame is shorter than retainLen + 6. It is only logged
        // and never checked.
        int space = protoByte.length - currentIndex - 0;
        LogUtils.i(this,"BleWriteRandomResponse : dataLen : " + space);
    }


    @NonNull
    @Override
    public String toString() {
        // Serializes the instance's fields to JSON with Gson.
        return new Gson().toJson(this);
    }

}
