/*
 * Holds the CommandBean definitions in one eagerly created instance, which callers search by
 * encode. Until initCommand runs the list is empty, so every lookup returns null.
 */
package com.quariria.key.config.vehiclecommand;

import com.quariria.key.config.vehiclecommand.bean.CommandBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Description : command的池
 */
public class QuaririaCommandPool {

    private static QuaririaCommandPool instance = new QuaririaCommandPool();
    private QuaririaCommandPool() {
    }

    public static QuaririaCommandPool getInstance(){
        return instance;
    }

    private List<CommandBean> allCommandList = new CopyOnWriteArrayList<>();

    public void initCommand(ArrayList<CommandBean> allCommandList){
        // Stores the caller's ArrayList itself in place of the initial CopyOnWriteArrayList, so
        // lookups see any later changes the caller makes to that list.
        this.allCommandList = allCommandList;
    }

    /**
     * @param commandEncode 指令的编码
     * @return 指令信息，未找到时返回null
     */
    CommandBean getCommandByEncode(int commandEncode) {
        // Linear scan. With duplicate encodes, the first bean in list order wins.
        for (CommandBean bean : allCommandList) {
            if (bean.getEncode() == commandEncode) {
                return bean;
            }
        }
        return null;
    }

    public List<CommandBean> getAllCommandList() {
        return allCommandList;
    }
}
