package com.quariria.key.listener;

import com.quariria.key.exception.QuaririaException;

import java.util.Map;

/**
 * 手动获取车辆状态回调
 */
public class VehicleStatusDataListener {

    /**
     * 成功的回调.
     * @param rawData 车辆状态数据
     */
    public void onSuccess(Map<String, Map<String, Object>> rawData) {
    }

    /**
     * 失败的回调.
     * @param quaririaException 异常信息
     */
    public void onFailure(QuaririaException quaririaException) {
    }

}
