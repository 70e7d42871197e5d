package com.quariria.key.callback;

import com.quariria.key.exception.QuaririaException;

import java.util.Map;

/**
 * 获取车辆个性化配置回调
 */
public interface QuaririaGetProfilesCallback {

	/**
	 * 获取个性化配置数据
	 *
	 * @param map
	 */
    void onSuccess(Map<Integer, Boolean> map);

    /**
     * 错误
     *
     * @param e
     */
    void onError(QuaririaException e);
}
