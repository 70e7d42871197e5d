/*
 * Lists the park-in states, each carrying a numeric code returned by getValue. The codes are not
 * contiguous (2, 4 to 6 and 10 to 97 are unused), so any ordering by value follows these codes
 * rather than declaration order.
 */
package com.quariria.key.park.internal.rpa.parkin.state;

/**
 * 泊入的状态
 */
public enum ParkingInState {
    /**
     * 泊入默认状态
     */
    PARK_INIT(0),
    /**
     * 收到寻找车位的请求
     */
    PARK_IN_STATE_RECEIVED(1),

    /**
     * 泊入已启用
     */
    PARK_IN_ENABLED(3),

    /**
     * 开始自检
     */
    PARK_IN_START_SELF_CHECKING(7),

    /**
     * 自检成功
     */
    PARK_IN_CHECK_SUCCESS(8),

    /**
     * 泊车引导状态
     */
    PARK_IN_GUIDANCE(9),

    /**
     * 泊入完成
     */
    PARK_IN_COMPLETE(98),

    /**
     * 泊入完成，但有警告项
     */
    PARK_IN_COMPLETE_WITH_WARNING(99),

    /**
     * 泊入终止
     */
    PARK_IN_STOP(100);

    ParkingInState(int value) {
        this.value = value;
    }

    private final int value;

    public int getValue() {
        return value;
    }
}
