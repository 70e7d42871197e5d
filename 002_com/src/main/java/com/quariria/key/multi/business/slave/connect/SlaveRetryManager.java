/*
 * Counts reconnection attempts for one connector. canRetryConnect allows three calls after each
 * reset and refuses after that; init resets the count whenever a connection stage succeeds.
 */
package com.quariria.key.multi.business.slave.connect;

import java.util.concurrent.atomic.AtomicInteger;

public class SlaveRetryManager {


    /**
     * 从模块连接重试次数3次
     */
    private AtomicInteger retryCount = new AtomicInteger(0);

    private AtomicInteger getRetryCount() {
        if (null == retryCount) {
            retryCount = new AtomicInteger(0);
        }
        return retryCount;
    }


    public void init() {
        getRetryCount().set(0);
    }

    /**
     * 判断从模块是否可以进行重连
     *
     * @return 是否可以重连
     */
    public boolean canRetryConnect() {

        // The value is compared before it is incremented, so counts 0, 1 and 2 return true and the
        // fourth call returns false. The count keeps rising while calls are refused.
        if (getRetryCount().getAndIncrement() >= 3) {
            return false;
        } else {
            return true;
        }
    }
}
