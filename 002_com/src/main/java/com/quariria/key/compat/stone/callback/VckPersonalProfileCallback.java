/*
 * Personal settings result; the list named keyList holds VckSetupBean items, and failure carries a
 * VckException.
 */
package com.quariria.key.compat.stone.callback;

import com.quariria.key.compat.stone.business.bean.VckSetupBean;
import com.quariria.key.compat.stone.business.exception.VckException;

import java.util.List;

/**
 * @des 获取车辆个性化设置回调接口
 *
 */
public interface VckPersonalProfileCallback {
    void onSuccess(List<VckSetupBean> keyList);

    void onFailure(VckException exception);
}
