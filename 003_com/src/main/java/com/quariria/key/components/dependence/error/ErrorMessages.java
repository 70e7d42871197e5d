/*
 * Maps BLE error codes to fixed Chinese description strings used by BleException.
 */
package com.quariria.key.components.dependence.error;

public final class ErrorMessages {

    public static String getErrorDescription(int errorCode) {
        // Codes come in three groups, 100–102, 201–205 and 301–303; any other value, including 0
        // or a negative, gets the default text.
        switch (errorCode) {
            case 100:
                return "蓝牙层超时";
            case 101:
                return "GATT异常";
            case 102:
                return "其他错误";
            case 201:
                return "有报文正在发送";
            case 202:
                return "发送报文处理异常";
            case 203:
                return "有报文正在重发";
            case 204:
                return "发送超时";
            case 205:
                return "重发异常";
            case 301:
                return "收到报文异常";
            case 302:
                return "报文处理异常";
            case 303:
                return "返回结果错误";
            default:
                return "未知蓝牙错误";
        }
    }
}
