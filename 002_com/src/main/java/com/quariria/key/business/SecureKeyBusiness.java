/*
 * Wraps the key-management server calls: paged queries for shared and owned keys, a per-vehicle
 * key query, freezing or thawing a shared key, and downloading a shared key through either an AES
 * path or a PKI certificate path. Each public entry point first checks the callback and throws if
 * it is missing. It then checks InitBusiness initialisation and, for the paged queries, network
 * state, and reports any failure as a QuaririaException code before a request is made. Query
 * responses carry an encrypted resData string that Resolver decrypts into JSON. Gson maps that
 * JSON to VirtualkeyBean lists, transfer converts them into QuaririaSecureKey objects, and hasMore
 * derives the paging flag. Results arrive only through the caller's callback from the
 * RequestCenter listeners, never as return values.
 */
package com.quariria.key.business;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.quariria.ares.AnalyticsValue;
import com.quariria.key.business.bean.QuaririaSecureKey;
import com.quariria.key.business.key.FreezeSharedKeyState;
import com.quariria.key.cache.OfflineUsageCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.callback.QuaririaKeysCallback;
import com.quariria.key.compat.stone.business.bean.VirtualkeyBean;
import com.quariria.key.compat.stone.business.exception.VckException;
import com.quariria.key.compat.stone.callback.VckDownLoadCallback;
import com.quariria.key.components.dependence.analytics.helper.AnalyticsHelper;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.bean.SharedKeyKpreResponseBean;
import com.quariria.key.components.implementation.http.request.FreezeOrThawSharedKeyRequest;
import com.quariria.key.components.implementation.http.request.KeyLoadRequest;
import com.quariria.key.components.implementation.http.request.KeyQueryRequest;
import com.quariria.key.components.implementation.http.request.KpreHelper;
import com.quariria.key.components.implementation.http.request.OwnedKeyQueryRequest;
import com.quariria.key.components.implementation.http.request.SharedKeyQueryRequest;
import com.quariria.key.components.implementation.http.response.KeyQuerryResponse;
import com.quariria.key.components.implementation.http.response.KeySharedQuerryResponse;
import com.quariria.key.components.implementation.http.response.SimpleResponse;
import com.quariria.key.components.implementation.http.response.bean.DigitalKeyBean;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.global.ContextHolder;
import com.quariria.key.pki.cert.GetCertificateInfo;
import com.quariria.key.pki.cert.PKICertDownloader;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.Resolver;
import com.quariria.key.security.bean.ResponseConfig;
import com.quariria.key.security.runtime.DKRuntime;
import com.quariria.key.standard.ta.certificate.CertificateInfo;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.tools.NetTool;
import com.quariria.key.tools.StringUtils;
import org.bouncycastle.util.encoders.Hex;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no state; the only instance use is in downLoadSharedKey, which creates a fresh
 * SecureKeyBusiness per download so the instance download methods can run.
 */
public class SecureKeyBusiness {

    /**
     * Simple class name, used as the log tag in the PKI download branch; other log calls pass the
     * class or the listener object instead.
     */
    private static final String TAG = SecureKeyBusiness.class.getSimpleName();

    public static void getSharedKeys(HashMap<String, Object> queryCondition, final QuaririaKeysCallback callback) {
        // A missing callback is thrown rather than reported, since there would be nowhere to
        // deliver the error.
        if (callback == null) {
            throw new IllegalArgumentException("You must set callback");
        }
        // Initialisation is checked before the network, so an uninitialised SDK reports 1010 even
        // when offline.
        if (!InitBusiness.isInitSuccess()) {
            callback.onError(new QuaririaException(1010));
            return;
        }
        if (!NetTool.isNetOK(InitBusiness.getAppContext())) {
            callback.onError(new QuaririaException(4000));
            return;
        }
        //组装查询条件
        SharedKeyQueryRequest keySharedRequest = new SharedKeyQueryRequest(makeQueryCondition(queryCondition));
        // The map-based overload relies on makeQueryCondition to fill defaults and rename keys;
        // the caller's own map is changed in place, or a new one is built when it is null.
        getSharedKeys(keySharedRequest, callback);
    }


    /**
     * keyStyle：钥匙类型，按位组合，取值 1、2、4，例如 1|2|4 = 7 表示全部类型。
     * keyStatus：钥匙状态，按位组合，第 i 位对应状态值 i（0~6），例如 127 表示全部状态。
     * page：页码
     */
    public static void getSharedKeys(List<String> vinList, int keyStyle, int keyStatus, int page, QuaririaKeysCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("You must set callback");
        }
        if (!InitBusiness.isInitSuccess()) {
            callback.onError(new QuaririaException(1010));
            return;
        }
        if (!NetTool.isNetOK(InitBusiness.getAppContext())) {
            callback.onError(new QuaririaException(4000));
            return;
        }
        //组装查询条件
        List<Integer> styleList = getKeyStyleList(keyStyle);
        List<Integer> statusList = getKeyStatusList(keyStatus);
        // Empty lists arise when a mask has none of the recognised bits set (keyStyle 0 or 8,
        // keyStatus 0 or 128). They are rejected together with a null or empty VIN list, all under
        // the same 3000 code and message.
        if (null == vinList || vinList.isEmpty() || statusList.isEmpty() || styleList.isEmpty()) {
            callback.onError(new QuaririaException(3000, "invalid input \"vin\""));
            return;
        }
        SharedKeyQueryRequest keySharedRequest = new SharedKeyQueryRequest(vinList, styleList, statusList, page);
        getSharedKeys(keySharedRequest, callback);
    }

    /**
     * Shared by both getSharedKeys overloads: sends the request and turns the encrypted response
     * into key objects for the callback.
     */
    private static void getSharedKeys(SharedKeyQueryRequest keySharedRequest, final QuaririaKeysCallback callback) {
        //查询分享钥匙
        RequestCenter.requestSharedKeyList(keySharedRequest, new DisposeDataListener<KeySharedQuerryResponse>() {
            @Override
            public void onSuccess(final KeySharedQuerryResponse response) {
                // A response without a data block is reported as 3003 before any decryption is
                // tried.
                KeySharedQuerryResponse.DataBean data = response.getData();
                if (null == data) {
                    callback.onError(new QuaririaException(3003));
                    return;
                }
                String resDataCiphertext = data.getResData();
                // resData arrives encrypted; Resolver turns it into JSON text whose "result" array
                // holds the keys and whose top-level pageNo, pageSize and totalCount feed hasMore.
                String resData = Resolver.getInstance().decrypt(resDataCiphertext);
                // Gson returns null for null or empty text, which falls through to the 9999 error
                // below, as does an object lacking a "result" array.
                JsonObject jObj = new Gson().fromJson(resData, JsonObject.class);
                if (jObj != null) {
                    JsonArray jArray = jObj.getAsJsonArray("result");
                    if (jArray != null) {
                        LogUtils.d(SecureKeyBusiness.class, "key Query keys success");
                        // The anonymous TypeToken subclass keeps the generic List<VirtualkeyBean>
                        // type, which Gson needs to build typed elements instead of maps.
                        Type type = new TypeToken<List<VirtualkeyBean>>() {
                        }.getType();
                        List<VirtualkeyBean> keys = new Gson().fromJson(jArray.toString(), type);
                        // hasMore reads the same decrypted object, so the paging fields must sit
                        // beside "result" at the top level.
                        callback.onSuccess(transfer(keys), hasMore(jObj));
                        return;
                    }
                }
                callback.onError(new QuaririaException(9999));
            }

            @Override
            public void onFailure(OkHttpException error) {
                // Transport failures keep the server's code and message.
                callback.onError(new QuaririaException(error.getErrorCode(), error.getErrorMessage()));
            }
        });
    }

    public static void getOwnedSecureKeys(HashMap<String, Object> queryCondition, final QuaririaKeysCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("You must set callback");
        }
        if (!InitBusiness.isInitSuccess()) {
            callback.onError(new QuaririaException(1010));
            return;
        }
        if (!NetTool.isNetOK(InitBusiness.getAppContext())) {
            callback.onError(new QuaririaException(4000));
            return;
        }
        //组装查询条件
        OwnedKeyQueryRequest ownedKeyQueryRequest = new OwnedKeyQueryRequest(makeQueryCondition(queryCondition));
        // Same default filling as the shared query; the caller's map is modified in place.
        getOwnedSecureKeys(ownedKeyQueryRequest, callback);
    }

    public static void getOwnedSecureKeys(List<String> vinList, int keyStyle, int keyStatus, int page, QuaririaKeysCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("You must set callback");
        }
        if (!InitBusiness.isInitSuccess()) {
            callback.onError(new QuaririaException(1010));
            return;
        }
        if (!NetTool.isNetOK(InitBusiness.getAppContext())) {
            callback.onError(new QuaririaException(4000));
            return;
        }
        //组装查询条件
        List<Integer> styleList = getKeyStyleList(keyStyle);
        List<Integer> statusList = getKeyStatusList(keyStatus);
        // Same rejection rule as the shared-key query, with a different message text.
        if (null == vinList || vinList.isEmpty() || statusList.isEmpty() || styleList.isEmpty()) {
            callback.onError(new QuaririaException(3000, "\u67e5\u8be2\u53c2\u6570\u5f02\u5e38"));
            return;
        }
        OwnedKeyQueryRequest ownedKeyQueryRequest = new OwnedKeyQueryRequest(vinList, styleList, statusList, page);
        getOwnedSecureKeys(ownedKeyQueryRequest, callback);
    }

    /**
     * Counterpart of the private getSharedKeys for owned keys, with the same response handling. A
     * DKRuntime check against the ContextHolder context runs before the request is sent.
     */
    private static void getOwnedSecureKeys(OwnedKeyQueryRequest ownedKeyQueryRequest, final QuaririaKeysCallback callback) {
        DKRuntime dkRuntime = new DKRuntime();
        dkRuntime.check(ContextHolder.get(), null);
        //查询自有钥匙
        RequestCenter.requestOwnedSecureKeys(ownedKeyQueryRequest, new DisposeDataListener<KeySharedQuerryResponse>() {
            @Override
            public void onSuccess(KeySharedQuerryResponse responseObj) {
                // The handling below mirrors the shared-key listener step for step: 3003 for
                // missing data, 9999 for unparsable or result-less JSON.
                KeySharedQuerryResponse.DataBean data = responseObj.getData();
                if (null == data) {
                    callback.onError(new QuaririaException(3003));
                    return;
                }
                String resDataCiphertext = data.getResData();
                String resData = Resolver.getInstance().decrypt(resDataCiphertext);
                JsonObject jObj = new Gson().fromJson(resData, JsonObject.class);
                if (jObj != null) {
                    JsonArray jArray = jObj.getAsJsonArray("result");
                    if (jArray != null) {
                        LogUtils.d(SecureKeyBusiness.class, "key Query keys success");
                        Type type = new TypeToken<List<VirtualkeyBean>>() {
                        }.getType();
                        List<VirtualkeyBean> keys = new Gson().fromJson(jArray.toString(), type);
                        callback.onSuccess(transfer(keys), hasMore(jObj));
                        return;
                    }
                }
                callback.onError(new QuaririaException(9999));
            }

            @Override
            public void onFailure(OkHttpException error) {
                callback.onError(new QuaririaException(error.getErrorCode(), error.getErrorMessage()));
            }
        });
    }

    /**
     * 设置查询条件
     *
     * @param queryCondition 待设置
     * @return 补全默认值后的查询条件
     */
    private static HashMap<String, Object> makeQueryCondition(HashMap<String, Object> queryCondition) {
        // Builds the server-side form of the map: the keyStyle and keyStatus masks become
        // styleList and statusList, the timestamps are renamed to startTime and endTime, and
        // paging defaults are added. An empty map becomes vinList [], styleList [1], statusList
        // [2], pageSize 10, pageNo 1, pageFlag true, startTime 0 and endTime 0.
        if (null == queryCondition) {
            queryCondition = new HashMap<>();
        }
        // vinList is replaced only when absent or null; an explicit empty list is kept, and this
        // map path does not reject it, unlike the list-based overloads.
        if (null == queryCondition.get("vinList")) {
            queryCondition.put("vinList", new ArrayList<>());
        }
        // Only Integer values count, so a mask stored as a Long falls back to the default; for
        // example keyStyle 7L yields styleList [1], not [1, 2, 4].
        int keyStyle = getIntFromHashMap(queryCondition, "keyStyle", 1);
        // The raw mask keys are removed so the request carries only the list forms.
        queryCondition.remove("keyStyle");
        queryCondition.put("styleList", getKeyStyleList(keyStyle));
        int keyStatus = getIntFromHashMap(queryCondition, "keyStatus", 4);
        queryCondition.remove("keyStatus");
        queryCondition.put("statusList", getKeyStatusList(keyStatus));
        // Uses containsKey rather than a null check, so a key present with a null value stays
        // null.
        if (!queryCondition.containsKey("pageSize")) {
            queryCondition.put("pageSize", 10);
        }
        if (!queryCondition.containsKey("pageNo")) {
            queryCondition.put("pageNo", 1);
        }
        // pageFlag is false only when pageNo holds a non-Integer value, because an absent pageNo
        // was just set to 1; pageNo "2" as a String gives pageFlag false.
        queryCondition.put("pageFlag", getIntFromHashMap(queryCondition, "pageNo", -1) != -1);
        // Timestamps must be Long values; an Integer timestamp falls back to 0. Each old key is
        // removed after its value is copied.
        queryCondition.put("startTime", getLongFromHashMap(queryCondition, "startTimestamp", 0L));
        queryCondition.remove("startTimestamp");
        queryCondition.put("endTime", getLongFromHashMap(queryCondition, "endTimestamp", 0L));
        queryCondition.remove("endTimestamp");
        return queryCondition;
    }


    /**
     * Keeps only the bits 1, 2 and 4, in ascending order, and ignores the rest; 15 gives [1, 2, 4]
     * and 8 gives an empty list.
     */
    private static List<Integer> getKeyStyleList(int keyStyle) {
        ArrayList<Integer> keyStyleList = new ArrayList<>();
        if ((keyStyle & 1) > 0) {
            keyStyleList.add(1);
        }
        if ((keyStyle & 2) > 0) {
            keyStyleList.add(2);
        }
        if ((keyStyle & 4) > 0) {
            keyStyleList.add(4);
        }
        return keyStyleList;
    }

    /**
     * Maps the server's style onto the same 1/2/4 values callers pass in; unknown styles such as 0
     * or 3 become 1.
     */
    private static int transferKeyStyle(int innerKeyStyle) {
        switch (innerKeyStyle) {
            case 1:
            case 2:
            case 4:
                return innerKeyStyle;
            default:
                return 1;
        }
    }

    /**
     * Bit i of the mask selects status value i, for i from 0 to 6; 69 (bits 0, 2 and 6) gives [0,
     * 2, 6].
     */
    private static List<Integer> getKeyStatusList(int keyStatus) {
        ArrayList<Integer> keyStatusList = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            int status = 1 << i;
            if ((keyStatus & status) > 0) {
                keyStatusList.add(i);
            }
        }
        return keyStatusList;
    }

    /**
     * Reverses getKeyStatusList for a single value: status i becomes the mask bit 1 << i, so
     * server status 3 is returned as 8. Anything outside 0..6 becomes 1, the same as status 0.
     */
    private static int transferKeyStatus(int innerKeyStatus) {
        switch (innerKeyStatus) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                return 1 << innerKeyStatus;
            default:
                return 1;
        }
    }

    /**
     * Reports another page when totalCount exceeds pageNo * pageSize; pageNo 2, pageSize 10 and
     * totalCount 25 give 25 > 20, so true, while totalCount 20 gives false. Missing or unparsable
     * fields count as 0, so a missing pageNo makes any positive totalCount report more.
     */
    private static boolean hasMore(JsonObject allData) {
        if (null == allData) {
            return false;
        }
        int pageNum = transferJson(allData.getAsJsonPrimitive("pageNo"));
        int pageSize = transferJson(allData.getAsJsonPrimitive("pageSize"));
        int totalCount = transferJson(allData.getAsJsonPrimitive("totalCount"));
        // Negative paging values end paging outright.
        if (pageNum < 0 || pageSize < 0) {
            return false;
        }
        return (totalCount > pageNum * pageSize);
    }

    /**
     * Reads the primitive as a string and parses it as an int, so both 3 and "3" work. Null,
     * fractional or out-of-range values give 0 after logging.
     */
    private static int transferJson(JsonPrimitive object) {
        if (null == object) {
            return 0;
        }
        try {
            return Integer.parseInt(object.getAsString());
        } catch (Exception e) {
            LogUtils.e(SecureKeyBusiness.class, new Throwable("数据转换错误", e.getCause()));
            return 0;
        }
    }

    /**
     * Accepts only a boxed Integer; any other type, a missing key or a null map gives the default.
     */
    private static int getIntFromHashMap(HashMap<String, Object> hashMap, String key, int defaultValue) {
        if (null == hashMap) {
            return defaultValue;
        }
        if (hashMap.get(key) instanceof Integer) {
            return (Integer) hashMap.get(key);
        }
        return defaultValue;
    }

    /**
     * Works like getIntFromHashMap, but only for Long values, so Integer timestamps are not
     * widened.
     */
    private static long getLongFromHashMap(HashMap<String, Object> hashMap, String key, long defaultValue) {
        if (null == hashMap) {
            return defaultValue;
        }
        if (hashMap.get(key) instanceof Long) {
            return (Long) hashMap.get(key);
        }
        return defaultValue;
    }

    /**
     * 冻结与解冻共享钥匙
     */
    public static void freezeOrThawSharedKey(String keyId, FreezeSharedKeyState state, final QuaririaCallback callback) {
        // Unlike the other entry points, a missing callback throws RuntimeException here rather
        // than IllegalArgumentException.
        if (null == callback) {
            throw new RuntimeException("freezeOrThaw shared key callback is null!");
        }
        if (!InitBusiness.isInitSuccess()) {
            callback.onError(new QuaririaException(1010));
            return;
        }
        // Only an empty keyId is checked; no network check is made before the request.
        if (TextUtils.isEmpty(keyId)) {
            callback.onError(new QuaririaException(3000));
            return;
        }
        // FREEZE_SHARED_KEY is sent as 1; any other state, including null, is sent as 0.
        FreezeOrThawSharedKeyRequest request = new FreezeOrThawSharedKeyRequest(keyId, (state == FreezeSharedKeyState.FREEZE_SHARED_KEY) ? 1 : 0);
        RequestCenter.freezeOrThawSharedKey(request, new DisposeDataListener<SimpleResponse>() {
            @Override
            public void onSuccess(SimpleResponse responseObj) {
                // Success needs no content from the response body.
                LogUtils.d(this, "冻结/解冻钥匙成功！");
                callback.onSuccess();
            }

            @Override
            public void onFailure(OkHttpException error) {
                LogUtils.e(this, "冻结/解冻钥匙失败：" + error.toString());
                callback.onError(new QuaririaException(error.getErrorCode(), error.getErrorMessage()));
            }
        });
    }

    /**
     * 查询指定车辆相关的所有钥匙
     */
    public static void getAllSharedKeys(String vin, QuaririaKeysCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("You must set callback");
        }
        if (!InitBusiness.isInitSuccess()) {
            callback.onError(new QuaririaException(1010));
            return;
        }
        // Only the VIN is validated; no network check is made before the request.
        if (StringUtils.isEmpty(vin)) {
            callback.onError(new QuaririaException(3000, "invalid input \"vin\""));
            return;
        }
        KeyQueryRequest keyQueryRequest = new KeyQueryRequest(vin);
        //查询钥匙列表
        RequestCenter.requestKeyList(keyQueryRequest, new DisposeDataListener<KeyQuerryResponse>() {

            @Override
            public void onSuccess(final KeyQuerryResponse response) {
                KeyQuerryResponse.DataBean data = response.getData();
                if (null == data) {
                    callback.onError(new QuaririaException(3003));
                    return;
                }
                String resDataCiphertext = data.getResData();
                // Here the decrypted text is a bare JSON array of keys, unlike the paged queries,
                // whose keys sit under "result".
                final String resData = Resolver.getInstance().decrypt(resDataCiphertext);
                LogUtils.d(SecureKeyBusiness.class, "key Query keys success");
                Type type = new TypeToken<List<VirtualkeyBean>>() {
                }.getType();
                List<VirtualkeyBean> keys = new Gson().fromJson(resData, type);
                // Gson gives null for empty decrypted text, which is reported as 9999.
                if (null == keys) {
                    callback.onError(new QuaririaException(9999));
                    return;
                }
                // hasMore is always false because this response carries no paging fields.
                callback.onSuccess(transfer(keys), false);
            }

            @Override
            public void onFailure(OkHttpException error) {
                callback.onError(new QuaririaException(error.getErrorCode(), error.getErrorMessage()));
            }
        });

    }


    /**
     * Converts server beans to SDK keys and skips null entries; the list itself must not be null.
     * kpre is stored twice: as a long via KpreHelper and as the bytes of its hex string. Style and
     * status pass through transferKeyStyle and transferKeyStatus, so callers see the same 1/2/4
     * styles and status bit masks used in queries.
     */
    private static ArrayList<QuaririaSecureKey> transfer(List<VirtualkeyBean> keys) {
        ArrayList<QuaririaSecureKey> result = new ArrayList<>();
        for (VirtualkeyBean bean : keys) {
            if (null == bean) {
                continue;
            }
            QuaririaSecureKey secureKey = new QuaririaSecureKey();
            secureKey.setVin(bean.getVin());
            secureKey.setKpre(KpreHelper.transStringKpreToLong(bean.getKpre()));
            secureKey.setKpreArray(ByteTools.hexStringToBytes(bean.getKpre()));
            secureKey.setReceiverMobile(bean.getRecMobileNo());
            secureKey.setStartTimestamp(bean.getStartDate());
            secureKey.setEndTimestamp(bean.getEndDate());
            secureKey.setLongitude(bean.getParkingLng());
            secureKey.setLatitude(bean.getParkingLat());
            secureKey.setKeyId(bean.getKeyId());
            secureKey.setOwnerUserId(bean.getOwnerUserId());
            secureKey.setOwnerMobile(bean.getOwnerMobileNo());
            secureKey.setCreateTimestamp(bean.getCreateDate());
            secureKey.setStyle(transferKeyStyle(bean.getStyle()));
            secureKey.setStatus(transferKeyStatus(bean.getStatus()));
            secureKey.setExt(bean.getExt());
            secureKey.setLicenseNumber(bean.getLicenseNo());
            result.add(secureKey);
        }
        return result;
    }

    //----------------[下载钥匙凭证]----------------

    /**
     * 下载钥匙凭证
     *
     * @param keyId    钥匙id
     * @param authCode 授权码
     */
    public static void downLoadSharedKey(String keyId, String authCode, VckDownLoadCallback callback) {
        if (null == callback) {
            throw new IllegalArgumentException("You must set callback");
        }

        // Adapts the QuaririaCallback contract to VckDownLoadCallback; only the error code is
        // carried into VckException.
        QuaririaCallback downLoadCallback = new QuaririaCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(QuaririaException exception) {
                callback.onFailure(new VckException(exception.getErrorCode()));
            }
        };
        // This entry always uses policy 1, the AES path, with no certificate info.
        downLoadSharedKey(keyId, authCode, 1, null, downLoadCallback);
    }

    public static void downLoadSharedKey(String keyId, String authCode, int policy, CertificateInfo certificateInfo, final QuaririaCallback callback) {
        if (null == callback) {
            throw new IllegalArgumentException("You must set callback");
        }
        LogUtils.d(SecureKeyBusiness.class, "downLoadKey():: keyid =========" + keyId);

        if (!InitBusiness.isInitSuccess()) {
            callback.onError(new QuaririaException(1010));
            return;
        }
        // Only policies 1, 2 and 3 are accepted; 2 and 3 both take the PKI path below, so
        // certificateInfo matters only for them.
        if (1 != policy && 2 != policy && 3 != policy) {
            callback.onError(new QuaririaException(3000, "invalid input policy"));
            return;
        }
        if (StringUtils.isEmpty(keyId)) {
            callback.onError(new QuaririaException(3000, "invalid input keyId"));
            return;
        }
        if (StringUtils.isEmpty(authCode)) {
            callback.onError(new QuaririaException(3000, "invalid input authCode"));
            return;
        }
        // 策略 1 走 AES 下载，其余走 PKI 下载
        if (1 == policy) {
            // A fresh instance serves each download, since the two download methods are instance
            // methods; no instance state is kept between calls.
            new SecureKeyBusiness().downloadAESSharedKey(keyId, authCode, callback);
        } else {
            new SecureKeyBusiness().downloadPKISharedKey(keyId, authCode, certificateInfo, callback);
        }
    }

    private void downloadAESSharedKey(final String keyId, String authCode, final QuaririaCallback callback) {
        // Binds the download to this device by sending the TA device id and the TA and TEE UUIDs
        // from DKTAHelper.
        KeyLoadRequest keyLoadRequest = new KeyLoadRequest(keyId, authCode, DKTAHelper.getInstance().getTaDeviceId(), DKTAHelper.getInstance().getTaUUID(), DKTAHelper.getInstance().getTeeUUID());

        //下载钥匙凭证
        RequestCenter.requestKeyLoad(keyLoadRequest, new DisposeDataListener<SimpleResponse>() {

            @Override
            public void onSuccess(SimpleResponse response) {
                // The analytics event with state "1" is recorded before the payload is checked, so
                // it is logged even when parsing or storing later fails.
                AnalyticsHelper.getInstance().addExecuteEvent("001005001", new AnalyticsValue().put("key_id", keyId).put("state", "1"));
                String clearJson = response.getClearJson();
                if (TextUtils.isEmpty(clearJson)) {
                    callback.onError(new QuaririaException(3003));
                    return;
                }
                // clearJson is the already decrypted payload; its vckInfo, encKey and df fields
                // are hex strings that are decoded to bytes for storage.
                DigitalKeyBean keyBean = new Gson().fromJson(clearJson, DigitalKeyBean.class);
                LogUtils.d(SecureKeyBusiness.class, "borrow key id===" + keyBean.getKeyId());
                LogUtils.d(SecureKeyBusiness.class, "borrow key vck info received");
                String vin = keyBean.getVin();

                LogUtils.d(SecureKeyBusiness.class, "borrow key vin===" + vin);
                ResponseConfig config = DKTAHelper.getInstance().storeDigitalKey(vin, Hex.decode(keyBean.getVckInfo()), Hex.decode(keyBean.getEncKey()), Hex.decode(keyBean.getDf()), keyBean.getKeyId());
                if (config.isSuccess()) {
                    LogUtils.d(SecureKeyBusiness.class, "保存借车人钥匙成功");
                    // The caller hears of success before the offline usage window is saved; the
                    // VIN's cache entry gets the configured offline time only when storing
                    // succeeded.
                    callback.onSuccess();
                    OfflineUsageCache.get(vin).setUsableTime(SDKConfigManager.getOfflineUsageTime()).onSave();
                } else {
                    callback.onError(new QuaririaException(9999));
                }
                //下载完钥匙之后重新获取一次车辆信息
                VehicleInfoManager.getVehicleInfoByVin(vin, new QuaririaCallback() {
                    // Vehicle info is refreshed after every parsed download, whether storing
                    // succeeded or not; its outcome is only logged and never reaches the caller.
                    @Override
                    public void onSuccess() {
                        LogUtils.i(this, "mac address request success");
                    }

                    @Override
                    public void onError(QuaririaException exception) {
                        LogUtils.i(this, "mac address request failure");
                    }
                });
            }

            @Override
            public void onFailure(OkHttpException error) {
                // Failure analytics use state "0" and add the error code; the caller receives the
                // server code and message unchanged.
                int errorCode = error.getErrorCode();
                String errorMsg = error.getErrorMessage();
                LogUtils.d(SecureKeyBusiness.class, "downLoadKey() onFailure() errorCode:" + errorCode + ",errorMsg:" + errorMsg);
                AnalyticsHelper.getInstance().addExecuteEvent("001005001", new AnalyticsValue().put("key_id", keyId).put("state", "0").put("error_code", String.valueOf(errorCode)));
                callback.onError(new QuaririaException(errorCode, errorMsg));
            }
        });
    }

    /**
     * Runs as a chain of asynchronous steps: fetch the shared kpre and VIN, check the certificates
     * for that VIN, derive certificate info from the kpre, save the offline window, then download
     * the vehicle and device certificates. That last download reports the final result to the
     * caller.
     */
    private void downloadPKISharedKey(String keyId, String authCode, final CertificateInfo certificateInfo, final QuaririaCallback callback) {
        RequestCenter.downloadSharedKpre(keyId, new DisposeDataListener<SimpleResponse>() {

            @Override
            public void onSuccess(SimpleResponse response) {
                String clearJson = response.getClearJson();
                LogUtils.v(TAG, "获取分享钥匙信息结果返回");
                if (TextUtils.isEmpty(clearJson)) {
                    callback.onError(new QuaririaException(3003));
                    return;
                }
                // Any exception while parsing the payload or starting the certificate check is
                // reported as 3003.
                try {
                    Type type = new TypeToken<SharedKeyKpreResponseBean>() {
                    }.getType();
                    Gson gson = new GsonBuilder().create();
                    final SharedKeyKpreResponseBean kpreBean = gson.fromJson(clearJson, type);
                    if (null == kpreBean) {
                        LogUtils.d(TAG, "下载分享钥匙失败: SharedKeyKpreResponseBean 为空");
                        callback.onError(new QuaririaException(3003));
                        return;
                    }
                    // kpre and vin are both needed later: vin selects the certificates and the
                    // offline cache entry, and kpre the certificate info.
                    if (TextUtils.isEmpty(kpreBean.kpre)) {
                        LogUtils.d(TAG, "下载分享钥匙失败: kpre 为空");
                        callback.onError(new QuaririaException(3003));
                        return;
                    }
                    if (TextUtils.isEmpty(kpreBean.vin)) {
                        callback.onError(new QuaririaException(3003));
                        LogUtils.d(TAG, "下载分享钥匙失败:Vin为空");
                        return;
                    }

                    // The caller's CertificateInfo is used when one is given, so its commonName is
                    // overwritten below; otherwise a new empty one is built.
                    final CertificateInfo ci;
                    if (null != certificateInfo) {
                        ci = certificateInfo;
                    } else {
                        ci = new CertificateInfo();
                    }
                    LogUtils.d(this, "check certs by vin:" + kpreBean.vin);
                    new PKICertDownloader().checkCerts(kpreBean.vin, new QuaririaCallback() {
                        @Override
                        public void onSuccess() {
                            LogUtils.d(this, "check certs success! genCertificateInfoByKpre:" + kpreBean.vin);
                            //获取证书信息
                            new GetCertificateInfo().genCertificateInfoByKpre(kpreBean.vin, kpreBean.kpre, new GetCertificateInfo.Callback() {

                                @Override
                                public void onSuccess(CertificateInfo info) {

                                    //使用 kpre 对应证书信息中的 commonName
                                    ci.commonName = info.commonName;

                                    // The offline window is saved before the final certificate
                                    // download, so it is set even if that download later fails.
                                    OfflineUsageCache.get(kpreBean.vin).setUsableTime(SDKConfigManager.getOfflineUsageTime()).onSave();

                                    // The caller's callback is passed on, so this step's outcome
                                    // is what the caller finally sees.
                                    new PKICertDownloader().downloadVehicleAndDeviceCertWithDeviceCsr(kpreBean.vin, ci, callback);

                                }

                                @Override
                                public void onFailed(QuaririaException e) {
                                    // Errors from deriving certificate info reach the caller
                                    // unchanged.
                                    callback.onError(e);
                                }
                            });
                        }

                        @Override
                        public void onError(QuaririaException exception) {
                            LogUtils.e(this, "download shared key failed:" + exception.toString());
                            // Certificate-check errors are collapsed to 3003, and the original
                            // code is dropped.
                            callback.onError(new QuaririaException(3003));
                        }
                    });


                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(new QuaririaException(3003));
                }
            }

            @Override
            public void onFailure(OkHttpException error) {
                // Only the error code is passed on here; the server message is dropped, unlike on
                // the AES path.
                callback.onError(new QuaririaException(error.getErrorCode()));
            }
        });
    }
}
