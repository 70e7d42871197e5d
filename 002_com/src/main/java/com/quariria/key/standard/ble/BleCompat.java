package com.quariria.key.standard.ble;

import com.quariria.key.components.implementation.log.LogUtils;

/**
 * 旧版本(名称以GAC开头且长度为20)蓝牙外设的广播数据解析.
 */
public class BleCompat {

    private static final int MANUFACTURER_RECORD_LENGTH = 0x16;
    private static final int MANUFACTURER_TYPE = 0xFF;
    /**
     * 厂商数据共21字节：前20字节中16~19为配对ID，最后一字节为RTC时钟信息.
     */
    private static final int RTC_OFFSET = 20;

    private BleCompat() {
    }

    /**
     * @return RTC时钟信息；没有厂商数据时为0
     */
    public static byte readRTCClockInfo(byte[] scanDeviceData) {
        byte rtcValue = 0;
        for (int i = 0; i + 1 < scanDeviceData.length; i++) {
            if (scanDeviceData[i] == MANUFACTURER_RECORD_LENGTH
                    && (scanDeviceData[i + 1] & 0xFF) == MANUFACTURER_TYPE
                    && i + 2 + RTC_OFFSET < scanDeviceData.length) {
                rtcValue = scanDeviceData[i + 2 + RTC_OFFSET];
                LogUtils.d(BleCompat.class, "compat rtc==[" + rtcValue + "]");
                break;
            }
        }
        return rtcValue;
    }
}
