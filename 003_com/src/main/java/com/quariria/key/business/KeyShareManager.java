/*
 * Validates key-share and key-revoke input, then sends the matching HTTP request through
 * RequestCenter and reports back to a QuaririaCallback. Each method wraps the caller's callback in
 * an adapter, StatusCallback for sharing and ExtendedEventCallback for revoking. Every local
 * validation error and the server outcome reach the caller through that adapter, while
 * ShareListener and RevokeListener receive the HTTP result. Both methods require the business
 * layer to be initialized first and report 1010 otherwise.
 */
package com.quariria.key.business;

import android.content.Context;

import com.quariria.key.business.bean.QuaririaSharedSecureKey;
import com.quariria.key.cache.AppStateCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.compat.stone.business.exception.BusinessException;
import com.quariria.key.compat.stone.callback.ExtendedEventCallback;
import com.quariria.key.compat.stone.callback.StatusCallback;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.KeyRevokeRequest;
import com.quariria.key.components.implementation.http.request.KeyShareRequest;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.NetTool;
import com.quariria.key.tools.StringUtils;


public class KeyShareManager {
    /**
     * Checks run in a fixed order and stop at the first failure: init (1010), then null key, zero
     * end time, end before start, key style, vin and receiver mobile, each failing with 3000.
     */
    public static void shareKey(QuaririaSharedSecureKey key, QuaririaCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("You must set callback");
        } else {
            // Only the array length and whether kpre is non-zero are logged.
            if (key != null && key.getKpreArray() != null && key.getKpreArray().length > 0) {
                LogUtils.d(KeyShareManager.class, "kpreArray length ===> " + key.getKpreArray().length);
            }
            LogUtils.d(KeyShareManager.class, "kpre set ===> " + (key != null && key.getKpre() != 0));

            StatusCallback statusCallback = new StatusCallback() {
                @Override
                public void onStart() {
                    // Success comes through onStart, which ShareListener calls after it accepts
                    // the response.
                    callback.onSuccess();
                }

                @Override
                public void onResult(BusinessException exception) {
                    // Copies the business error code and message into a QuaririaException for the
                    // caller.
                    callback.onError(new QuaririaException(exception.getErrorCode(), exception.getErrorMsg()));
                }
            };

            // This is the caller's own object, so the style and coordinate defaults below change
            // the caller's bean.
            QuaririaSharedSecureKey shareKeyBean = key;

            if (!InitBusiness.isInitSuccess()) {
                // 尚未初始化业务
                statusCallback.onResult(new BusinessException(1010));
                return;
            }

            // A zero end time counts as missing. Equal start and end pass, because only end below
            // start is rejected; for example, start 1000 and end 1000 goes on.
            if (shareKeyBean == null) {
                statusCallback.onResult(new BusinessException(3000));
            } else if (0L == shareKeyBean.getEndTimestamp()) {
                statusCallback.onResult(new BusinessException(3000, "invalid input \"endDate\""));
            } else if (shareKeyBean.getEndTimestamp() < shareKeyBean.getStartTimestamp()) {
                statusCallback.onResult(new BusinessException(3000, "分享的结束时间不能小于开始时间！！！"));
            } else {
                // Style 0 means unset and becomes 2; after that only 2 or 4 are accepted, so style
                // 3 fails with 3000.
                if (shareKeyBean.getStyle() == 0) {
                    shareKeyBean.setStyle(2);
                }

                if (shareKeyBean.getStyle() != 2 && shareKeyBean.getStyle() != 4) {
                    statusCallback.onResult(new BusinessException(3000, "分享的钥匙类型设置错误！！！"));
                } else {
                    String vin = shareKeyBean.getVin();
                    if (StringUtils.isEmpty(vin)) {
                        statusCallback.onResult(new BusinessException(3000, "invalid input \"vin\""));
                    } else if (StringUtils.isEmpty(shareKeyBean.getReceiverMobile())) {
                        statusCallback.onResult(new BusinessException(3000, "invalid input \"recMobileNo\""));
                    } else {
                        // Empty coordinates are set to null before the request is built.
                        if (StringUtils.isEmpty(shareKeyBean.getLatitude())) {
                            shareKeyBean.setLatitude(null);
                        }

                        if (StringUtils.isEmpty(shareKeyBean.getLongitude())) {
                            shareKeyBean.setLongitude(null);
                        }

                        // The vin is also given to ShareListener so it can be used in the
                        // analytics events.
                        RequestCenter.requestKeyShare(new KeyShareRequest(shareKeyBean), "0000", new ShareListener(vin, statusCallback));
                    }
                }
            }
        }
    }

    /**
     * Checks stop at the first failure: init (1010), empty keyId, empty vin, then no network
     * (4000); only then is the request sent.
     */
    public static void revokeKey(String keyIdValue, String vinValue, QuaririaCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("You must set callback");
        } else {
            ExtendedEventCallback extendedEventCallback = new ExtendedEventCallback() {
                @Override
                public void onFinish() {
                    callback.onSuccess();
                }

                @Override
                public void onEvent(BusinessException exception) {
                    // BusinessException goes straight to onError, unlike shareKey, which wraps it
                    // in QuaririaException.
                    callback.onError(exception);
                }
            };

            String vin = vinValue;
            String keyId = keyIdValue;

            if (!InitBusiness.isInitSuccess()) {
                extendedEventCallback.onEvent(new BusinessException(1010));
            } else if (StringUtils.isEmpty(keyId)) {
                extendedEventCallback.onEvent(new BusinessException(3000, "invalid input keyId "));
            } else if (StringUtils.isEmpty(vin)) {
                extendedEventCallback.onEvent(new BusinessException(3000, "invalid input vin"));
            } else {
                // Uses the context saved at init, and falls back to AppStateCache's context when
                // that is null.
                Context context = InitBusiness.getAppContext();
                if (context == null) {
                    context = AppStateCache.getInstance().getAppContext();
                }

                if (!NetTool.isNetOK(context)) {
                    extendedEventCallback.onEvent(new BusinessException(4000, "网络不可用"));
                } else {
                    RequestCenter.requestKeyRevoke(new KeyRevokeRequest(keyId, vin), new RevokeListener(vin, extendedEventCallback));
                }
            }
        }
    }
}
