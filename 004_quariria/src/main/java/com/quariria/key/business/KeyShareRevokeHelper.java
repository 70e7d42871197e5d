/*
 * Public entry points for sharing and revoking a digital key. shareKey and revokeKey wrap the
 * caller's QuaririaCallback in an internal callback type, and the private share and revoke methods
 * check their input. They then send the request through RequestCenter with KeyShareListener or
 * KeyRevokeListener, which call back asynchronously. A null callback throws
 * IllegalArgumentException. Every other rejection goes to the callback, and the first failing
 * check decides the error.
 */
package com.quariria.key.business;

import android.content.Context;

import com.quariria.key.business.bean.QuaririaSharedSecureKey;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.compat.stone.business.exception.VckException;
import com.quariria.key.compat.stone.callback.ExtendedCallback;
import com.quariria.key.compat.stone.callback.FailureCallback;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.KeyRevokeRequest;
import com.quariria.key.components.implementation.http.request.KeyShareRequest;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.NetTool;
import com.quariria.key.tools.StringUtils;

public class KeyShareRevokeHelper {
    /**
     * 数字钥匙分享
     */
    public static void shareKey(QuaririaSharedSecureKey sharedSecureKey, final QuaririaCallback callback) {
        if (null == callback) {
            throw new IllegalArgumentException("You must set callback");
        }
        // key material is not written to the log, only whether it is present
        if (sharedSecureKey.getKpreArray() != null && sharedSecureKey.getKpreArray().length > 0) {
            LogUtils.d(KeyShareRevokeHelper.class, "kpreArray ===> length " + sharedSecureKey.getKpreArray().length);
        }
        LogUtils.d(KeyShareRevokeHelper.class, "kpre ===> " + (sharedSecureKey.getKpre() == 0 ? "null" : "<hidden>"));
        // Turns the internal result into the public callback: onComplete becomes onSuccess, and a
        // VckException becomes a new QuaririaException with the same code and message.
        FailureCallback shareKeyCallback = new FailureCallback() {
            @Override
            public void onComplete() {
                callback.onSuccess();
            }

            @Override
            public void onFailure(VckException o) {
                callback.onError(new QuaririaException(o.getErrorCode(),o.getErrorMsg()));
            }
        };
        // The share request always goes out with the fixed pin "0000"; failures come back as
        // QuaririaException carrying the same code and message.
        share(sharedSecureKey, "0000", shareKeyCallback);

    }

    /**
     * 发起请求（分享车钥匙）
     *
     * @param keyInfo    要分享的钥匙信息
     * @param pin        临时key的pin码
     * @param callback   分享回调
     */
    private static void share(final QuaririaSharedSecureKey keyInfo, String pin, FailureCallback callback) {
        // SDK initialisation is checked before any field; if it has not completed, the result is
        // 1010 whatever the input.
        if (!InitBusiness.isInitSuccess()) {
            callback.onFailure(new VckException(1010));
            return;
        }
        if (null == keyInfo) {
            callback.onFailure(new VckException(3000));
            return;
        }
        long endDate = keyInfo.getEndTimestamp();
        // An end timestamp of 0 counts as missing. An end equal to the start passes, e.g. start
        // 1000 and end 1000; end 999 with start 1000 fails.
        if (0 == endDate) {
            callback.onFailure(new VckException(3000, "invalid input \"endDate\""));
            return;
        }
        if (keyInfo.getEndTimestamp() < keyInfo.getStartTimestamp()){
            callback.onFailure(new VckException(3000, "分享的结束时间不能小于开始时间！！！"));
            return;
        }

        // Style 0 defaults to 2 and mutates the caller's object. Only 2 and 4 pass, so style 3
        // fails with 3000.
        if (keyInfo.getStyle() == 0) {
            keyInfo.setStyle(2);
        }
        if (keyInfo.getStyle() != 2 && keyInfo.getStyle() != 4) {
            callback.onFailure(new VckException(3000, "分享的钥匙类型设置错误！！！"));
            return;
        }


        String vin = keyInfo.getVin();
        if (StringUtils.isEmpty(vin)) {

            callback.onFailure(new VckException(3000, "invalid input \"vin\""));
            return;
        }

        if (StringUtils.isEmpty(keyInfo.getReceiverMobile())) {
            callback.onFailure(new VckException(3000, "invalid input \"recMobileNo\""));
            return;
        }

        // Empty latitude or longitude is replaced by null on the caller's object, so only null,
        // never an empty string, reaches KeyShareRequest.
        if (StringUtils.isEmpty(keyInfo.getLatitude())) {
            keyInfo.setLatitude(null);
        }

        if (StringUtils.isEmpty(keyInfo.getLongitude())) {
            keyInfo.setLongitude(null);
        }

        // The vin also goes to the listener, where it is used for the analytics event.
        RequestCenter.requestKeyShare(new KeyShareRequest(keyInfo),pin, new KeyShareListener(vin, callback));
    }

    /**
     * 数字钥匙撤销
     *
     * @param keyId    数字钥匙id
     * @param vin      数字钥匙对应的车架号
     * @param callback 撤销回调
     */
    public static void revokeKey(String keyId, String vin, final QuaririaCallback callback) {
        if (null == callback) {
            throw new IllegalArgumentException("You must set callback");
        }

        // Passes the same VckException object on, whereas the share path builds a new
        // QuaririaException from it.
        ExtendedCallback revokeKeyCallback = new ExtendedCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(VckException o) {
                callback.onError(o);
            }
        };

        revoke(keyId, vin, revokeKeyCallback);

    }

    /**
     * 发起撤销请求
     *
     * @param keyId    数字钥匙id
     * @param vin      数字钥匙对应的车架号
     * @param callback 撤销回调
     */
    private static void revoke(String keyId, String vin, ExtendedCallback callback) {
        // Checks run in this order: initialisation (1010), keyId and vin (3000), then network
        // (4000). Only revoke checks the network before sending.
        if (!InitBusiness.isInitSuccess()) {
            callback.onError(new VckException(1010));
            return;
        }
        if (StringUtils.isEmpty(keyId)) {
            callback.onError(new VckException(3000, "invalid input keyId "));
            return;
        }
        if (StringUtils.isEmpty(vin)) {
            callback.onError(new VckException(3000, "invalid input vin"));
            return;
        }
        // The network check uses the SDK's app context.
        Context context = InitBusiness.getAppContext();
        if (!NetTool.isNetOK(context)) {
            callback.onError(new VckException(4000, "网络不可用"));
            return;
        }


        // The vin is also handed to KeyRevokeListener for the analytics event.
        RequestCenter.requestKeyRevoke(new KeyRevokeRequest(keyId, vin), new KeyRevokeListener(vin, callback));


    }

}
