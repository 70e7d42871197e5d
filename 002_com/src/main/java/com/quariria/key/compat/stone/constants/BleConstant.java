/*
 * Holds fixed numbers for Bluetooth scanning and connecting: the scan and connect timeouts, the
 * pause between scans and the one-connection limit.
 */
package com.quariria.key.compat.stone.constants;

public class BleConstant {
    /**
     * 扫描超时时间
     */
    public static final int SCAN_TIME_OUT = 20000;
    /**
     * 连接超时时间
     */
    public static final int CONNECT_OUT_TIME = 30000;

    /**
     * 工作中的车辆蓝牙能支持的最大连接数是1
     */
    public static final int MAX_CONNECT_COUNT = 1;

    /**
     * 扫描间隔时间
     */
    public static final int SCAN_BREAK_TIME = 1000;
}
