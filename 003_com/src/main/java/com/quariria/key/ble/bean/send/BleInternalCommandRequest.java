/*
 * Sends the byte array last passed to setData as the payload, which is empty by default. The
 * resend manager is set up once with zero resends and a 1-second interval.
 */
package com.quariria.key.ble.bean.send;

import com.quariria.key.ble.bean.BleResendManager;
import com.quariria.key.ble.bean.BleWholeProtocol;
import com.quariria.key.ble.bean.IBaseProtocol;
import com.quariria.key.ble.bean.IResendProtocol;
import com.quariria.key.ble.bean.recv.BleInternalCommandResponse;
import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;

/**
 * 通信枚举：内部指令
 *
 */
@ProtocolMessage(protocol = BleInternalCommandResponse.class, params = {
        @ProtocolParam(flags = (byte) 0xFF)
})
public class BleInternalCommandRequest implements IBaseProtocol, IResendProtocol {


    private byte[] data = new byte[0];

    /**
     * 设置发送指令
     *
     * @param data 字节数组数据
     */
    public void setData(byte[] data) {
        // Stores the reference itself, and proto2byte returns this same array.
        this.data = data;
    }

    @Override
    public void byte2proto(byte[] data, int sn, String vin) {
        //子类未实现该方法
    }

    @Override
    public byte[] proto2byte() {

        // No wrapping or encryption is applied; the payload is exactly what setData received.
        return this.data;
    }

    /******************************************************* 重发逻辑 ********************************************************************/
    private BleResendManager resendManager = null;

    @Override
    public BleResendManager getResendManager() {

        if (this.resendManager == null) {
            this.resendManager = new BleResendManager() {
                @Override
                public void receiveProto(BleWholeProtocol mRequest, BleWholeProtocol mResponse) {
                }
            };

            // Applied only when the manager is created, so changes made to the returned manager
            // later are kept across calls.
            this.resendManager.setSpiltTime(1000L);
            this.resendManager.setMaxResendCount(0);
        }


        return this.resendManager;
    }


}
