package com.quariria.key.ex.command.listener;

import com.quariria.key.ex.command.ExCommandResponse;
import com.quariria.key.exception.QuaririaException;

/**
 * 发送内部指令的回调接口
 */
public class ExCommandListener {

    /**
     * 发送成功
     */
    public void onSendSuccess(ExCommandResponse result) {
    }

    /**
     * 发送失败
     */
    public void onSendFail(ExCommandResponse result, QuaririaException ex) {
    }

    /**
     * 请求结果
     *
     * @param result 封装结果，包含请求及结果
     * @param ex     请求异常
     */
    public void onResult(ExCommandResponse result, QuaririaException ex) {

    }

}
