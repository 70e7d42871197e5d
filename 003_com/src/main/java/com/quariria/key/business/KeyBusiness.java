/*
 * Wraps the server's key endpoints: two ways to query keys shared to others, two to query the
 * caller's own keys, a freeze/thaw switch for one shared key, and a key download. Each public
 * method checks its callback and SDK initialisation first, and the queries also check the network;
 * problems are reported through the callback as numeric QuaririaException codes instead of being
 * thrown. Query replies arrive encrypted, are decrypted with CryptoHelper, parsed with Gson into
 * VirtualkeyBean entries and converted to QuaririaSecureKey objects, which go to the callback with
 * a has-more flag. buildQueryParams, buildStyleList and buildStatusList turn caller input into the
 * list form the requests carry, and parseInt reads the paging numbers back out of the reply.
 */
package com.quariria.key.business;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.quariria.ares.AnalyticsValue;
import com.quariria.key.business.bean.QuaririaSecureKey;
import com.quariria.key.business.digitalkey.KeyShareAction;
import com.quariria.key.business.vehicle.OfflineUsageCounter;
import com.quariria.key.cache.AppStateCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.callback.QuaririaKeysCallback;
import com.quariria.key.compat.stone.business.bean.VirtualkeyBean;
import com.quariria.key.components.dependence.analytics.core.AnalyticsReporter;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.FreezeOrThawSharedKeyRequest;
import com.quariria.key.components.implementation.http.request.KeyLoadRequest;
import com.quariria.key.components.implementation.http.request.KpreHelper;
import com.quariria.key.components.implementation.http.request.OwnedKeyQueryRequest;
import com.quariria.key.components.implementation.http.request.SharedKeyQueryRequest;
import com.quariria.key.components.implementation.http.response.KeySharedQuerryResponse;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.http.response.bean.DigitalKeyBean;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.model.cert.TaInfo;
import com.quariria.key.crypto.CryptoHelper;
import com.quariria.key.business.KeyManager;
import com.quariria.key.security.check.SecurityCheck;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.NetTool;
import com.quariria.key.tools.StringUtils;
import com.quariria.key.util.encoders.Hex;
import com.shield.runtime.classes.ClassResolver;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * KeyBusiness 查询本人和被授权方的钥匙、下载钥匙、冻结/解冻分享钥匙等业务
 */
public class KeyBusiness {

    static  final String TAG = KeyBusiness.class.getSimpleName();

    /**
     * 直接请求服务器的查询API查询钥匙
     *
     * @param parameters http请求所需的参数,"keyStyle"未传时默认为1,"keyStatus"未传时默认为4,"vinList"用来查某一辆车的钥匙
     * @param callback   请求之后,将响应结果通过回调返回出去
     */
    public static void querySharedKeys(HashMap<String, Object> parameters, final QuaririaKeysCallback callback) {
        // A missing callback is the one input error that is thrown, because every other error path
        // needs the callback to report through.
        if (null == callback) {
            throw new IllegalArgumentException("You must set callback");
        }
        // Error 1010 means InitBusiness has not been initialised; nothing is sent in that case.
        if (!InitBusiness.isInitialized()) {
            callback.onError(new QuaririaException(1010));
            return;
        }
        // The network test uses the context held by InitBusiness; with no usable network, error
        // 4000 is reported at once.
        if (!NetTool.isNetOK(InitBusiness.getContext())) {
            callback.onError(new QuaririaException(4000));
            return;
        }
        // The caller's map goes through buildQueryParams first, which edits a non-null map in
        // place (keys renamed, defaults added) before SharedKeyQueryRequest is built from it.
        RequestCenter.requestSharedKeyList(new SharedKeyQueryRequest(buildQueryParams(parameters)), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                KeySharedQuerryResponse response = (KeySharedQuerryResponse) responseObj;
                // 原响应体对象
                KeySharedQuerryResponse.DataBean data = response.getData();
                // A reply without a data body is reported as 3003.
                if (data == null) {
                    callback.onError(new QuaririaException(3003));
                    return;
                }
                String encrypted = data.getResData();
                // resData holds encrypted text; the CryptoHelper singleton turns it into the clear
                // JSON that is parsed next.
                String clearJson = CryptoHelper.getInstance().decrypt(encrypted);

                JsonObject clearJsonObj = new Gson().fromJson(clearJson, JsonObject.class);
                JsonArray resArray;
                // The assignment inside the condition keeps the array only when the JSON parsed
                // and has a result member; any other reply is treated as error 9999.
                if (clearJsonObj != null && (resArray = clearJsonObj.getAsJsonArray("result")) != null) {
                    LogUtils.d(KeyBusiness.class, "key Query keys success");
                    // The anonymous TypeToken subclass keeps the generic type
                    // List<VirtualkeyBean>, so Gson builds typed beans rather than generic maps.
                    Type listType = new TypeToken<List<VirtualkeyBean>>() {
                    }.getType();
                    List<VirtualkeyBean> virtualkeyBeanList = new Gson().fromJson(resArray.toString(), listType);

                    ArrayList<QuaririaSecureKey> secureKeys = new ArrayList<>();
                    // Null entries in the array are skipped, so the list handed to the callback
                    // can be shorter than the server's array.
                    for (VirtualkeyBean virtualkeyBean : virtualkeyBeanList) {
                        if (virtualkeyBean != null) {
                            QuaririaSecureKey secureKey = new QuaririaSecureKey();
                            //补全响应的钥匙信息
                            secureKey.setVin(virtualkeyBean.getVin());
                            // The same hex kpre string is stored twice: as a number through
                            // KpreHelper and as raw bytes through ByteTools.
                            secureKey.setKpre(KpreHelper.transStringKpreToLong(virtualkeyBean.getKpre()));
                            secureKey.setKpreArray(ByteTools.hexStringToBytes(virtualkeyBean.getKpre()));
                            secureKey.setReceiverMobile(virtualkeyBean.getRecMobileNo());
                            secureKey.setStartTimestamp(virtualkeyBean.getStartDate());
                            secureKey.setEndTimestamp(virtualkeyBean.getEndDate());
                            secureKey.setLongitude(virtualkeyBean.getParkingLng());
                            secureKey.setLatitude(virtualkeyBean.getParkingLat());
                            secureKey.setKeyId(virtualkeyBean.getKeyId());
                            secureKey.setOwnerUserId(virtualkeyBean.getOwnerUserId());
                            secureKey.setOwnerMobile(virtualkeyBean.getOwnerMobileNo());
                            secureKey.setCreateTimestamp(virtualkeyBean.getCreateDate());

                            // Only styles 1, 2 and 4 are kept as sent; any other value, such as 0
                            // or 3, is stored as 1.
                            switch (virtualkeyBean.getStyle()) {
                                case 1:
                                case 2:
                                case 4:
                                    secureKey.setStyle(virtualkeyBean.getStyle());
                                    break;
                                default:
                                    secureKey.setStyle(1);
                            }
                            // The server sends status as an index from 0 to 6, stored here as a
                            // single bit: status 3 becomes 1<<3 = 8 and status 0 becomes 1. A
                            // value outside 0 to 6 is also stored as 1, so it looks the same as
                            // status 0.
                            switch (virtualkeyBean.getStatus()) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                    secureKey.setStatus(1<<virtualkeyBean.getStatus());
                                    break;
                                default:
                                    secureKey.setStatus(1);
                            }

                            secureKey.setExt(virtualkeyBean.getExt());
                            secureKey.setLicenseNumber(virtualkeyBean.getLicenseNo());


                            secureKeys.add(secureKey);
                        }
                    }
                    /**
                     * 请求响应封装
                     */
                    int pageNo = -1;
                    int pageSize = -1;
                    int totalCount = -1;
                    boolean hasMore = false;

                    // Paging values start at -1 and hasMore at false; parseInt returns 0 for a
                    // missing or non-numeric field. Example: pageNo 2, pageSize 10, totalCount 25
                    // gives 25 > 20, so hasMore is true, while totalCount 20 gives false.
                    if (clearJsonObj != null) {
                        pageNo = parseInt(clearJsonObj.getAsJsonPrimitive("pageNo"));
                        pageSize = parseInt(clearJsonObj.getAsJsonPrimitive("pageSize"));
                        totalCount = parseInt(clearJsonObj.getAsJsonPrimitive("totalCount"));
                        // A missing pageNo or pageSize reads as 0 and still passes this test, so
                        // with pageNo 0 any positive totalCount makes hasMore true.
                        if (pageNo >= 0 && pageSize >= 0) {
                            hasMore = (totalCount > (pageNo * pageSize));
                        }
                    }
                    // An empty result array still counts as success and hands over an empty list.
                    callback.onSuccess(secureKeys, hasMore);
                } else {
                    callback.onError(new QuaririaException(9999));
                }
            }

            @Override
            public void onFailure(OkHttpException failuerException) {
                // Transport and server failures keep the code and message from OkHttpException.
                callback.onError(new QuaririaException(failuerException.getErrorCode(), failuerException.getErrorMessage()));
            }
        });
    }

    /**
     * 直接请求服务器的查询API查询钥匙
     *
     * @param vins     需要查询的VIN码
     * @param keyStyle 钥匙类型的位组合
     * @param keyStatus 钥匙状态的位组合
     * @param pageNo        钥匙查询结果当前分页
     * @param callback   请求之后,将响应结果通过回调返回出去
     */
    public static void querySharedKeys(List<String> vins, int keyStyle, int keyStatus,
                                               int pageNo, final QuaririaKeysCallback callback) {
        // Same callback, initialisation and network checks as the map-based querySharedKeys, with
        // the same codes.
        if (null == callback) {
            throw new IllegalArgumentException("You must set callback");
        }
        if (!InitBusiness.isInitialized()) {
            callback.onError(new QuaririaException(1010));
            return;
        }
        if (!NetTool.isNetOK(InitBusiness.getContext())) {
            callback.onError(new QuaririaException(4000));
            return;
        }

        // The bit masks are expanded before validation: keyStyle 6 gives [2, 4] and keyStatus 5
        // gives [0, 2]. A mask with none of the known bits gives an empty list.
        List<Integer> styleList = buildStyleList(keyStyle);

        List<Integer> statusList = buildStatusList(keyStatus);

        // An empty VIN list, or a style or status mask that expands to nothing, is reported as
        // 3000. The message names the VIN in all of these cases.
        if (vins == null || vins.isEmpty()
                || statusList.isEmpty() || styleList.isEmpty()) {

            callback.onError(new QuaririaException(3000, "invalid input \"vin\""));
            return;
        }

        // No buildQueryParams step runs here; the request is built straight from the VINs, both
        // expanded lists and the caller's pageNo.
        RequestCenter.requestSharedKeyList(new SharedKeyQueryRequest(vins, styleList, statusList, pageNo), new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                KeySharedQuerryResponse response = (KeySharedQuerryResponse) responseObj;
                // 原响应体对象
                KeySharedQuerryResponse.DataBean data = response.getData();
                // The reply is handled as in the map-based form: 3003 for no data, then
                // decryption, then 9999 if there is no result array.
                if (data == null) {
                    callback.onError(new QuaririaException(3003));
                    return;
                }
                String encrypted = data.getResData();
                String clearJson = CryptoHelper.getInstance().decrypt(encrypted);

                JsonObject clearJsonObj = new Gson().fromJson(clearJson, JsonObject.class);
                JsonArray resArray;
                if (clearJsonObj != null && (resArray = clearJsonObj.getAsJsonArray("result")) != null) {
                    LogUtils.d(KeyBusiness.class, "key Query keys success");
                    Type listType = new TypeToken<List<VirtualkeyBean>>() {
                    }.getType();
                    List<VirtualkeyBean> virtualkeyBeanList = new Gson().fromJson(resArray.toString(), listType);

                    ArrayList<QuaririaSecureKey> secureKeys = new ArrayList<>();
                    for (VirtualkeyBean virtualkeyBean : virtualkeyBeanList) {
                        // Each non-null bean is converted field by field, exactly as in the
                        // map-based query.
                        if (virtualkeyBean != null) {
                            QuaririaSecureKey secureKey = new QuaririaSecureKey();
                            //补全响应的钥匙信息
                            secureKey.setVin(virtualkeyBean.getVin());
                            secureKey.setKpre(KpreHelper.transStringKpreToLong(virtualkeyBean.getKpre()));
                            secureKey.setKpreArray(ByteTools.hexStringToBytes(virtualkeyBean.getKpre()));
                            secureKey.setReceiverMobile(virtualkeyBean.getRecMobileNo());
                            secureKey.setStartTimestamp(virtualkeyBean.getStartDate());
                            secureKey.setEndTimestamp(virtualkeyBean.getEndDate());
                            secureKey.setLongitude(virtualkeyBean.getParkingLng());
                            secureKey.setLatitude(virtualkeyBean.getParkingLat());
                            secureKey.setKeyId(virtualkeyBean.getKeyId());
                            secureKey.setOwnerUserId(virtualkeyBean.getOwnerUserId());
                            secureKey.setOwnerMobile(virtualkeyBean.getOwnerMobileNo());
                            secureKey.setCreateTimestamp(virtualkeyBean.getCreateDate());

                            // Styles 1, 2 and 4 are kept; anything else becomes 1.
                            switch (virtualkeyBean.getStyle()) {
                                case 1:
                                case 2:
                                case 4:
                                    secureKey.setStyle(virtualkeyBean.getStyle());
                                    break;
                                default:
                                    secureKey.setStyle(1);
                            }
                            // Status index to bit, for example status 5 becomes 32; values outside
                            // 0 to 6 become 1.
                            switch (virtualkeyBean.getStatus()) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                    secureKey.setStatus(1<<virtualkeyBean.getStatus());
                                    break;
                                default:
                                    secureKey.setStatus(1);
                            }

                            secureKey.setExt(virtualkeyBean.getExt());
                            secureKey.setLicenseNumber(virtualkeyBean.getLicenseNo());

                            secureKeys.add(secureKey);
                        }
                    }
                    /**
                     * 请求响应封装
                     */
                    int pageNo = -1;
                    int pageSize = -1;
                    int totalCount = -1;
                    boolean hasMore = false;

                    if (clearJsonObj != null) {
                        // These locals shadow the pageNo parameter, so hasMore is based on the
                        // page number the server reports back, not the one the caller asked for.
                        pageNo = parseInt(clearJsonObj.getAsJsonPrimitive("pageNo"));
                        pageSize = parseInt(clearJsonObj.getAsJsonPrimitive("pageSize"));
                        totalCount = parseInt(clearJsonObj.getAsJsonPrimitive("totalCount"));
                        if (pageNo >= 0 && pageSize >= 0) {
                            hasMore = (totalCount > (pageNo * pageSize));
                        }
                    }
                    // The callback gets the converted keys and the has-more flag, with the same
                    // rule as the other queries.
                    callback.onSuccess(secureKeys, hasMore);
                } else {
                    callback.onError(new QuaririaException(9999));
                }
            }

            @Override
            public void onFailure(OkHttpException failuerException) {
                // Network or server errors pass their code and message straight through.
                callback.onError(new QuaririaException(failuerException.getErrorCode(), failuerException.getErrorMessage()));
            }
        });
    }
    /**
     * 直接请求服务器的查询API查询本人的钥匙
     *
     * @param callback   请求之后,将响应结果通过回调返回出去
     */
    public static void queryOwnedKeys(HashMap<String, Object> parameters, final QuaririaKeysCallback callback) {
        // The whole body runs inside a try whose catch rethrows any Throwable unchanged through
        // sneakyThrow, so checked exceptions from the reflective calls below reach the caller
        // without being declared.
        try {
            // This IllegalArgumentException is caught by the outer catch too, and rethrown as it
            // is.
            if (null == callback) {
                throw new IllegalArgumentException("You must set callback");
            }
            if (!InitBusiness.isInitialized()) {
                callback.onError(new QuaririaException(1010));
                return;
            }
            if (!NetTool.isNetOK(InitBusiness.getContext())) {
                callback.onError(new QuaririaException(4000));
                return;
            }

            // The request object is built, and the caller's map normalised, before the check below
            // runs; if the check throws, nothing is sent.
            OwnedKeyQueryRequest downloadKeyRequest = new OwnedKeyQueryRequest(buildQueryParams(parameters));

            // 通过反射创建安全检测对象并执行检测
            Object checker;
            try {
                // Creates an instance of the class that ClassResolver.resolve returns for these
                // arguments, through its no-argument constructor. On failure the cause is thrown
                // when there is one, so an error raised inside the constructor surfaces itself
                // instead of its reflective wrapper.
                checker = ((Class<?>) ClassResolver.resolve((char) 0, 27, 1116))
                        .getDeclaredConstructor().newInstance();
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // The check needs a Context. When InitBusiness has none, the context held by
            // AppStateCache is used instead, after calling AppStateCache.getInstance.
            Context context = InitBusiness.getContext();
            if (context == null) {
                AppStateCache.getInstance();
                context = AppStateCache.getContext();
            }
            // Calls O00000oO on that instance with the context and a null
            // SecurityCheck.CheckListener. It runs on the calling thread before the request is
            // sent, and its return value is ignored. Wrapped exceptions are unwrapped to their
            // cause, as in the constructor step.
            try {
                ((Class<?>) ClassResolver.resolve((char) 0, 27, 1116))
                        .getMethod("O00000oO", Context.class, SecurityCheck.CheckListener.class)
                        .invoke(checker, new Object[]{context, null});
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }

            // The owned-key reply is read as a KeySharedQuerryResponse, the same shape the
            // shared-key queries use, and handled the same way.
            RequestCenter.requestOwnedSecureKeys(downloadKeyRequest, new DisposeDataListener() {
                @Override
                public void onSuccess(Object responseObj) {
                    KeySharedQuerryResponse response = (KeySharedQuerryResponse) responseObj;
                    // 原响应体对象
                    KeySharedQuerryResponse.DataBean data = response.getData();
                    // Missing data gives 3003, and a reply without a result array gives 9999, as
                    // in the shared-key queries.
                    if (data == null) {
                        callback.onError(new QuaririaException(3003));
                        return;
                    }
                    String encrypted = data.getResData();
                    String clearJson = CryptoHelper.getInstance().decrypt(encrypted);

                    JsonObject clearJsonObj = new Gson().fromJson(clearJson, JsonObject.class);
                    JsonArray resArray;
                    if (clearJsonObj != null && (resArray = clearJsonObj.getAsJsonArray("result")) != null) {
                        LogUtils.d(KeyBusiness.class, "key Query keys success");
                        Type listType = new TypeToken<List<VirtualkeyBean>>() {
                        }.getType();
                        List<VirtualkeyBean> virtualkeyBeanList = new Gson().fromJson(resArray.toString(), listType);

                        ArrayList<QuaririaSecureKey> secureKeys = new ArrayList<>();
                        for (VirtualkeyBean virtualkeyBean : virtualkeyBeanList) {
                            // Null beans are skipped. Every other bean is converted with the same
                            // field mapping as the shared-key queries.
                            if (virtualkeyBean != null) {
                                QuaririaSecureKey secureKey = new QuaririaSecureKey();
                                //补全响应的钥匙信息
                                secureKey.setVin(virtualkeyBean.getVin());
                                secureKey.setKpre(KpreHelper.transStringKpreToLong(virtualkeyBean.getKpre()));
                                secureKey.setKpreArray(ByteTools.hexStringToBytes(virtualkeyBean.getKpre()));
                                secureKey.setReceiverMobile(virtualkeyBean.getRecMobileNo());
                                secureKey.setStartTimestamp(virtualkeyBean.getStartDate());
                                secureKey.setEndTimestamp(virtualkeyBean.getEndDate());
                                secureKey.setLongitude(virtualkeyBean.getParkingLng());
                                secureKey.setLatitude(virtualkeyBean.getParkingLat());
                                secureKey.setKeyId(virtualkeyBean.getKeyId());
                                secureKey.setOwnerUserId(virtualkeyBean.getOwnerUserId());
                                secureKey.setOwnerMobile(virtualkeyBean.getOwnerMobileNo());
                                secureKey.setCreateTimestamp(virtualkeyBean.getCreateDate());

                                // Style values other than 1, 2 or 4 are stored as 1.
                                switch (virtualkeyBean.getStyle()) {
                                    case 1:
                                    case 2:
                                    case 4:
                                        secureKey.setStyle(virtualkeyBean.getStyle());
                                        break;
                                    default:
                                        secureKey.setStyle(1);
                                }
                                // A status index from 0 to 6 becomes 1 shifted left by that index,
                                // for example 2 becomes 4; anything else becomes 1.
                                switch (virtualkeyBean.getStatus()) {
                                    case 0:
                                    case 1:
                                    case 2:
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 6:
                                        secureKey.setStatus(1<<virtualkeyBean.getStatus());
                                        break;
                                    default:
                                        secureKey.setStatus(1);
                                }

                                secureKey.setExt(virtualkeyBean.getExt());
                                secureKey.setLicenseNumber(virtualkeyBean.getLicenseNo());

                                secureKeys.add(secureKey);
                            }
                        }
                        /**
                         * 请求响应封装
                         */
                        int pageNo = -1;
                        int pageSize = -1;
                        int totalCount = -1;
                        boolean hasMore = false;

                        // hasMore is true when totalCount exceeds pageNo times pageSize, for
                        // example 15 > 1 × 10.
                        if (clearJsonObj != null) {
                            pageNo = parseInt(clearJsonObj.getAsJsonPrimitive("pageNo"));
                            pageSize = parseInt(clearJsonObj.getAsJsonPrimitive("pageSize"));
                            totalCount = parseInt(clearJsonObj.getAsJsonPrimitive("totalCount"));
                            if (pageNo >= 0 && pageSize >= 0) {
                                hasMore = (totalCount > (pageNo * pageSize));
                            }
                        }
                        // The converted list may be empty if the server returned no keys.
                        callback.onSuccess(secureKeys, hasMore);
                    } else {
                        callback.onError(new QuaririaException(9999));
                    }
                }

                @Override
                public void onFailure(OkHttpException failuerException) {
                    // Failures carry the OkHttpException code and message to the caller.
                    callback.onError(new QuaririaException(failuerException.getErrorCode(), failuerException.getErrorMessage()));
                }
            });
        } catch (Throwable thrown) {
            // sneakyThrow never returns normally; writing throw in front of the call only tells
            // the compiler that the method ends here.
            throw sneakyThrow(thrown);
        }
    }
    /**
     * 直接请求服务器的查询API查询本人的钥匙
     *
     * @param vins     需要查询的VIN码
     * @param keyStyle 钥匙类型的位组合
     * @param keyStatus 钥匙状态的位组合
     * @param pageNo        钥匙查询结果当前分页
     * @param callback   请求之后,将响应结果通过回调返回出去
     */
    public static void queryOwnedKeys(List<String> vins, int keyStyle, int keyStatus,
                                               int pageNo, final QuaririaKeysCallback callback) {
        // Same outer try and sneakyThrow rethrow as the map-based queryOwnedKeys.
        try {
            if (null == callback) {
                throw new IllegalArgumentException("You must set callback");
            }
            if (!InitBusiness.isInitialized()) {
                callback.onError(new QuaririaException(1010));
                return;
            }
            if (!NetTool.isNetOK(InitBusiness.getContext())) {
                callback.onError(new QuaririaException(4000));
                return;
            }
            // Masks are expanded as in the list-based querySharedKeys, for example keyStyle 1
            // gives [1] and keyStatus 16 gives [4].
            List<Integer> styleList = buildStyleList(keyStyle);

            List<Integer> statusList = buildStatusList(keyStatus);

            // No VINs, or a mask that expands to nothing, is error 3000 with a general
            // query-parameter message.
            if (vins == null || vins.isEmpty()
                    || statusList.isEmpty() || styleList.isEmpty()) {

                callback.onError(new QuaririaException(3000, "查询参数异常"));
                return;
            }
            // The request is prepared here but sent only after both reflective steps below finish
            // without throwing.
            OwnedKeyQueryRequest downloadKeyRequest = new OwnedKeyQueryRequest(vins, styleList, statusList, pageNo);

            // 通过反射创建安全检测对象并执行检测
            Object checker;
            try {
                // Same reflective construction and cause unwrapping as the map-based
                // queryOwnedKeys.
                checker = ((Class<?>) ClassResolver.resolve((char) 0, 27, 1116))
                        .getDeclaredConstructor().newInstance();
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // Falls back to AppStateCache's context when InitBusiness has none.
            Context context = InitBusiness.getContext();
            if (context == null) {
                AppStateCache.getInstance();
                context = AppStateCache.getContext();
            }
            // Runs O00000oO with the context and a null listener before sending; any exception it
            // throws stops the query and reaches the caller through the outer catch.
            try {
                ((Class<?>) ClassResolver.resolve((char) 0, 27, 1116))
                        .getMethod("O00000oO", Context.class, SecurityCheck.CheckListener.class)
                        .invoke(checker, new Object[]{context, null});
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }

            // The reply is decrypted and converted the same way as in every other query method.
            RequestCenter.requestOwnedSecureKeys(downloadKeyRequest, new DisposeDataListener() {
                @Override
                public void onSuccess(Object responseObj) {
                    KeySharedQuerryResponse response = (KeySharedQuerryResponse) responseObj;
                    // 原响应体对象
                    KeySharedQuerryResponse.DataBean data = response.getData();
                    // A missing data body gives 3003.
                    if (data == null) {
                        callback.onError(new QuaririaException(3003));
                        return;
                    }
                    String encrypted = data.getResData();
                    String clearJson = CryptoHelper.getInstance().decrypt(encrypted);

                    JsonObject clearJsonObj = new Gson().fromJson(clearJson, JsonObject.class);
                    JsonArray resArray;
                    if (clearJsonObj != null && (resArray = clearJsonObj.getAsJsonArray("result")) != null) {
                        LogUtils.d(KeyBusiness.class, "key Query keys success");
                        Type listType = new TypeToken<List<VirtualkeyBean>>() {
                        }.getType();
                        List<VirtualkeyBean> virtualkeyBeanList = new Gson().fromJson(resArray.toString(), listType);

                        ArrayList<QuaririaSecureKey> secureKeys = new ArrayList<>();
                        for (VirtualkeyBean virtualkeyBean : virtualkeyBeanList) {
                            if (virtualkeyBean != null) {
                                QuaririaSecureKey secureKey = new QuaririaSecureKey();
                                //补全响应的钥匙信息
                                secureKey.setVin(virtualkeyBean.getVin());
                                secureKey.setKpre(KpreHelper.transStringKpreToLong(virtualkeyBean.getKpre()));
                                secureKey.setKpreArray(ByteTools.hexStringToBytes(virtualkeyBean.getKpre()));
                                secureKey.setReceiverMobile(virtualkeyBean.getRecMobileNo());
                                secureKey.setStartTimestamp(virtualkeyBean.getStartDate());
                                secureKey.setEndTimestamp(virtualkeyBean.getEndDate());
                                secureKey.setLongitude(virtualkeyBean.getParkingLng());
                                secureKey.setLatitude(virtualkeyBean.getParkingLat());
                                secureKey.setKeyId(virtualkeyBean.getKeyId());
                                secureKey.setOwnerUserId(virtualkeyBean.getOwnerUserId());
                                secureKey.setOwnerMobile(virtualkeyBean.getOwnerMobileNo());
                                secureKey.setCreateTimestamp(virtualkeyBean.getCreateDate());

                                // Unknown styles become 1.
                                switch (virtualkeyBean.getStyle()) {
                                    case 1:
                                    case 2:
                                    case 4:
                                        secureKey.setStyle(virtualkeyBean.getStyle());
                                        break;
                                    default:
                                        secureKey.setStyle(1);
                                }
                                // Status 0 to 6 becomes one bit; any other value becomes 1.
                                switch (virtualkeyBean.getStatus()) {
                                    case 0:
                                    case 1:
                                    case 2:
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 6:
                                        secureKey.setStatus(1<<virtualkeyBean.getStatus());
                                        break;
                                    default:
                                        secureKey.setStatus(1);
                                }

                                secureKey.setExt(virtualkeyBean.getExt());
                                secureKey.setLicenseNumber(virtualkeyBean.getLicenseNo());

                                secureKeys.add(secureKey);
                            }
                        }
                        /**
                         * 请求响应封装
                         */
                        int pageNo = -1;
                        int pageSize = -1;
                        int totalCount = -1;
                        boolean hasMore = false;

                        if (clearJsonObj != null) {
                            // These locals shadow the pageNo parameter, so they hold the server's
                            // paging values, 0 when a field is missing.
                            pageNo = parseInt(clearJsonObj.getAsJsonPrimitive("pageNo"));
                            pageSize = parseInt(clearJsonObj.getAsJsonPrimitive("pageSize"));
                            totalCount = parseInt(clearJsonObj.getAsJsonPrimitive("totalCount"));
                            if (pageNo >= 0 && pageSize >= 0) {
                                hasMore = (totalCount > (pageNo * pageSize));
                            }
                        }
                        // Hands over the keys and the has-more flag.
                        callback.onSuccess(secureKeys, hasMore);
                    } else {
                        callback.onError(new QuaririaException(9999));
                    }
                }

                @Override
                public void onFailure(OkHttpException failuerException) {
                    callback.onError(new QuaririaException(failuerException.getErrorCode(), failuerException.getErrorMessage()));
                }
            });
        } catch (Throwable thrown) {
            // Rethrows the original Throwable; this line never completes normally.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * 构建查询参数，调用http请求时使用
     *
     * @param parameters 调用方传入的查询参数
     * @return http请求queryKeys使用的参数
     */
    private static HashMap<String, Object> buildQueryParams(HashMap<String, Object> parameters) {
        // A null map is replaced by a new one; otherwise the caller's own map is changed in place
        // and returned.
        if (parameters == null) {
            parameters = new HashMap<>();
        }
        // A missing or null vinList becomes an empty list, so the map always has this key
        // afterwards.
        if (null == parameters.get("vinList")) {
            parameters.put("vinList", new ArrayList<String>());
        }
        //默认的参数生成方案，各个字段不填写的时候，按如下字段添加默认值

        //设置钥匙类型，默认为1
        int keyStyle = 0;
        // Only an Integer is accepted. A missing key, or a value of another type such as a Long or
        // a String, falls back to 1, which becomes styleList [1].
        if (null != parameters && parameters.get("keyStyle") instanceof Integer) {
            keyStyle = ((Integer) parameters.get("keyStyle"));
        }else{
            keyStyle = 1;
        }
        // The mask key is removed and replaced by styleList, so the request carries the list
        // instead; for example keyStyle 3 becomes styleList [1, 2].
        parameters.remove("keyStyle");
        List<Integer> styleList = buildStyleList(keyStyle);
        parameters.put("styleList", styleList);
        
        // keyStatus follows the same rule with a default of 4, which expands to statusList [2];
        // keyStatus 12 gives [2, 3].
        int keyStatus = 0;
        //设置钥匙状态，默认为4
        if (null != parameters && parameters.get("keyStatus") instanceof Integer) {
            keyStatus = ((Integer) parameters.get("keyStatus"));
        }else{
            keyStatus = 4;
        }
        parameters.remove("keyStatus");

        // A status mask with no bit from 0 to 6, such as 128, gives an empty list. In this map
        // form it is sent as it is rather than rejected.
        List<Integer> statusList = buildStatusList(keyStatus);

        parameters.put("statusList", statusList);
        //设置分页的条目
        if (!parameters.containsKey("pageSize")) {
            // pageSize defaults to 10 and pageNo to 1 only when the key is absent; a key that is
            // present with a null value is left as it is.
            parameters.put("pageSize", 10);
        }
        //设置当前页数，
        if (!parameters.containsKey("pageNo")) {
            parameters.put("pageNo", 1);
        }
        //分页标志
        int pageno = -1;
        // pageFlag is true when pageNo is an Integer other than -1. A pageNo of another type, such
        // as the String "2", leaves pageno at -1 and pageFlag false.
        if (null != parameters && parameters.get("pageNo") instanceof Integer) {
            pageno = ((Integer) parameters.get("pageNo"));
        }
        parameters.put("pageFlag", pageno != -1);

        // Timestamps count only as Long: an Integer 1000 is ignored and 0 is sent. The value moves
        // to startTime, and startTimestamp is removed.
        long startTimestamp = 0;
        if (null != parameters && parameters
                .get("startTimestamp") instanceof Long) {
            startTimestamp = ((Long) parameters.get("startTimestamp"));
        }
        parameters.put("startTime", startTimestamp);
        parameters.remove("startTimestamp");

        // The end of the range is renamed in the same way, to endTime, with 0 when it is absent or
        // not a Long.
        long endTimestamp = 0;
        if (null != parameters && parameters
                .get("endTimestamp") instanceof Long) {
            endTimestamp = ((Long) parameters.get("endTimestamp"));
        }
        parameters.put("endTime", endTimestamp);
        parameters.remove("endTimestamp");

        return parameters;
    }

    /**
     * Keeps the three known style bits, in ascending order, and ignores all other bits: 7 gives
     * [1, 2, 4], and 8 gives an empty list.
     */
    private static List<Integer> buildStyleList(int keyStyle) {
        List<Integer> styleList = new ArrayList<>();
        if((keyStyle & 1)>0){
            styleList.add(1);
        }
        if((keyStyle & 2)>0){
            styleList.add(2);
        }
        if((keyStyle & 4)>0){
            styleList.add(4);
        }
        return styleList;
    }
    /**
     * Turns each set bit from 0 to 6 into its index, for example 81 (64 + 16 + 1) gives [0, 4, 6].
     * Higher bits are ignored, and a negative mask such as -1 gives all seven indexes.
     */
    private static List<Integer> buildStatusList(int keyStatus){
        List<Integer> statusList = new ArrayList<>();
        for (int i =0;i<7;i++){
            // Shift binds tighter than &, so this tests keyStatus & (1 << i), which is positive
            // exactly when bit i is set.
            if((keyStatus& 1<<i)>0){
                statusList.add(i);
            }
        }
        return statusList;
    }
    /**
     * Reads the primitive in its string form and parses it as an int, so both 10 and "10" give 10.
     * Null gives 0, and so do a fraction such as 2.5 or plain text, which are logged first.
     */
    static int parseInt(JsonPrimitive target) {
        if (target == null) {
            return 0;
        }
        try {
            return Integer.parseInt(target.getAsString());
        } catch (Exception e) {
            // Only the exception's cause is attached to the logged Throwable.
            LogUtils.e(KeyBusiness.class, new Throwable("数据转换错误", e.getCause()));
        }
        return 0;
    }

    /**
     * 冻结/解冻虚拟钥匙
     */
    public static void freezeOrThawSharedKey(String keyId, KeyShareAction action, QuaririaCallback callback) {
        // Here a missing callback raises a plain RuntimeException instead of
        // IllegalArgumentException.
        if (callback == null) {
            throw new RuntimeException("freezeOrThaw shared key callback is null!");
        }
        // An uninitialised SDK is reported as 1010, as in the other methods.
        if (!InitBusiness.isInitialized()) {
            callback.onError(new QuaririaException(1010));
            return;
        }
        // An empty or null keyId is error 3000.
        if (TextUtils.isEmpty(keyId)) {
            callback.onError(new QuaririaException(3000));
            return;
        }

        // Only FREEZE_SHARED_KEY sends 1; any other action, null included, sends 0.
        FreezeOrThawSharedKeyRequest request = new FreezeOrThawSharedKeyRequest(keyId
                , action == KeyShareAction.FREEZE_SHARED_KEY
                ? 1 : 0);

        // The reply is handled by UnlockKeyListener, which holds the caller's callback.
        RequestCenter.freezeOrThawSharedKey(request, new UnlockKeyListener(callback));
    }

    /**
     * @param keyId    服务器返回的keyid
     * @param authCode activeCode
     */
    public static void downloadKey(String keyId, String authCode, int policy, TaInfo taInfo, final QuaririaCallback callback) {
        // The callback is checked before anything else, including the log line and the
        // initialisation check.
        if (null == callback) {
            throw new IllegalArgumentException("You must set callback");
        }
        LogUtils.d(KeyBusiness.class, "downLoadKey():: keyid =========" + keyId);
        if (!InitBusiness.isInitialized()) {
            callback.onError(new QuaririaException(1010));
            return;
        }
        // 仅支持策略1、2、3
        if (1 != policy &&
                2 != policy &&
                3 != policy) {
            // Policies outside 1 to 3 are rejected before keyId and authCode are checked, so a bad
            // policy is the error reported first.
            callback.onError(new QuaririaException(3000, "invalid input policy"));
            return;
        }
        // keyId and authCode must both be non-empty, otherwise error 3000 names the field that is
        // missing.
        if (StringUtils.isEmpty(keyId)) {
            callback.onError(new QuaririaException(3000, "invalid input keyId"));
            return;
        }
        if (StringUtils.isEmpty(authCode)) {
            callback.onError(new QuaririaException(3000, "invalid input authCode"));
            return;
        }
        // Policy 1 loads the key for this device with KeyLoadRequest, sending the device serial,
        // key version and model code from KeyManager. taInfo is used only by the other policies.
        if (policy == 1) {
            String deviceSerial = KeyManager.getInstance().getDeviceSerial();
            String keyVersion = KeyManager.getInstance().getKeyVersion();
            String deviceType = KeyManager.getInstance().getModelCode();
            RequestCenter.requestKeyLoad(new KeyLoadRequest(keyId, authCode, deviceSerial, keyVersion, deviceType), new DisposeDataListener() {
                @Override
                public void onSuccess(Object responseObj) {
                    // A successful transport reply arrives as a SimpleResponse whose clear JSON
                    // holds the key data.
                    SimpleResponse response = (SimpleResponse) responseObj;

                    // The download analytics event records state 1 as soon as a reply arrives,
                    // before its body is checked.
                    AnalyticsReporter.getInstance().report("001005001", new AnalyticsValue()
                            .put("key_id", keyId)
                            .put("state", "1"));

                    String clearJson = response.getClearJson();
                    // An empty or null clear JSON body is error 3003.
                    if (TextUtils.isEmpty(clearJson)) {
                        callback.onError(new QuaririaException(3003));
                        return;
                    }

                    // The clear JSON maps onto DigitalKeyBean, which carries the VIN, key id and
                    // the hex fields used below.
                    DigitalKeyBean downloadKeyResponse = new Gson().fromJson(clearJson, DigitalKeyBean.class);
                    LogUtils.d(KeyBusiness.class, "borrow key id===" + downloadKeyResponse.getKeyId());
                    LogUtils.d(KeyBusiness.class, "borrow key vck info received");
                    String bVin = downloadKeyResponse.getVin();
                    LogUtils.d(KeyBusiness.class, "borrow key vin===" + bVin);
                    //下载钥匙动作完成
                    KeyManager dk = KeyManager.getInstance();
                    // vckInfo, encKey and df arrive as hex text and are decoded to bytes for
                    // saveBorrowedKey.
                    byte[] vckInfo = Hex.decode(downloadKeyResponse.getVckInfo());
                    byte[] encKey = Hex.decode(downloadKeyResponse.getEncKey());
                    byte[] df = Hex.decode(downloadKeyResponse.getDf());
                    downloadKeyResponse.getKeyId();
                    // When the save succeeds, the callback's onSuccess runs first, and after that
                    // an OfflineUsageCounter for the VIN is created, set to the configured offline
                    // usage count and saved. A failed save is error 9999.
                    if (dk.saveBorrowedKey(bVin, vckInfo, encKey, df).isSuccess()) {
                        LogUtils.d(KeyBusiness.class, "保存借车人钥匙成功");
                        callback.onSuccess();
                        OfflineUsageCounter.create(bVin).setCount(SDKConfigManager.getOfflineUsageTime()).save();
                    } else {
                        callback.onError(new QuaririaException(9999));
                    }
                    // The MAC lookup for the VIN starts whether or not the save succeeded; its
                    // result is only logged and never reaches the caller's callback.
                    VehicleMacLoader.cacheMacByVin(bVin, new QuaririaCallback() {
                        @Override
                        public void onSuccess() {
                            LogUtils.i(this, "mac address request success");
                        }

                        @Override
                        public void onError(QuaririaException error) {
                            LogUtils.i(this, "mac address request failure");
                        }
                    });
                }

                @Override
                public void onFailure(OkHttpException failuerException) {
                    int errorCode = failuerException.getErrorCode();
                    String errorMsg = failuerException.getErrorMessage();
                    LogUtils.d(KeyBusiness.class, "downLoadKey() onFailure() errorCode:"
                            + errorCode + ",errorMsg:" + errorMsg);

                    // On failure the same analytics event records state 0 and the error code, and
                    // then the callback gets the code and message.
                    AnalyticsReporter.getInstance().report("001005001", new AnalyticsValue()
                            .put("key_id", keyId)
                            .put("state", "0")
                            .put("error_code", String.valueOf(errorCode)));

                    callback.onError(new QuaririaException(errorCode, errorMsg));
                }
            });
        } else {
            // Policies 2 and 3 download the shared kpre by keyId instead;
            // SharedKeyDownloadListener receives both the callback and taInfo.
            RequestCenter.downloadSharedKpre(keyId, new SharedKeyDownloadListener(callback, taInfo));
        }
    }

    // 不声明受检异常，直接抛出原始异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At each call site T is inferred as RuntimeException, so the compiler accepts this throw
        // without a throws clause. At run time the cast is erased and the original Throwable,
        // checked or not, is thrown unchanged.
        throw (T) thrown;
    }
}
