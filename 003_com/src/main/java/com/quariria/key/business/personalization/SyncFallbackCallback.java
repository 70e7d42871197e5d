/*
 * Continues sendPersonalizedInfo2 after the cloud fetch. On success it sends the fetched bit
 * string, which ProfileFetcher has already cached, to the vehicle via sendProfilesToBle. On
 * failure it sends the cached profile instead, so a network error never stops the vehicle sync;
 * the caller hears only the vehicle write outcome.
 */
package com.quariria.key.business.personalization;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.cache.UserProfileCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.exception.QuaririaException;

/**
 * 同步个性化设置的结果回调
 */
final class SyncFallbackCallback extends ProfileFetcher.ProfileFetchListener {
    /**
     * Used to reach the package-private sendProfilesToBle.
     */
    private PersonalizationManager manager;
    private String vin;
    private QuaririaCallback callback;

    SyncFallbackCallback(PersonalizationManager manager, String vin, QuaririaCallback callback) {
        this.manager = manager;
        this.vin = vin;
        this.callback = callback;
    }

    /**
     * 获取个性化数据成功
     * @param data 从云端获取到的个性化数据
     */
    @Override
    public void onSuccess2(String data) {
        //发送个性化设置
        manager.sendProfilesToBle(vin, data, callback);

    }

    /**
     * 获取个性化数据失败
     * @param e 失败的详细原因
     */
    @Override
    public void onError(QuaririaException e) {
        //云端获取失败
        manager.sendProfilesToBle(vin, UserProfileCache.getInstance().refreshIfChanged(InitBusiness.getContext()).getProfile(), callback);
    }
}
