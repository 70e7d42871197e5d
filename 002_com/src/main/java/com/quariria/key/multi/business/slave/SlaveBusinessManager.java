/*
 * Keeps one SlaveDeviceBusiness per slave module name in the inherited multiton pool. There is a
 * single manager, created lazily and reached through getInstance.
 */
package com.quariria.key.multi.business.slave;

import com.quariria.key.framework.BaseMultiton;

/**
 * 主要作用
 * 管理从模块设备连接。
 */
public class SlaveBusinessManager extends BaseMultiton<SlaveDeviceBusiness> {

    private static class Holder {
        /**
         * The Holder class is loaded, and so builds the manager, only on the first getInstance
         * call.
         */
        private static SlaveBusinessManager holder = new SlaveBusinessManager();
    }

    public static SlaveBusinessManager getInstance() {
        return Holder.holder;
    }

    /**
     * 清除处理实体
     *
     * @param deviceName 从模块名称
     */
    public void remove(String deviceName) {
        getMultitonPool().remove(deviceName);
    }


    @Override
    protected SlaveDeviceBusiness generate() {
        return new SlaveDeviceBusiness();
    }


}
