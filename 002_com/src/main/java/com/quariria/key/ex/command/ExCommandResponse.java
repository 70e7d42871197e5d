/*
 * Pairs the request bytes that were sent with the result bytes that came back. Setters return
 * this, so ExCommandSender can chain setResult onto a new response.
 */
package com.quariria.key.ex.command;

/**
 * 返回消息
 */
public class ExCommandResponse {
    // 请求消息
    private byte[] request;
    // 返回消息
    private byte[] result;

    public byte[] getRequest() {
        return request;
    }

    public ExCommandResponse setRequest(byte[] request) {
        this.request = request;
        return this;
    }

    public byte[] getResult() {
        return result;
    }

    public ExCommandResponse setResult(byte[] result) {
        this.result = result;
        return this;
    }

}
