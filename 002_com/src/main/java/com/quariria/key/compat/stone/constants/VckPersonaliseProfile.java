package com.quariria.key.compat.stone.constants;

/**
 * 智能自适应，自动设置车辆状态
 */
public class VckPersonaliseProfile {
    /**
     * 被动进入车辆自适应
     */
    public static final int PASSIVE_INTO = 1;

    /**
     * 提醒是否自动锁车
     */
    public static final int WARN_REMIND = 2;
}
