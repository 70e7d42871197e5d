/*
 * Static entry points for querying the keys shared with the user and the keys the user owns, for
 * freezing or thawing a shared key, and for downloading a key. Each public method throws on a null
 * callback and reports 1010 until InitBusiness reports success; the query methods also report 4000
 * without network. Each then builds a request and hands it to RequestCenter together with a
 * listener that later reports to the callback. Map-based queries reshape their parameters in
 * normalizeQueryParams, and by-VIN queries expand style and status bitmasks with keyStyleToList
 * and keyStatusToList. Owned-key queries additionally create a module through ClassResolver and
 * call its O00000o method with the app context before sending.
 */
package com.quariria.key.business;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.gson.JsonPrimitive;
import com.guard.loader.runtime.ClassResolver;
import com.quariria.key.business.key.FreezeSharedKeyState;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.callback.QuaririaKeysCallback;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.FreezeOrThawSharedKeyRequest;
import com.quariria.key.components.implementation.http.request.KeyLoadRequest;
import com.quariria.key.components.implementation.http.request.OwnedKeyQueryRequest;
import com.quariria.key.components.implementation.http.request.SharedKeyQueryRequest;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.security.CheckCallback;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.standard.ta.certificate.CertificateInfo;
import com.quariria.key.tools.NetTool;
import com.quariria.key.tools.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 钥匙查询、冻结/解冻以及下载的辅助方法。
 */
public class SecureKeyQuery {
    static final String LOG_TAG = SecureKeyQuery.class.getSimpleName();

    /**
     * 查询被分享的钥匙接口。
     * @param params 查询自己被分享的数字钥匙参数，可为空，未给出的参数使用默认值：
     * 起始时间：数据类型：Long，字段：startTimestamp
     * 结束时间：数据类型：Long，字段：endTimestamp
     * 当前页  ：数据类型：Integer, 字段：pageNo
     * 每页条数：数据类型：Integer，字段：pageSize
     * 钥匙状态：数据类型：Integer，字段：keyStatus
     * 钥匙类型：数据类型：Integer，字段：keyStyle
     * Vin 列表 ：数据类型：ArrayList<String>，字段：vinList.
     * @param callback 查询结果回调
     */
    public static void querySharedKeys(HashMap<String, Object> params, QuaririaKeysCallback callback) {

        // A null callback throws instead of being reported, since there would be nowhere to report
        // to; the checks below report through the callback.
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
        // 设置查询参数
        SharedKeyQueryRequest queryRequest = new SharedKeyQueryRequest(normalizeQueryParams(params));

        // A non-null params map from the caller has already been changed in place by
        // normalizeQueryParams; the results are reported through SharedKeyQueryListener.
        RequestCenter.requestSharedKeyList(queryRequest, new SharedKeyQueryListener(callback));
    }
    
    /**
     * Queries shared keys for given VINs. keyStyle is a bitmask over 1, 2 and 4, and keyStatus a
     * bitmask over bits 0 to 6; both are expanded to value lists, and pageNo is sent unchanged.
     */
    public static void querySharedKeysByVin(List<String> vins, int keyStyle, int keyStatus, int pageNo,
                                      QuaririaKeysCallback callback) {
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

        // 设置查询参数
        SharedKeyQueryRequest queryRequest;
        List<Integer> keyStyles = keyStyleToList(keyStyle);
        List<Integer> keyStatuses = keyStatusToList(keyStatus);

        // The request is refused with 3000 for a null or empty VIN list, or for a mask with no
        // recognised bit. For example, keyStyle 8 expands to an empty list and fails here, while
        // keyStyle 5 gives [1, 4] and passes.
        if ( vins == null || vins.isEmpty()
                || keyStatuses.isEmpty()
                || keyStyles.isEmpty()) {
            callback.onError(new QuaririaException(3000, "invalid input \"vin\""));
            return;
        }

        queryRequest = new SharedKeyQueryRequest(vins, keyStyles, keyStatuses, pageNo);
        RequestCenter.requestSharedKeyList(queryRequest, new SharedKeyQueryListener(callback));
    }

    /**
     * 查询拥有的钥匙接口。
     * @param params 查询拥有的数字钥匙参数，可为空，未给出的参数使用默认值：
     * 起始时间：数据类型：Long，字段：startTimestamp
     * 结束时间：数据类型：Long，字段：endTimestamp
     * 当前页  ：数据类型：Integer, 字段：pageNo
     * 每页条数：数据类型：Integer，字段：pageSize
     * 钥匙状态：数据类型：Integer，字段：keyStatus
     * 钥匙类型：数据类型：Integer，字段：keyStyle
     * @param callback 查询结果回调
     */
    public static void queryOwnedKeys(HashMap<String, Object> params, QuaririaKeysCallback callback) {
        // The catch-all lets checked Throwables from the reflective calls below leave through
        // sneakyThrow without a throws clause; the IllegalArgumentException for a null callback
        // leaves the same way unchanged.
        try {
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
            // 设置查询参数
            OwnedKeyQueryRequest queryRequest = new OwnedKeyQueryRequest(normalizeQueryParams(params));

            // 反射创建模块实例，并以当前 Context 调用其方法
            Object secureModule;
            try {
                float scrollFriction;
                // Resolves a class through ClassResolver from three computed arguments and creates
                // an instance with its no-argument constructor.
                secureModule = ((Class) ClassResolver.resolve(26 - TextUtils.indexOf("", '0', 0),
                        (char) (61224 + Color.alpha(0)),
                        1099 - ((scrollFriction = ViewConfiguration.getScrollFriction()) > 0.0F ? 1
                                : scrollFriction == 0.0F ? 0 : -1)))
                        .getDeclaredConstructor(null).newInstance(null);
            } catch (Throwable e) {
                // Reflection wraps failures, for example in InvocationTargetException, so the
                // cause is rethrown when there is one and the caught Throwable itself otherwise.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }

            Context context = InitBusiness.getAppContext();
            // If no app context is available yet, InitBusiness.getInstance() is called and the
            // context is read once more.
            if (context == null) {
                InitBusiness.getInstance();
                context = InitBusiness.getAppContext();
            }

            try {
                // The first argument is the Context; the CheckCallback slot is passed as
                // null.
                Object[] args = new Object[2];
                args[1] = null;
                args[0] = context;
                ((Class) ClassResolver.resolve(27 - (android.os.Process.getThreadPriority(0) + 20 >> 6),
                        (char) (-16715992 - Color.rgb(0, 0, 0)), 1098 + TextUtils.indexOf("", "")))
                        .getMethod("O00000o", Context.class, CheckCallback.class)
                        .invoke(secureModule, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }

            // This runs only if the module call returned normally; an exception from that call
            // propagates to the caller and no request is sent.
            RequestCenter.requestOwnedSecureKeys(queryRequest, new OwnedKeyQueryListener(callback));
        } catch (Throwable thrown) {
            // Rethrows the same Throwable, checked or not, without wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Owned-key counterpart of querySharedKeysByVin. It uses the same bitmask expansion and the
     * same 3000 refusal, then the same module creation and O00000o call as queryOwnedKeys before
     * the request is sent.
     */
    public static void queryOwnedKeysByVin(List<String> vinList, int keyStyle, int keyStatus,
                                           int pageNo, QuaririaKeysCallback callback) {
        try {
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

            // 设置查询参数
            OwnedKeyQueryRequest queryRequest;
            List<Integer> keyStyles = keyStyleToList(keyStyle);
            List<Integer> keyStatuses = keyStatusToList(keyStatus);

            if ( vinList == null || vinList.isEmpty()
                    || keyStatuses.isEmpty()
                    || keyStyles.isEmpty()) {
                callback.onError(new QuaririaException(3000, "查询参数异常"));
                return;
            }

            queryRequest = new OwnedKeyQueryRequest(vinList, keyStyles, keyStatuses, pageNo);

            // 反射创建模块实例，并以当前 Context 调用其方法
            Object secureModule;
            try {
                secureModule = ((Class) ClassResolver.resolve(27 - View.combineMeasuredStates(0, 0),
                        (char) (61224 + KeyEvent.keyCodeFromString("")), 1099 + TextUtils.indexOf("", '0')))
                        .getDeclaredConstructor(null).newInstance(null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }

            Context context = InitBusiness.getAppContext();
            if (context == null) {
                InitBusiness.getInstance();
                context = InitBusiness.getAppContext();
            }

            try {
                Object[] args = new Object[2];
                args[1] = null;
                args[0] = context;
                ((Class) ClassResolver.resolve(27 - View.MeasureSpec.getSize(0), (char) (61224 + Color.green(0)),
                        1098 + (android.os.Process.myTid() >> 22)))
                        .getMethod("O00000o", Context.class, CheckCallback.class)
                        .invoke(secureModule, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }

            RequestCenter.requestOwnedSecureKeys(queryRequest, new OwnedKeyQueryListener(callback));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
    
    /**
     * 对入参做标准化处理，使其符合服务器接口要求
     * @param params 原请求参数。 可为空，为空则只添加默认参数。
     * 默认添加参数:
     * Vin 列表：vinList，默认空列表
     * 起始时间：startTime，取自 startTimestamp，默认 0
     * 结束时间：endTime，取自 endTimestamp，默认 0
     * 当前页  ：pageNo，默认 1
     * 每页条数：pageSize，默认 10
     * 页 flag ：pageFlag，pageNo 不为 -1 时为 true
     * 钥匙类型：keyStyle 转换为 styleList，默认 = 1
     * 钥匙状态：keyStatus 转换为 statusList，默认 = 4
     * @return 标准化后的参数
     */
    private static HashMap<String, Object> normalizeQueryParams(HashMap<String, Object> params) {
        // The caller's map is reused rather than copied, so a non-null argument is modified in
        // place and loses keyStyle, keyStatus, startTimestamp and endTimestamp. With null input
        // the result is vinList [], styleList [1] and statusList [2], because the default status
        // mask 4 has only bit 2 set. The rest is pageSize 10, pageNo 1, pageFlag true, startTime 0
        // and endTime 0.
        HashMap<String, Object> targetParams = (params == null) ? new HashMap<String, Object>() : params;

        // A key mapped to null counts as missing here and is replaced by an empty list.
        if (null == targetParams.get("vinList")) {
            targetParams.put("vinList", new ArrayList<String>());
        }

        int keyStyle;
        // Only an Integer is accepted; a Long or String keyStyle falls back to 1, like a missing
        // one.
        if ((targetParams != null) && (targetParams.get("keyStyle") instanceof Integer)) {
            keyStyle = (int)targetParams.get("keyStyle");
        } else {
            keyStyle = 1;
        }

        targetParams.remove("keyStyle");
        targetParams.put("styleList", keyStyleToList(keyStyle));

        int keyStatus;
        if ((targetParams != null) && (targetParams.get("keyStatus") instanceof Integer)) {
            keyStatus = (int)targetParams.get("keyStatus");
        } else {
            keyStatus = 4;
        }

        targetParams.remove("keyStatus");
        targetParams.put("statusList", keyStatusToList(keyStatus));

        // Unlike the null check above, containsKey keeps a key that is present with a null value.
        if (!targetParams.containsKey("pageSize")) {
            targetParams.put("pageSize", 10);
        }

        if (!targetParams.containsKey("pageNo")) {
            targetParams.put("pageNo", 1);
        }

        int pageNo;
        // pageFlag is false when pageNo is not an Integer, such as a Long or an explicit null,
        // because -1 then acts as the marker. An Integer -1 from the caller gives false as well.
        if ((targetParams != null) && (targetParams.get("pageNo") instanceof Integer)) {
            pageNo = (int)targetParams.get("pageNo");
        } else {
            pageNo = -1;
        }
        targetParams.put("pageFlag", pageNo != -1);

        long startTime;
        // Timestamps must be Long; an Integer such as 1000 is treated as missing and sent as 0.
        if ((targetParams != null) && (targetParams.get("startTimestamp") instanceof Long)) {
            startTime = (long)targetParams.get("startTimestamp");
        } else {
            startTime = 0;
        }
        targetParams.put("startTime", startTime);
        targetParams.remove("startTimestamp");

        long endTime;
        if ((targetParams != null) && (targetParams.get("endTimestamp") instanceof Long)) {
            endTime = (long)targetParams.get("endTimestamp");
        } else {
            endTime = 0;
        }
        targetParams.put("endTime", endTime);
        targetParams.remove("endTimestamp");

        return targetParams;

    }

    /**
     * Keeps only bits 1, 2 and 4 of the mask, in ascending order: 3 gives [1, 2], 6 gives [2, 4],
     * and 0 or 8 give an empty list.
     */
    private static List<Integer> keyStyleToList(int keyStyle) {
        List<Integer> targetList = new ArrayList<>();

        if ((keyStyle & 1) > 0) {
            targetList.add(1);
        }

        if ((keyStyle & 2) > 0) {
            targetList.add(2);
        }

        if ((keyStyle & 4) > 0) {
            targetList.add(4);
        }
        return targetList;
    }

    /**
     * Expands bits 0 to 6 into their indexes: 10 (binary 1010) gives [1, 3] and 4 gives [2].
     * Higher bits are ignored, so 128 gives an empty list.
     */
    private static List<Integer>  keyStatusToList(int keyStatus) {
        List<Integer> targetList = new ArrayList<>();

        for (int i = 0; i < 7; i++) {
            if ((keyStatus & (1 << i)) > 0) {
                targetList.add(i);
            }
        }
        return targetList;
    }

    /**
     * Reads a JSON value as an int and returns 0 when it is absent or cannot be parsed. For
     * example, "12" gives 12, while "1.5" or an out-of-range number throws inside and gives 0
     * after logging.
     */
    static int parseIntOrZero(JsonPrimitive primitive) {
        if (primitive == null) {
            return 0;
        }

        try {
            return Integer.parseInt(primitive.getAsString());
        } catch (Exception e) {
            LogUtils.e(SecureKeyQuery.class, new Throwable("数据转换错误", e.getCause()));
            return 0;
        }

    }

    /*
     * 冻结/解冻共享车辆钥匙
     * @param String keyId   钥匙id
     * @param FreezeSharedKeyState action  冻结/解冻
     * @param QuaririaCallback callback  回调
     */
    public static void freezeOrThawSharedKey(String keyId, FreezeSharedKeyState action,
                                             QuaririaCallback callback) {

        // Unlike the query methods, this throws RuntimeException for a null callback, and it sends
        // without checking the network first.
        if (callback == null) {
            throw new RuntimeException("freezeOrThaw shared key callback is null!");
        }

        if (!InitBusiness.isInitSuccess()) {
            callback.onError(new QuaririaException(1010));
        } else {
            if (TextUtils.isEmpty(keyId)) {
                callback.onError(new QuaririaException(3000));
            } else {
                FreezeOrThawSharedKeyRequest request = new FreezeOrThawSharedKeyRequest(keyId,
                        (action == FreezeSharedKeyState.FREEZE_SHARED_KEY) ? 1 : 0);
                RequestCenter.freezeOrThawSharedKey(request, new FreezeThawListener(callback));
            }
        }

    }

    /**
     * 下载钥匙。
     * @param keyId 钥匙id
     * @param token 授权码
     * @param policy 取值 1、2 或 3；为 1 时走钥匙下载接口，否则下载分享钥匙的 kpre
     * @param earlyConfigure 下载分享钥匙时使用的证书信息
     * @param callback 回调
     */
    public static void downloadKey(String keyId, String token, int policy,
                                   CertificateInfo earlyConfigure, QuaririaCallback callback) {

        if (callback == null) {
            throw new IllegalArgumentException("You must set callback");
        }

        LogUtils.d(SecureKeyQuery.class,"downLoadKey():: keyid =========" + keyId);
        if (!InitBusiness.isInitSuccess()) {
            callback.onError(new QuaririaException(1010));
            return;
        }

        // The checks run in a fixed order, so the caller sees the first failure among
        // initialisation, policy, keyId and token.
        if ((1 != policy) && (2 != policy) && (3 != policy)) {
            callback.onError(new QuaririaException(3000, "invalid input policy"));
            return;
        }

        if (StringUtils.isEmpty(keyId)) {
            callback.onError(new QuaririaException(3000, "invalid input keyId"));
            return;
        }

        if (StringUtils.isEmpty(token)) {
            callback.onError(new QuaririaException(3000, "invalid input authCode"));
            return;
        }

        // Policy 1 downloads through KeyLoadRequest and reports through BorrowKeyDownloadListener;
        // policies 2 and 3 both take the shared-key path below.
        if (policy == 1) {
            String confpro = token;
            String ketId = keyId;
            QuaririaCallback confCallback = callback;

            // 获取当前手机的信息
            DKTAHelper.getInstance();
            // The TA device ID, TA UUID and TEE UUID fill the request's mobileModle, mobileBrand
            // and origin arguments, in that order.
            String mobileModle = DKTAHelper.getInstance().getTaDeviceId();
            DKTAHelper.getInstance();
            String mobileBrand = DKTAHelper.getInstance().getTaUUID();
            DKTAHelper.getInstance();
            String origin = DKTAHelper.getInstance().getTeeUUID();

            // 构造下载请求
            KeyLoadRequest keyLoadRequest = new KeyLoadRequest(ketId, confpro, mobileModle, mobileBrand, origin);

            // 执行下载
            RequestCenter.requestKeyLoad(keyLoadRequest, new BorrowKeyDownloadListener(ketId, confCallback));
        } else {
            // earlyConfigure is used only on this path and is not checked here before being handed
            // to the listener.
            SharedKeyDownloadListener shareDownloadListener = new SharedKeyDownloadListener(callback, earlyConfigure);
            RequestCenter.downloadSharedKpre(keyId, shareDownloadListener);
        }
    }

    /**
     * Casting to the unchecked type variable lets any Throwable leave a method that has no throws
     * clause. It never returns; the RuntimeException return type only allows callers to write
     * throw sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
