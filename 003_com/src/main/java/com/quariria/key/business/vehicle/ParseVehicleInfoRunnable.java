/*
 * Decrypts one payload received from a vehicle and routes the plaintext. run looks up the vin's
 * VehicleConnector in VehicleConnectionPool and passes the bytes to DKTAHelper's updateKey or
 * sendKeyData, depending on the key policy. The plaintext goes either to onVehicleMessage after
 * unwrapping, or to onVehicleStatusData and VehicleStatusReporter.
 */
package com.quariria.key.business.vehicle;

import android.text.TextUtils;

import com.quariria.key.business.VehicleConnector;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.components.dependence.vehicle.VehicleStatusReporter;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;
import com.quariria.key.tools.ByteTools;

/**
 * 解析车身信息
 *
 */
public final class ParseVehicleInfoRunnable implements Runnable {

    /**
     * 数据
     */
    private byte[] data;

    /**
     * 车架号
     */
    private String vin;

    public ParseVehicleInfoRunnable(String vin, byte[] data) {
        this.data = data;
        this.vin = vin;
    }

    public ParseVehicleInfoRunnable() {
    }

    @Override
    public final void run() {
        String vin = this.vin;

        if (TextUtils.isEmpty(vin)) {
            LogUtils.e("ParseVehicleInfoRunnable", "车辆未连接，无法解析车辆信息");
            return;
        }
        QuaririaVehicleProperty vehicleProperty = ((VehicleConnector) VehicleConnectionPool.getInstance().get(vin)).getVehicleProperty();
        // A null property counts as a policy other than 2, so the bytes go through sendKeyData.
        boolean isUpdateKey = vehicleProperty != null && vehicleProperty.getVehicleSecureKeyPolicy() == 2;

        Result result;
        if (isUpdateKey) {
            result = DKTAHelper.getInstance().updateKey(vin, data);
        } else {
            result = DKTAHelper.getInstance().sendKeyData(vin, data);
        }

        if (result.isSuccess() && null != result.getData()) {
            byte[] decryptStatusBytes = (byte[]) result.getData();
            // Plaintext shorter than three bytes is dropped with an error log, and nothing is
            // forwarded.
            if (decryptStatusBytes == null || decryptStatusBytes.length < 3) {
                LogUtils.e("ParseVehicleInfoRunnable", "解析车辆信息出错");
                return;
            }
            String hexString = ByteTools.hexBytes2String(decryptStatusBytes);
            LogUtils.v("ParseVehicleInfoRunnable", "车辆信息返回数据 :" + hexString);
            if (isSpecialResponseData(decryptStatusBytes)) {
                // Byte 4, read unsigned, is the payload length. For example, 8 bytes with byte 4
                // equal to 3 forward bytes 5 to 7.
                byte[] newData = new byte[0xFF & decryptStatusBytes[4]];
                System.arraycopy(decryptStatusBytes, 5, newData, 0, newData.length);
                // 车辆返回的数据被封装，需要拆包之后返回给外部
                ((VehicleConnector) VehicleConnectionPool.getInstance().get(this.vin)).onVehicleMessage(vin, newData);
                return;
            }
            ((VehicleConnector) VehicleConnectionPool.getInstance().get(this.vin)).onVehicleStatusData(this.vin, decryptStatusBytes);
            VehicleStatusReporter.reportStatus(hexString);
        } else {
            LogUtils.e("ParseVehicleInfoRunnable", "解析车辆信息出错");
        }
    }

    private boolean isSpecialResponseData(byte[] decryptStatusBytes) {
        // A wrapped reply needs at least six bytes, a first byte of 0x01, and byte 4, read
        // unsigned, equal to the bytes left after the five-byte header. That also keeps the copy
        // in run inside the array.
        return decryptStatusBytes.length >= 6
                && decryptStatusBytes[0] == 0x01
                && (0xFF & decryptStatusBytes[4]) == decryptStatusBytes.length - 5;
    }

}
