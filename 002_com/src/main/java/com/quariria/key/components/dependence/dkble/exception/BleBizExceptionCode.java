/*
 * Maps numeric Bluetooth business error codes to Chinese messages; the hundreds digit groups them
 * into Bluetooth-layer (1xx), sending (2xx) and receiving or result (3xx) errors.
 */
package com.quariria.key.components.dependence.dkble.exception;

/**
 * 异常码表：
 * <p>
 * 100 蓝牙层超时
 * 101 gatt异常
 * 102 其他错误
 * <p>
 * 201 有报文正在发送
 * 202 发送报文处理异常
 * 203 有报文正在重发
 * 204 发送超时
 * 205 重发异常
 * <p>
 * 301 收到报文异常
 * 302 报文处理异常
 * 303 返回结果错误
 */
public class BleBizExceptionCode {

    /**
     * Codes are compile-time constants, which lets the switch below use them as case labels.
     */
    public static final int ERROR_CODE_TIMEOUT = 100;
    public static final int ERROR_CODE_GATT = 101;
    public static final int ERROR_CODE_OTHER = 102;

    public static final int PROTO_SENDING = 201;
    public static final int PROTO2SEND_ERR = 202;
    public static final int PROTO_RESENDING = 203;
    public static final int ERROR_CODE_SEND_TIMEOUT = 204;
    public static final int RESEND_ERR = 205;

    public static final int RECEIVE_PROTO_ERROR = 301;
    public static final int PROTO_CTRL_ERR = 302;
    public static final int RESULT_ERR = 303;


    /**
     * Each case returns directly, so nothing falls through; any code not listed, such as 0 or 206,
     * reaches the final unknown-error message. For example, getExceptionStr(204) returns the
     * send-timeout text.
     */
    public static String getExceptionStr(int cord){
        switch (cord){
            case ERROR_CODE_TIMEOUT:
                return "蓝牙层超时";
            case ERROR_CODE_GATT:
                return "GATT异常";
            case ERROR_CODE_OTHER:
                return "其他错误";
            case PROTO_SENDING:
                return "有报文正在发送";
            case PROTO2SEND_ERR:
                return "发送报文处理异常";
            case PROTO_RESENDING:
                return "有报文正在重发";
            case ERROR_CODE_SEND_TIMEOUT:
                return "发送超时";
            case RESEND_ERR:
                return "重发异常";
            case RECEIVE_PROTO_ERROR:
                return "收到报文异常";
            case PROTO_CTRL_ERR:
                return "报文处理异常";
            case RESULT_ERR:
                return "返回结果错误";
        }

        return "未知蓝牙错误";
    }

}
