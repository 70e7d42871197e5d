/*
 * Read-only bean with no setters and no constructor arguments, so only a reflective parser such as
 * Gson can fill its fields. The ints default to 0 and the strings to null.
 */
package com.quariria.key.config.vehiclecommand.bean;

/**
 * 一条车控指令：编码、指令值、超时时间和埋点事件ID.
 */
public class CommandBean {

    private int encode;
    private String value;
    private int timeout;
    private String eventId;

    public int getEncode() {
        return encode;
    }

    public String getValue() {
        return value;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getEventId() {
        return eventId;
    }
}
