/*
 * Decodes the vehicle-control reply (0x90). BleBaseResponse.byte2proto runs first on the frame.
 * The bytes past retainLen + 6 then go with the vin to DKTAHelper.parseCmd, and the returned bytes
 * are split into action, result and reason. An empty payload or an unsuccessful parse raises
 * BleException(302), while decoded data shorter than three bytes leaves the three fields
 * unchanged.
 */
package com.quariria.key.ble.bean.recv;

import com.quariria.key.business.command.annotation.CommandProtocol;
import com.quariria.key.business.command.annotation.GattProtocol;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.tools.ByteTools;

@CommandProtocol(gattProtocolArray = {@GattProtocol(messageId = (byte) 0x90)}, description = "车控指令响应体")
public class BleVehicleControlResponse extends BleBaseResponse {


    private byte[] data = null;



    private byte action = 0;
    private byte result = 0;
    private byte reason = 0;


    // Returns the stored reference directly, without ByteTools.cloneBytes.
    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte getAction() {
        return action;
    }

    public void setAction(byte action) {
        this.action = action;
    }


    @Override
    public byte getResult() {
        return result;
    }

    public void setResult(byte result) {
        this.result = result;
    }

    public byte getReason() {
        return reason;
    }

    public void setReason(byte reason) {
        this.reason = reason;
    }

    @Override
    public void byte2proto(byte[] protoByte, int retainLen, String vin)throws BleException {
        super.byte2proto(protoByte, retainLen, vin);

        // Skips six bytes after retainLen. For example, retainLen 4 with a 26-byte frame gives
        // currentIndex 10 and 16 bytes for parseCmd.
        int currentIndex = retainLen + 6;

        int space = protoByte.length - currentIndex - 0;

        // 解密
        if (space > 0) {
            byte [] dataEn = new byte[space];
            System.arraycopy(protoByte, currentIndex, dataEn, 0, dataEn.length);
            // Only a ResponseConfig that reports success supplies the decoded data. Its result
            // object is cast to byte[].
            ResponseConfig responseConfig = DKTAHelper.getInstance().parseCmd (vin, dataEn);
            if (responseConfig.isSuccess ()) {
                data = (byte[]) responseConfig.getResData ();
                parseResult();
                LogUtils.i(this,"data:BleVehicleControlResponse: " + ByteTools.hexBytes2String(data) );
            } else {

                LogUtils.e(this,"data:BleVehicleControlResponse err : " + ByteTools.hexBytes2String(dataEn) );

                throw new BleException(302);
            }
        } else {
            LogUtils.e(this, "CtrlVehicleProto onReceivePack data is Empty");
            throw new BleException(302);
        }
    }

    // Reads bytes 0, 1 and 2 of the decoded data as action, result and reason, and ignores any
    // further bytes. For example, 01 00 05 gives action 1, result 0 and reason 5.
    private void parseResult(){
        LogUtils.d(this, ByteTools.hexBytes2String( getData() ));
        // Short data is only logged and does not throw, so the caller still gets a response with
        // the fields at their earlier values.
        if (getData().length < 3) {
            LogUtils.e(this, "车控返回结果长度小于3，有可能是非标准数据");
            return;
        }

        setAction((byte)(getData()[0] & 0xFF));
        setResult((byte)(getData()[1] & 0xFF));
        setReason((byte)(getData()[2]));
        LogUtils.d("parseResult", ByteTools.hexBytes2String( getData() ));
    }

}
