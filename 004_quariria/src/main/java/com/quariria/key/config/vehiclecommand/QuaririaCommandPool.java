/*
 * Holds one process-wide list of CommandBean entries that initCommand replaces and
 * getCommandByEncode scans in order. Until initCommand runs the list is empty, so every lookup
 * returns null.
 */
package com.quariria.key.config.vehiclecommand;

import com.quariria.key.config.vehiclecommand.bean.CommandBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * App内具体车协商定指令单例
 */
public class QuaririaCommandPool {
    private static QuaririaCommandPool mInstance = new QuaririaCommandPool();

    private QuaririaCommandPool() {

    }

    public static QuaririaCommandPool getInstance() {
        return mInstance;
    }

    private List<CommandBean> allCommandList = new CopyOnWriteArrayList<>();

    public void initCommand(ArrayList<CommandBean> commands) {
        // Stores the caller's list itself, so later changes the caller makes to that list are seen
        // by lookups.
        allCommandList = commands;
    }

    CommandBean getCommandByEncode(int encode) {
        for (CommandBean item : allCommandList) {
            if (item.getEncode() == encode) {
                return item;
            }
        }
        return null;
    }

    public List<CommandBean> getAllCommandList() {
        return allCommandList;
    }
}
