/*
 * Looks up a CommandBean by its integer encode in the QuaririaCommandPool singleton and returns
 * one of its fields, or a fixed fallback when the encode is absent or the pool has not been filled
 * yet.
 */
package com.quariria.key.config.vehiclecommand;

import com.quariria.key.config.vehiclecommand.bean.CommandBean;

/**
 * app相关的车具体配置信息工具类
 */
public class CommandTool {


    public static int getTimeout(int commandWord) {
        CommandBean commandBean = QuaririaCommandPool.getInstance().getCommandByEncode(commandWord);
        if (commandBean != null) {
            return commandBean.getTimeout();
        }
        // Returns -1 when no command has this encode, so callers can tell a missing entry from a
        // configured timeout.
        return -1;
    }

    /**
     * 获取指令对应的域值
     */
    public static String getValue(int commandword) {
        CommandBean commandBean = QuaririaCommandPool.getInstance().getCommandByEncode(commandword);
        if (commandBean != null) {
            return commandBean.getValue();
        }
        return "";
    }

    public static String getEventId(int commandWord) {

        CommandBean commandBean = QuaririaCommandPool.getInstance().getCommandByEncode(commandWord);
        if (commandBean != null) {
            return commandBean.getEventId();
        }
        return "";
    }
}
