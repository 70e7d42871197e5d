/*
 * Reads single fields of a command from the QuaririaCommandPool singleton by its int encode, so
 * callers never handle a CommandBean. Each helper does its own lookup. When no bean matches, it
 * returns a sentinel instead of throwing: -1 for the timeout and an empty string for the value and
 * the event id.
 */
package com.quariria.key.config.vehiclecommand;

import com.quariria.key.config.vehiclecommand.bean.CommandBean;

/**
 * Description : 车端command命令字工具
 */
public class CommandTool {

    // 获取Command超时时间，未找到时返回-1
    public static int getTimeout(int commandCode) {
        CommandBean bean = QuaririaCommandPool.getInstance().getCommandByEncode(commandCode);
        if (null != bean) {
            return bean.getTimeout();
        }
        return -1;
    }

    // command指令值
    public static String getValue(int commandCode) {
        CommandBean bean = QuaririaCommandPool.getInstance().getCommandByEncode(commandCode);
        if (null != bean) {
            return bean.getValue();
        }
        return "";
    }

    public static String getEventId(int commandCode){
        CommandBean bean = QuaririaCommandPool.getInstance().getCommandByEncode(commandCode);
        if (null != bean) {
            return bean.getEventId();
        }
        return "";
    }
}
