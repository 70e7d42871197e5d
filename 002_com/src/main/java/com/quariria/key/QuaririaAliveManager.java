/*
 * Exposes the phone's keep-alive support and its per-vehicle on/off switching as static
 * synchronized calls, each delegated to the shared AliveWrapper instance. Each call returns a
 * Response that the caller has to inspect, since nothing here checks it.
 */
package com.quariria.key;

import com.quariria.key.alive.third.AliveWrapper;
import com.quariria.key.alive.third.Response;

/**
 * 提供活保功能的接口
 */
public class QuaririaAliveManager {

    /**
     * 获取当前手机支持活保的能力
     *
     * @return @WARNING 请注意判断执行结果
     */
    public static synchronized Response getSupportState() {
        return AliveWrapper.getInstance().isSupportAlive();
    }

    /**
     * 获取手机对当前车型活保功能开启状态
     *
     * @return @WARNING 请注意判断执行结果
     */
    public static synchronized Response getEnableState(String vin) {
        // The vin picks the vehicle whose keep-alive state is read, and the state comes back
        // inside the Response.
        return AliveWrapper.getInstance().isEnableSuccess(vin);
    }

    /**
     * 开启活保功能
     *
     * @return @WARNING 请注意判断执行结果
     */
    public static synchronized Response enableAlive(String vin) {
        return AliveWrapper.getInstance().enableAlive(vin);
    }

    /**
     * 关闭活保功能
     *
     * @return @WARNING 请注意判断执行结果
     */
    public static synchronized Response disableAlive(String vin) {
        return AliveWrapper.getInstance().disableAlive(vin);
    }
}
