/*
 * Pulls one RTC byte out of a BLE scan-response payload: older devices go to BleCompat, while
 * newer ones are scanned for a length byte of 6 followed by type 255, and the last byte of that
 * structure is returned.
 */
package com.quariria.key.standard.ble.rtc;

import com.quariria.key.ble.util.LegacyVersionUtil;
import com.quariria.key.components.dependence.dkble.fastble.data.BleDevice;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.standard.ble.BleCompat;
import com.quariria.key.tools.ByteTools;

public class BleRtcInfoReader {

    private static final byte DEFAULT_RTC_BYTE = (byte) -1;
    private static final int DEVICE_RANDOM_TYPE = 255;
    private static final int DEVICE_RANDOM_LENGTH = 6;


    public static byte getRTCData(BleDevice bleDevice, byte[] scanDeviceData) {
        // A null device or an empty payload yields -1, which differs from the 0 returned when a
        // newer payload has no match.
        if (null == bleDevice || null == scanDeviceData || scanDeviceData.length == 0) {
            return DEFAULT_RTC_BYTE;
        }
        LogUtils.d(BleRtcInfoReader.class, "扫描回复包===" + ByteTools.hexBytes2String(scanDeviceData));
        if (LegacyVersionUtil.isLegacyVersion(bleDevice)) {
            return BleCompat.readRTCClockInfo(scanDeviceData);
        }
        byte rtcValue = 0;
        int num = 0;
        while (num < scanDeviceData.length) {
            // Every offset is tried, not just structure starts; for example, bytes 06 FF a b c d e
            // found at index k return e from index k+6.
            if (scanDeviceData[num] == DEVICE_RANDOM_LENGTH && num + DEVICE_RANDOM_LENGTH < scanDeviceData.length) {
                int type = scanDeviceData[(num + 1)] & 0xff;
                if (type == DEVICE_RANDOM_TYPE) {
                    //随机数在最后一位信息
                    rtcValue = scanDeviceData[(num + 2 + 4)];
                    LogUtils.d(BleRtcInfoReader.class, "scanDeviceData==[" + rtcValue + "]==" + type);
                    break;
                }
            }
            num++;
        }
        return rtcValue;
    }
}
