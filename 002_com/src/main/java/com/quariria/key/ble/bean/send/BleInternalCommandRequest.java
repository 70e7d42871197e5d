/*
 * Sends an arbitrary byte payload as an internal self-test command under message ID -1, returning
 * exactly what setData last stored. The resend manager is created once with an empty receive
 * callback, and its spilt time and resend count are set only at that point.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.BleInternalCommandResponse;
import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;

@CommandProtocol(
        gattProtocolArray = @GattProtocol(messageId = -1),
        responseClass = BleInternalCommandResponse.class,
        description = "内部自测蓝牙命令"
)
public class BleInternalCommandRequest implements IBaseProtocol, IResendProtocol {

    private byte[] data;

    public BleInternalCommandRequest() {
        // Starts as an empty array, so proto2byte returns a zero-length array until setData is
        // called.
        data = new byte[0];
    }

    public void setData(byte[] data) {
        // The array is stored by reference and returned as is; there is no null substitution as in
        // the custom-channel requests.
        this.data = data;
    }

    @Override
    public void byte2proto(byte[] protoData, int protoIndex, String vin) {

    }

    @Override
    public byte[] proto2byte() {
        return data;
    }

    private BleResendManager resendManager = null;

    @Override
    public BleResendManager getResendManager() {
        if (null == resendManager) {
            resendManager = new BleResendManager() {
                @Override
                public void receiveProto(BleWholeProtocol send, BleWholeProtocol wholeProto) {

                }
            };

            // These are set only at creation, so changes made to the returned manager persist
            // across calls.
            resendManager.setSpiltTime(1000L);
            resendManager.setMaxResendCount(0);
        }

        return resendManager;
    }
}
