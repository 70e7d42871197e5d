package com.quariria.key.listener;

import com.quariria.key.business.bean.QuaririaVehicleCustomDataResponse;
import com.quariria.key.exception.QuaririaException;

/**
 * 自定义数据回调接口
 */
public class VehicleCustomDataListener {

    /**
     * 发送成功的回调
     *
     * @param customData 自定义数据
     */
    public void onSuccess(QuaririaVehicleCustomDataResponse customData) {
    }

    /**
     * 发送失败的回调
     *
     * @param customData 自定义数据
     * @param exception 异常信息
     */
    public void onFailure(QuaririaVehicleCustomDataResponse customData, QuaririaException exception) {
    }

}
