package com.quariria.key.park.internal.rpa.parkin.complete.callback;

import com.quariria.key.park.internal.rpa.business.exception.QuaririaParkInWarning;

import java.util.List;

/**
 * 泊入完成回调
 */
public interface RpaParkingInCompleteCallback {

    /**
     * 泊入完成
     */
    void onParkInComplete();

    /**
     * 泊入完成时的警告项回调
     *
     * @param warnings 警告项
     */
    void onParkInCompleteWarning(List<QuaririaParkInWarning> warnings);
}
