/*
 * Keeps the number of remaining offline vehicle uses for one user and vin, backed by
 * SecureKeyDatabase. create captures the current user id and loads the stored count. consume and
 * reset change the in-memory count and write it back through save.
 */
package com.quariria.key.business.vehicle;

import com.quariria.key.cache.AccountCache;
import com.quariria.key.components.implementation.db.SecureKeyDatabase;
import com.quariria.key.components.implementation.db.bean.OfflineUsage;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.tools.DKString;

/**
 * 离线用车次数
 */
public final class OfflineUsageCounter {
    /**
     * 车架号
     */
    private String vin;
    /**
     * 用户id
     */
    private String userId;
    /**
     * 次数
     */
    private int count;

    /**
     * This form leaves vin and userId null and count at zero, so its load and save run with null
     * keys.
     */
    public OfflineUsageCounter() {
    }

    private OfflineUsageCounter(String vin) {
        this.vin = vin;
        this.userId = AccountCache.getInstance().getUserId();

        // 初始化
        getCount();
    }

    /**
     * 创建OfflineUsageCounter
     *
     * @param vin 车架号
     * @return OfflineUsageCounter
     */
    public static OfflineUsageCounter create(String vin) {
        return new OfflineUsageCounter(vin);
    }

    /**
     * 保存离线用车次数到数据库
     */
    public final void save() {
        OfflineUsage offlineUsage = new OfflineUsage();
        offlineUsage.setOfflineUseNum(String.valueOf(count));
        offlineUsage.setUserId(userId);
        offlineUsage.setVin(vin);
        SecureKeyDatabase.getInstance().saveOfflineUsage(offlineUsage);
    }

    /**
     * 设置离线使用次数
     *
     * @param count 次数
     * @return OfflineUsageCounter
     */
    public final OfflineUsageCounter setCount(int count) {
        this.count = count;
        return this;
    }

    /**
     * 获取离线用车次数
     *
     * @return 次数
     */
    public final int getCount() {
        // Zero doubles as "not loaded", so a count that is zero in memory, including after
        // setCount(0), is read again from the database on every call.
        if (0 == count) {
            OfflineUsage cache = SecureKeyDatabase.getInstance().loadOfflineUsage(userId, vin);
            count = (null == cache) ? 0 : DKString.toInt(cache.getOfflineUseNum());
        }
        return count;
    }

    /**
     * 离线用车消耗一次并保存
     */
    public final void consume() {
        // The count never drops below zero, but save still runs when it is already zero.
        if (count > 0) {
            count -= 1;
        }
        save();
    }

    /**
     * 离线用车重置
     */
    public final void reset() {
        // Refills to the configured number of uses and stores it at once.
        count = SDKConfigManager.getOfflineUsageTime();
        save();
    }
}
