package com.quariria.key.park.internal.rpa.parkin.callback;

import com.quariria.key.park.internal.rpa.business.exception.QuaririaParkInWarning;

import java.util.List;

/**
 * 泊车回调
 */
public interface ParkingInCallback {
    /**
     * 收到寻找车位
     *
     * @param channel 通道
     */
    void onReceiveParkIn(int channel);

    /**
     * 取消寻找车位
     */
    void onRevokeParkIn();

    /**
     * 泊入检查回调
     *
     * @param errorCode 检查结果
     */
    void onParkCheckResult(int errorCode);

    /**
     * 泊入停止
     *
     * @param errorCode 停止原因
     */
    void onParkInStop(int errorCode);

    /**
     * 泊入完成
     */
    void onParkInComplete();

    /**
     * 泊入恢复默认状态
     */
    void onParkInReset();

    /**
     * 泊入暂停回调
     *
     * @param errorCode 泊入的暂停原因
     */
    void onPause(int errorCode);

    /**
     * 泊入恢复泊车回调
     */
    void onResume();

    /**
     * 泊入完成并带有警告项
     *
     * @param warningList 警告列表
     */
    void onParkInCompleteWithWarning(List<QuaririaParkInWarning> warningList);

}
