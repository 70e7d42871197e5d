/*
 * Integer codes for the internal automatic parking state, numbered 0 to 12 plus a separate
 * terminal value of 100. Handlers such as the completion handler compare the state a caller passes
 * in against these fields.
 */
package com.quariria.key.park.internal.avp.state;

/**
 * 自动泊车内部状态
 */

public class AvpInternalState {

    /**
     * The fields are static but not final, so any code can reassign them, and they are not
     * constant expressions that a switch case label can use.
     */
    public static int AVP_STATE_INITIAL = 0; // 自动泊车启动前的初始化状态
    public static int AVP_STATE_STARTING = 1; // 自动泊车启动态
    public static int AVP_STARTING_CANCEL = 2; // 自动泊车取消态
    public static int AVP_STATE_SELF_CHECKING = 3; // 车辆自检态
    public static int AVP_STATE_START_SUCCEED = 4; // 自动泊车启动成功态
    public static int AVP_STATE_PATH_QUERY_SUCCEED = 5; // 车位查询完成状态
    public static int AVP_STATE_PATH_SELECTED = 6; // 车位选择完成态
    public static int AVP_STATE_SEARCHING = 7; // 车位搜索态
    public static int AVP_STATE_CHECK_SUCCEED = 8; // 车辆检查成功态
    public static int AVP_STATE_ACTIVE = 9; // 自动泊车 active 态
    public static int AVP_STATE_COMPLETE = 10; // 自动泊车泊入完成态
    public static int AVP_STATE_COMPLETE_TO_STANDBY = 11; // 自动泊车泊入流程完成态
    public static int AVP_STATE_PARKING_END = 12; // 自动泊车离车完成态
    public static int AVP_TERMINAL = 100; // 自动泊车终止态

}
