/*
 * Callbacks for one vehicle command's stages: send success or failure, executing, then execution
 * success or failure. Each receives the VckCommandBean.
 */
package com.quariria.key.compat.stone.business.listener;

import com.quariria.key.compat.stone.business.bean.VckCommandBean;
import com.quariria.key.compat.stone.business.exception.VckException;

import java.util.ArrayList;

public interface VckCommandListener {

    /**
     * 远程无感控车： 指令下发成功
     */
    void onSendSuccess(VckCommandBean command);

    /**
     * 远程无感控车：
     * 指令下发失败
     */
    void onSendFail(VckCommandBean command, VckException exception);

    /**
     * 远程无感控车：指令执行失败
     */
    void onExecuteFailure(VckCommandBean command, VckException exception);


    /**
     * 远程无感控车：指令执行成功
     */
    void onExecuteSuccess(VckCommandBean command,ArrayList<Integer> warningCodes);

    /**
     * 远程无感控车： 指令执行中
     */
    void onExecuting(VckCommandBean command);
}
