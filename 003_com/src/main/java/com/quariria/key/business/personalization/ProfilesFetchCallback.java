/*
 * Delivers a profile fetch result to a QuaririaGetProfilesCallback. Success converts the bit
 * string with BitTools.bitStringToMap, and errors pass through unchanged.
 */
package com.quariria.key.business.personalization;

import com.quariria.key.callback.QuaririaGetProfilesCallback;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.BitTools;

/**
 * 获取个性化设置的结果回调
 */
final class ProfilesFetchCallback extends ProfileFetcher.ProfileFetchListener {
    private QuaririaGetProfilesCallback callback;

    /**
     * 构造函数
     * @param callback 回调
     */
    ProfilesFetchCallback(QuaririaGetProfilesCallback callback) {
        this.callback = callback;
    }


    /**
     * The cache has already been updated by ProfileFetcher before this runs.
     */
    @Override
    public void onSuccess2(String data) {
        //成功回调
        callback.onSuccess(BitTools.bitStringToMap(data));
    }

    @Override
    public void onError(QuaririaException e) {
        //错误回调
        callback.onError(e);
    }
}
