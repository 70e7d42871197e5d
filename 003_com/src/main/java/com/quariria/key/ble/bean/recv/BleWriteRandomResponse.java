/*
 * Parses the reply to a write-random-number command. The base response parses the frame first, and
 * then the number of bytes past a six-byte header is logged. toString renders the object as JSON
 * with Gson.
 */
package com.quariria.key.ble.bean.recv;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;

/**
 * 写随机数的回复
 *
 */
@ProtocolMessage(
    params = {@ProtocolParam(flags = -112)}
)
public class BleWriteRandomResponse extends BleBaseResponse {
    @Override
    public void byte2proto(byte[] bytes, int index, String source) throws BleException {
        super.byte2proto(bytes, index, source);
        // Moves past the six header bytes so the logged count covers only the data after them. The
        // index is a local copy, so the parse already done by the parent is unaffected.
        index += 6;
        LogUtils.i(this, "BleWriteRandomResponse : dataLen : " + (bytes.length - index));
    }

    @NonNull
    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
