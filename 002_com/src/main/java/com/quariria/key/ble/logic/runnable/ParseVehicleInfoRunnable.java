/*
 * Decrypts a vehicle-info message for a vin and routes the plaintext to that vehicle's connection
 * object. run picks PKI decryption or parseCmd from the connection's properties and rejects failed
 * or short results. It then uses the framing check below to decide whether the plaintext carries
 * parking info to extract, or a general status to forward and upload as hex.
 */
package com.quariria.key.ble.logic.runnable;

import android.text.TextUtils;

import com.quariria.key.business.connect.ConnectTool;
import com.quariria.key.business.connect.VehicleConnectManager;
import com.quariria.key.components.dependence.analytics.business.VehicleStatusAnalytics;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.tools.ByteTools;

public class ParseVehicleInfoRunnable implements Runnable {

    private static final String TAG = "ParseVehicleInfoRunnable";

    /**
     * 车辆信息消息
     */
    private byte[] vehicleInfo;

    private String vin;

    public ParseVehicleInfoRunnable(String vin, byte[] vehicleInfo) {
        this.vehicleInfo = vehicleInfo;
        this.vin = vin;
    }

    private String getVin() {
        return vin;
    }

    private byte[] getVehicleInfo() {
        return vehicleInfo;
    }

    @Override
    public void run() {
        // An empty vin is treated as no connected vehicle, so nothing is decrypted.
        if (TextUtils.isEmpty(vin)) {
            LogUtils.e(TAG, "车辆未连接，无法解析车辆信息");
            return;
        }

        ResponseConfig response;
        if (ConnectTool.isPKI(VehicleConnectManager.getInstance().get(vin).getVehicleProperty())) {
            response = DKTAHelper.getInstance().pkiDecrypt(getVin(), getVehicleInfo());
        } else {
            response = DKTAHelper.getInstance().parseCmd(getVin(), getVehicleInfo());
        }

        if (!response.isSuccess() || null == response.getResData()) {
            LogUtils.e(TAG, "解析车辆信息出错");
        } else {
            byte[] resultData = (byte[]) response.getResData();
            // Results shorter than 3 bytes are rejected before the hex string or any field is
            // read.
            if (null == resultData || resultData.length < 3) {
                LogUtils.e(TAG, "解析车辆信息出错");
                return;
            }
            String vehicleStatus = ByteTools.hexBytes2String(resultData);
            LogUtils.v(TAG, "车辆信息返回数据 :" + vehicleStatus);
            if (isGacPilotedParkingInfo(resultData)) {
                // The framing check has already matched byte 4 to the number of bytes after index
                // 4, so copying from index 5 stays in range.
                int length = resultData[4] & 0xff;
                byte[] parkingInfo = new byte[length];
                System.arraycopy(resultData, 5, parkingInfo, 0, length);
                VehicleConnectManager.getInstance().get(vin).onVehiclePilotedParkingInfoUpdated(vin, parkingInfo);
            } else {
                VehicleConnectManager.getInstance().get(vin).onVehicleInfoUpdated(vin, resultData);
                VehicleStatusAnalytics.uploadVehicleStatus(vehicleStatus);
            }
        }
    }

    /**
     * 判断是否为广汽PilotedParking数据
     *
     * @param data 完整数据
     * @return 是否为广汽PilotedParking信息.
     */
    private boolean isGacPilotedParkingInfo(byte[] data) {
        // A frame counts as parking info when it has at least 6 bytes, starts with 0x01, and byte
        // 4, read unsigned, equals the count after the 5 header bytes. Example: 8 bytes with
        // data[4] = 3 gives 3 == 8 - 5, so it matches.
        if (data.length < 6) {
            return false;
        }


        if (data[0] != 0x01) {
            return false;
        }

        int dataLength = data[4] & 0xff;

        return dataLength == data.length - 5;
    }
}
