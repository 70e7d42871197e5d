/*
 * Holds a single int status, which is 0 when the JSON lacks it.
 */
package com.quariria.key.components.implementation.http.response.bean;

/**
 * 服务端返回的状态结果.
 */
public class StatusBean {

    private int status;

    public int getStatus() {
        return status;
    }
}
