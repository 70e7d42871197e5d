/*
 * Parses the reply to a random-number check: the base response parses the frame, and then the
 * frame's length is checked.
 */
package com.quariria.key.ble.bean.recv;

import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.components.dependence.error.BleException;

/**
 * 测试随机数的回复
 *
 */
@ProtocolMessage(
    params = {@ProtocolParam(flags = -112)}
)
public class VerifyRandomResponse extends BleBaseResponse {

    private int result = 0;

    @Override
    public void byte2proto(byte[] bytes, int index, String source) throws BleException {
        super.byte2proto(bytes, index, source);
        // Frames with fewer than six bytes from index onward raise a BleException instead of
        // yielding a short response.
        if (bytes.length - index < 6) {

            throw new BleException(302);
        }
    }

    @Override
    public byte[] proto2byte() {
        return super.proto2byte();
    }
}
