/*
 * Validates share, revoke and shared-key-list requests for a vehicle key, sends them through
 * RequestCenter, and turns each HTTP result into a callback. Share and revoke each have a
 * QuaririaCallback entry point that adapts the callback and delegates to a Vck overload, which
 * does the real validation, sends the request and parses the response body with Gson. The list
 * query has only the Vck form and decrypts its payload with Resolver before parsing. Share and
 * revoke record an analytics event on both outcomes, while the list query records one only on
 * success. No state is kept between calls, and every result arrives asynchronously through the
 * listener.
 */
package com.quariria.key.business;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.quariria.ares.AnalyticsValue;
import com.quariria.key.business.bean.QuaririaSharedSecureKey;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.compat.stone.business.bean.VirtualkeyBean;
import com.quariria.key.compat.stone.business.exception.VckException;
import com.quariria.key.compat.stone.callback.VckListCallback;
import com.quariria.key.compat.stone.callback.VckRevokeCallback;
import com.quariria.key.compat.stone.callback.VckShareCallback;
import com.quariria.key.components.dependence.analytics.helper.AnalyticsHelper;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.KeyRevokeRequest;
import com.quariria.key.components.implementation.http.request.KeyShareRequest;
import com.quariria.key.components.implementation.http.request.ShareKeyQueryRequest;
import com.quariria.key.components.implementation.http.response.ShareKeyQuryResponse;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.http.response.bean.RevokeResultBean;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.global.ContextHolder;
import com.quariria.key.security.Resolver;
import com.quariria.key.tools.NetTool;
import com.quariria.key.tools.StringUtils;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 分享钥匙业务
 */
public class KeyShareBusiness {

    /**
     * 分享接口
     *
     * @param sharedSecureKey  描述分享内容
     * @param keyShareCallback 处理结果回调
     */
    public static void keyShare(final QuaririaSharedSecureKey sharedSecureKey, final QuaririaCallback keyShareCallback) {

        // A missing callback throws here, while the Vck overload below just returns when its
        // callback is null.
        if (null == keyShareCallback) {
            throw new IllegalArgumentException("You must set callback");
        }

        // Logging only: records how many entries kpreArray holds and whether kpre is set. None of
        // it affects the request.
        if (null != sharedSecureKey) {
            if (sharedSecureKey.getKpreArray() != null && sharedSecureKey.getKpreArray().length > 0) {
                LogUtils.d(KeyShareBusiness.class, "kpreArray length ===> " + sharedSecureKey.getKpreArray().length);
            }
            LogUtils.d(KeyShareBusiness.class, "kpre set ===> " + !StringUtils.isEmpty(String.valueOf(sharedSecureKey.getKpre())));
        }

        // Delegates with a fixed "0000" as accessSessionId. The VirtualkeyBean returned on success
        // is dropped, and a VckException is rebuilt as an QuaririaException with the same code and
        // message.
        keyShare(sharedSecureKey, "0000", new VckShareCallback() {
            @Override
            public void onSuccess(VirtualkeyBean virtualkeyBean) {
                keyShareCallback.onSuccess();
            }

            @Override
            public void onFailure(VckException e) {
                keyShareCallback.onError(new QuaririaException(e.getErrorCode(), e.getErrorMsg()));
            }
        });

    }

    /**
     * 分享接口
     *
     * @param sharedSecureKey  描述分享内容
     * @param accessSessionId  用户token
     * @param keyShareCallback 处理结果回调
     */
    public static void keyShare(final QuaririaSharedSecureKey sharedSecureKey, final String accessSessionId,
                                final VckShareCallback keyShareCallback) {

        // Without a callback there is nowhere to report, so the call is dropped and no request is
        // sent.
        if (null == keyShareCallback) {
            return;
        }

        // Checks run in a fixed order and the first failure wins: init (1010), null bean (3000),
        // end time, time order, style, vin, then receiver mobile.
        if (!InitBusiness.isInitSuccess()) {
            keyShareCallback.onFailure(new VckException(1010));
            return;
        }

        if (null == sharedSecureKey) {
            keyShareCallback.onFailure(new VckException(3000));
            return;
        }

        // An endTimestamp of 0 is treated as unset and fails even when startTimestamp is also 0.
        if (0 == sharedSecureKey.getEndTimestamp()) {
            keyShareCallback.onFailure(new VckException(3000, "invalid input \"endDate\""));
            return;
        }

        // Equal times pass. For example, start 1000 and end 999 fail, while start 1000 and end
        // 1000 pass.
        if (sharedSecureKey.getEndTimestamp() < sharedSecureKey.getStartTimestamp()) {
            keyShareCallback.onFailure(new VckException(3000, "分享的结束时间不能小于开始时间！！！"));
            return;
        }

        // 钥匙类型只允许 2 或 4，未设置时默认为 2

        if (sharedSecureKey.getStyle() == 0) {
            // This writes back into the caller's bean, so its style reads 2 afterwards even if the
            // share then fails on a later check.
            sharedSecureKey.setStyle(2);
        }

        // For example, style 3 fails with 3000, while styles 2 and 4 go on to the vin check.
        if (sharedSecureKey.getStyle() != 2
                && sharedSecureKey.getStyle() != 4) {
            keyShareCallback.onFailure(new VckException(3000, "分享的钥匙类型设置错误！！！"));
            return;
        }

        final String vin = sharedSecureKey.getVin();
        if (StringUtils.isEmpty(vin)) {
            keyShareCallback.onFailure(new VckException(3000, "invalid input \"vin\""));
            return;
        }

        String mobileNo = sharedSecureKey.getReceiverMobile();
        if (StringUtils.isEmpty(mobileNo)) {
            keyShareCallback.onFailure(new VckException(3000, "invalid input \"recMobileNo\""));
            return;
        }

        // Empty coordinates are set to null on the caller's bean before KeyShareRequest is built
        // from it, so the request carries null instead of an empty string.
        if (StringUtils.isEmpty(sharedSecureKey.getLatitude())) {
            sharedSecureKey.setLatitude(null);
        }

        if (StringUtils.isEmpty(sharedSecureKey.getLongitude())) {
            sharedSecureKey.setLongitude(null);
        }

        // vin was captured above as a final local so that both listener branches can tag their
        // analytics event with it.
        final KeyShareRequest keyShareRequest = new KeyShareRequest(sharedSecureKey);
        RequestCenter.requestKeyShare(keyShareRequest, accessSessionId, new DisposeDataListener<SimpleResponse>() {
            @Override
            public void onSuccess(SimpleResponse responseObj) {
                LogUtils.d(KeyShareBusiness.class,"share key response success");
                // The success event (state 1) is recorded as soon as the HTTP call succeeds,
                // before the body is checked. It is therefore logged even when the result then
                // fails with 3003.
                AnalyticsHelper.getInstance().addExecuteEvent("001004001", new AnalyticsValue().put("vehicle_id", vin).put("state", "1"));

                // Even after HTTP success, an empty clearJson is reported as failure 3003.
                String clearJson = responseObj.getClearJson();
                if (TextUtils.isEmpty(clearJson)) {
                    keyShareCallback.onFailure(new VckException(3003));
                    return;
                }
                // A body holding the JSON literal null yields a null bean, which is passed to
                // onSuccess as is; malformed JSON fails with 3003.
                VirtualkeyBean virtualkeyBean;
                try {
                    virtualkeyBean = new Gson().fromJson(clearJson, VirtualkeyBean.class);
                } catch (JsonParseException e) {
                    keyShareCallback.onFailure(new VckException(3003));
                    return;
                }
                keyShareCallback.onSuccess(virtualkeyBean);
            }

            @Override
            public void onFailure(OkHttpException error) {

                LogUtils.d(KeyShareBusiness.class, "share key error:" + error.toString());
                int errorCode = error.getErrorCode();
                String errorMsg = error.getErrorMessage();

                // The failure event carries state 0 plus the HTTP error code. The same code and
                // message go to the caller unchanged.
                AnalyticsHelper.getInstance().addExecuteEvent("001004001", new AnalyticsValue().put("vehicle_id", vin).put("state", "0").put("error_code", String.valueOf(errorCode)));

                keyShareCallback.onFailure(new VckException(errorCode, errorMsg));
            }
        });

    }

    /**
     * 撤销虚拟钥匙分享接口
     */
    public static void keyRevoke(final String keyId, final String vin, final QuaririaCallback quaririaCallback) {
        // As with keyShare, a null callback throws here, while the Vck overload returns silently.
        if (null == quaririaCallback) {
            throw new IllegalArgumentException("You must set callback");
        }
        keyRevoke(keyId, vin, new VckRevokeCallback() {
            @Override
            public void onSuccess() {
                quaririaCallback.onSuccess();
            }

            @Override
            public void onFailure(VckException e) {
                // The VckException is passed to onError as it is, without the code-and-message
                // rebuild that keyShare uses.
                quaririaCallback.onError(e);
            }
        });

    }

    /**
     * 撤销虚拟钥匙分享接口
     */

    public static void keyRevoke(final String keyId, final String vin, final VckRevokeCallback revokeCallback) {

        if (null == revokeCallback) {
            return;
        }

        // The order is init (1010), keyId (3000), vin (3000), then network (4000). Unlike share
        // and the list query in this class, revoke checks connectivity before sending.
        if (!InitBusiness.isInitSuccess()) {
            revokeCallback.onFailure(new VckException(1010));
            return;
        }

        if (StringUtils.isEmpty(keyId)) {
            revokeCallback.onFailure(new VckException(3000, "invalid input keyId "));
            return;
        }

        if (StringUtils.isEmpty(vin)) {
            revokeCallback.onFailure(new VckException(3000, "invalid input vin"));
            return;
        }

        if (!NetTool.isNetOK(ContextHolder.get())) {
            revokeCallback.onFailure(new VckException(4000, "网络不可用"));
            return;
        }

        KeyRevokeRequest keyRevokeRequest = new KeyRevokeRequest(keyId, vin);
        // Revoke sends no session id, unlike keyShare.
        RequestCenter.requestKeyRevoke(keyRevokeRequest, new DisposeDataListener<SimpleResponse>() {
            @Override
            public void onSuccess(SimpleResponse responseObj) {
                LogUtils.d(KeyShareBusiness.class, "keyRevoke() requestKeyRevoke.onSuccess()");

                // As in keyShare, the success event is logged on HTTP success, before the revoke
                // result in the body is known.
                AnalyticsHelper.getInstance().addExecuteEvent("001006001", new AnalyticsValue().put("vehicle_id", vin).put("state", "1"));

                String clearJson = responseObj.getClearJson();
                if (TextUtils.isEmpty(clearJson)) {
                    revokeCallback.onFailure(new VckException(3003));
                    return;
                }
                RevokeResultBean resultBean;
                try {
                    resultBean = new Gson().fromJson(clearJson, RevokeResultBean.class);
                } catch (JsonParseException e) {
                    resultBean = null;
                }
                // An empty body, malformed JSON, a null bean and result false all give 3003, so the
                // caller cannot tell them apart.
                if (null == resultBean) {
                    revokeCallback.onFailure(new VckException(3003));
                    return;
                }
                if (resultBean.isResult()) {
                    revokeCallback.onSuccess();
                } else {
                    revokeCallback.onFailure(new VckException(3003));
                }
            }

            @Override
            public void onFailure(OkHttpException error) {
                int errorCode = error.getErrorCode();
                String errorMsg = error.getErrorMessage();
                LogUtils.d(KeyShareBusiness.class, "keyRevoke() requestKeyRevoke.onFailure() errorCode:" + errorCode + ",errorMsg:" + errorMsg);
                // Unlike share, the revoke failure event carries only state 0 and no error code.
                AnalyticsHelper.getInstance().addExecuteEvent("001006001", new AnalyticsValue().put("vehicle_id", vin).put("state", "0"));
                revokeCallback.onFailure(new VckException(errorCode, errorMsg));
            }
        });
    }

    /**
     * 获取分享钥匙列表
     */
    public static void shareKeyQury(final String vin, final VckListCallback shareKeysCallback) {
        // Here vin is validated before init, so an empty vin gives 3000 even when init has not
        // succeeded.
        if (null == shareKeysCallback) {
            return;
        }
        if (StringUtils.isEmpty(vin)) {
            shareKeysCallback.onFailure(new VckException(3000, "invalid input \"vin\""));
            return;
        }
        if (!InitBusiness.isInitSuccess()) {
            shareKeysCallback.onFailure(new VckException(1010));
            return;
        }
        ShareKeyQueryRequest shareKeyQueryRequest = new ShareKeyQueryRequest(vin);
        RequestCenter.requestShareKeyList(shareKeyQueryRequest, new DisposeDataListener<ShareKeyQuryResponse>() {
            @Override
            public void onSuccess(ShareKeyQuryResponse responseObj) {
                ShareKeyQuryResponse.DataBean data = responseObj.getData();
                // A response without a data section fails with 3003. The list itself is carried
                // encrypted in the resData field of data.
                if (null == data) {
                    shareKeysCallback.onFailure(new VckException(3003));
                    return;
                }
                String resDataEncrpt = data.getResData();
                // resData is decrypted by Resolver before Gson parses it.
                String resData = Resolver.getInstance().decrypt(resDataEncrpt);
                LogUtils.d(KeyShareBusiness.class, "share keys success");
                // TypeToken captures the generic List<VirtualkeyBean> type, which a plain class
                // literal cannot express, so Gson builds a list of beans rather than of maps.
                Type type = new TypeToken<List<VirtualkeyBean>>() {
                }.getType();
                List<VirtualkeyBean> keys = new Gson().fromJson(resData, type);
                // The count event is recorded only for a non-null list. An empty list logs
                // key_count 0.
                if (null != keys && keys.size() >= 0) {
                    int size = keys.size();
                    LogUtils.d(KeyShareBusiness.class, "share keys success,keys.size():" + size);
                    AnalyticsHelper.getInstance().addExecuteEvent("001009001", new AnalyticsValue().put("vehicle_id", vin).put("key_count", String.valueOf(size)));
                }
                // keys is passed on exactly as parsed, including a null result.
                shareKeysCallback.onSuccess(keys);
            }

            @Override
            public void onFailure(OkHttpException error) {
                int errorCode = error.getErrorCode();
                String errorMsg = error.getErrorMessage();
                LogUtils.d(KeyShareBusiness.class, "shareKeyQury().requestShareKeyList().onFailure() errorCode:" + errorCode + ",errorMsg:" + errorMsg);
                // HTTP failures keep their code and message, and no analytics event is recorded
                // for them.
                shareKeysCallback.onFailure(new VckException(errorCode, errorMsg));
            }
        });

    }
}
