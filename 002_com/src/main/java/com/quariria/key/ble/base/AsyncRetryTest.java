/*
 * Sample subclass whose onStart logs, then asks for another run three seconds later; after three
 * retries callRetry refuses and the end message is logged.
 */
package com.quariria.key.ble.base;

import com.quariria.key.components.implementation.log.LogUtils;

public class AsyncRetryTest extends AsyncRetryHelper {
    @Override
    protected int getTotalRetryTime() {
        return 3;
    }

    @Override
    public void onStart() {
        LogUtils.d(AsyncRetryTest.class,
                "这里做事情");
        boolean isSuccess = callRetry(3000);
        if (isSuccess) {
            LogUtils.d(AsyncRetryTest.class,
                    "重试开始");
        } else {
            LogUtils.d(AsyncRetryTest.class,
                    "重试结束");
        }
    }
}
