/*
 * Provides static entry points for querying shared and owned keys, freezing or thawing a shared
 * key, and downloading a key. Each one first requires a callback, throwing when it is missing,
 * then requires SDK initialisation (1010). The four queries also require a working network (4000).
 * After these checks a request is built and sent through RequestCenter with a listener that
 * reports to the callback. Caller bit masks for key style and status are expanded into value
 * lists, and map-based queries are rewritten by normalizeQueryParams first. The owned-key queries
 * also load a class through ReflectionLoader and invoke it with a Context before sending their
 * request.
 */
package com.quariria.key.business;

import android.content.Context;
import android.graphics.Color;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.runtime.reflect.loader.ReflectionLoader;
import com.google.gson.JsonPrimitive;
import com.quariria.key.business.localkey.SharedKeyAction;
import com.quariria.key.cache.CacheContextProvider;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.callback.QuaririaKeysCallback;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.FreezeOrThawSharedKeyRequest;
import com.quariria.key.components.implementation.http.request.KeyLoadRequest;
import com.quariria.key.components.implementation.http.request.OwnedKeyQueryRequest;
import com.quariria.key.components.implementation.http.request.SharedKeyQueryRequest;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.core.KeyManager;
import com.quariria.key.core.callback.CoreCallbacks;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.security.cert.bean.CertInfo;
import com.quariria.key.tools.NetTool;
import com.quariria.key.tools.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 密钥查询/下载相关业务
 */
public class SecureKeyBusiness {
    /**
     * Also used by KpreDownloadListener for its log lines.
     */
    static final String logTag = SecureKeyBusiness.class.getSimpleName();

    /**
     * params may be null. When it is non-null, the caller's map itself is modified by
     * normalizeQueryParams before the request is built. The reply is parsed by KeyQueryListener.
     */
    public static void querySharedKeys(HashMap<String, Object> params, QuaririaKeysCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("You must set callback");
        } else if (!InitBusiness.isInitialized()) {
            callback.onError(new QuaririaException(1010));
            return;
        }
        if (!NetTool.isNetOK(InitBusiness.getContext())) {
            callback.onError(new QuaririaException(4000));
            return;
        }
        //参数归一化处理
        HashMap<String, Object> map = normalizeQueryParams(params);
        SharedKeyQueryRequest queryRequest = new SharedKeyQueryRequest(map);
        RequestCenter.requestSharedKeyList(queryRequest, new KeyQueryListener(callback));
    }

    /**
     * style and searchFlag are bit masks and pageFlag is passed through unchanged.
     */
    public static void querySharedKeysByVin(List<String> vinList, int style, int searchFlag, int pageFlag, QuaririaKeysCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("You must set callback");
        } else if (!InitBusiness.isInitialized()) {
            callback.onError(new QuaririaException(1010));
            return;
        }
        if (!NetTool.isNetOK(InitBusiness.getContext())) {
            callback.onError(new QuaririaException(4000));
            return;
        }
        List<Integer> styleFlags = styleFlagsToList(style);
        List<Integer> statusFlags = statusFlagsToList(searchFlag);
        // A mask with no recognised bits is rejected with 3000 just like an empty VIN list.
        // Examples are style 8 or searchFlag 128, which yield empty lists.
        if (vinList == null || vinList.isEmpty() || statusFlags.isEmpty() || styleFlags.isEmpty()) {
            callback.onError(new QuaririaException(3000, "invalid input \"vin\""));
            return;
        }
        SharedKeyQueryRequest queryRequest = new SharedKeyQueryRequest(vinList, styleFlags, statusFlags, pageFlag);
        RequestCenter.requestSharedKeyList(queryRequest, new KeyQueryListener(callback));
    }

    /**
     * Any Throwable, checked or not, leaves through sneakyRethrow, including the
     * IllegalArgumentException for a missing callback. Callback errors are still used for init and
     * network failures.
     */
    public static void queryOwnedKeys(HashMap<String, Object> params, QuaririaKeysCallback callback) {
        try {
            if (callback == null) {
                throw new IllegalArgumentException("You must set callback");
            } else if (!InitBusiness.isInitialized()) {
                callback.onError(new QuaririaException(1010));
                return;
            }
            if (!NetTool.isNetOK(InitBusiness.getContext())) {
                callback.onError(new QuaririaException(4000));
                return;
            }
            HashMap<String, Object> map = normalizeQueryParams(params);
            OwnedKeyQueryRequest queryRequest = new OwnedKeyQueryRequest(map);

            // 反射加载类并创建实例
            Object instance;
            // Creates an instance of a class obtained from ReflectionLoader, using its no-argument
            // constructor.
            try {
                long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                int offset = 26 - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1);
                int length = 1098 + ExpandableListView.getPackedPositionChild(0L);
                double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                instance = ((Class) ReflectionLoader.loadClass(offset, length,
                        (char) (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1)))
                        .getDeclaredConstructor(null).newInstance(null);
            } catch (Throwable e) {
                // Reflection wraps constructor failures in InvocationTargetException. Throwing the
                // cause lets the caller see the underlying error instead.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            Context context;
            // Falls back to the Context held by CacheContextProvider when InitBusiness has none.
            if ((context = InitBusiness.getContext()) == null) {
                CacheContextProvider.getInstance();
                context = CacheContextProvider.getContext();
            }
            // 反射调用其方法，传入 Context
            try {
                // The ResultCallback argument is null. The owned-key request below is sent only if
                // this call returns without throwing.
                Object[] args = new Object[2];
                args[1] = null;
                args[0] = context;
                ((Class) ReflectionLoader.loadClass(27 + Color.red(0), 1096 - ExpandableListView.getPackedPositionChild(0L),
                        (char) (ViewConfiguration.getScrollBarSize() >> 8)))
                        .getMethod("O00000oO", Context.class, CoreCallbacks.ResultCallback.class).invoke(instance, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // The reply is parsed by OwnedKeysListener.
            RequestCenter.requestOwnedSecureKeys(queryRequest, new OwnedKeysListener(callback));
        } catch (Throwable thrown) {
            // This lets checked Throwables from reflection leave a method that declares none.
            throw sneakyRethrow(thrown);
        }
    }

    /**
     * This is the VIN and mask form of queryOwnedKeys and follows the same reflective steps.
     * Invalid input reports 3000 before anything is loaded.
     */
    public static void queryOwnedKeysByVin(List<String> vinList, int style, int status, int pageFlag, QuaririaKeysCallback callback) {
        try {
            if (callback == null) {
                throw new IllegalArgumentException("You must set callback");
            } else if (!InitBusiness.isInitialized()) {
                callback.onError(new QuaririaException(1010));
                return;
            }
            if (!NetTool.isNetOK(InitBusiness.getContext())) {
                callback.onError(new QuaririaException(4000));
                return;
            }
            List<Integer> styleFlags = styleFlagsToList(style);
            List<Integer> statusFlags = statusFlagsToList(status);
            if (vinList == null || vinList.isEmpty() || statusFlags.isEmpty() || styleFlags.isEmpty()) {
                callback.onError(new QuaririaException(3000, "查询参数异常"));
                return;
            }
            OwnedKeyQueryRequest queryRequest = new OwnedKeyQueryRequest(vinList, styleFlags, statusFlags, pageFlag);

            // 反射加载类并创建实例
            Object instance;
            try {
                // Creates the instance in the same way as queryOwnedKeys.
                instance = ((Class) ReflectionLoader.loadClass(28 + (byte) KeyEvent.getModifierMetaStateMask(),
                        1097 - (ViewConfiguration.getScrollDefaultDelay() >> 16), (char) View.getDefaultSize(0, 0)))
                        .getDeclaredConstructor(null).newInstance(null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            Context context;
            // Uses the same Context fallback as queryOwnedKeys.
            if ((context = InitBusiness.getContext()) == null) {
                CacheContextProvider.getInstance();
                context = CacheContextProvider.getContext();
            }
            // 反射调用其方法，传入 Context
            try {
                Object[] args = new Object[2];
                args[1] = null;
                args[0] = context;
                ((Class) ReflectionLoader.loadClass(27 + TextUtils.indexOf("", ""), 1098 + TextUtils.indexOf("", '0', 0),
                        (char) (ViewConfiguration.getScrollBarSize() >> 8)))
                        .getMethod("O00000oO", Context.class, CoreCallbacks.ResultCallback.class).invoke(instance, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            RequestCenter.requestOwnedSecureKeys(queryRequest, new OwnedKeysListener(callback));
        } catch (Throwable thrown) {
            throw sneakyRethrow(thrown);
        }
    }

    /**
     * Rewrites a caller query map into request form. A non-null map is modified in place and
     * returned as the same object. Example: {keyStyle: 3, keyStatus: 6} becomes vinList [],
     * styleList [1, 2], statusList [1, 2], pageSize 10, pageNo 1, pageFlag true, startTime 0,
     * endTime 0.
     */
    private static HashMap<String, Object> normalizeQueryParams(HashMap<String, Object> map) {
        if (map == null) {
            // 这是一个防御性判断
            map = new HashMap<String, Object>();
        }
        // A missing key and a null value both become an empty VIN list.
        if (null == map.get("vinList")) {
            map.put("vinList", new ArrayList<String>());
        }

        // A missing keyStyle, or one that is not an Integer (a Long, for instance), uses mask 1,
        // giving [1].
        int styleFlags = 1;
        if (map != null && map.get("keyStyle") instanceof Integer) {
            styleFlags = (int) map.get("keyStyle");
        }
        //由于外面传进来的是一个二进制掩码的值，这里需要转换成List
        map.remove("keyStyle");
        map.put("styleList", styleFlagsToList(styleFlags));

        // The default status mask 4 gives statusList [2].
        int statusFlags = 4;
        if (map != null && map.get("keyStatus") instanceof Integer) {
            statusFlags = (int) map.get("keyStatus");
        }
        //由于外面传进来的是一个二进制掩码的值，这里需要转换成List
        map.remove("keyStatus");
        List<Integer> list = statusFlagsToList(statusFlags);
        map.put("statusList", list);

        //默认分页第一页，默认pageSize 10
        if (!map.containsKey("pageSize")) {
            map.put("pageSize", 10);
        }
        if (!map.containsKey("pageNo")) {
            map.put("pageNo", 1);
        }

        // 分页规则，如果 pageNo 为 -1 则不分页，否则分页
        int pageNo = -1;
        if (map != null && map.get("pageNo") instanceof Integer) {
            pageNo = (int) map.get("pageNo");
        }
        // pageFlag is false only when pageNo is -1, null or not an Integer. The default pageNo 1
        // gives true.
        map.put("pageFlag", pageNo != -1);

        // 时间 如果没有传入时间则设置为0
        long timestampStart = 0;
        // Only Long values are accepted. An Integer timestamp is ignored and sent as 0.
        if (map != null && map.get("startTimestamp") instanceof Long) {
            timestampStart = (long) map.get("startTimestamp");
        }
        map.put("startTime", timestampStart);
        map.remove("startTimestamp");

        // 时间 如果没有传入时间则设置为0
        long timestampEnd = 0;
        if (map != null && map.get("endTimestamp") instanceof Long) {
            timestampEnd = (long) map.get("endTimestamp");
        }
        map.put("endTime", timestampEnd);
        map.remove("endTimestamp");
        return map;
    }

    /**
     * Keeps only bits 1, 2 and 4 of the mask, in that order. For example, 5 gives [1, 4] and 8
     * gives [].
     */
    private static List<Integer> styleFlagsToList(int styleFlags) {
        List<Integer> list = new ArrayList<Integer>();
        if ((styleFlags & 1) > 0) {
            list.add(1);
        }
        if ((styleFlags & 2) > 0) {
            list.add(2);
        }
        if ((styleFlags & 4) > 0) {
            list.add(4);
        }
        return list;
    }

    /**
     * Returns the indices 0 to 6 of the set bits, and higher bits are ignored. For example, 6
     * (binary 110) gives [1, 2], and -1 gives [0, 1, 2, 3, 4, 5, 6].
     */
    private static List<Integer> statusFlagsToList(int searchFlag) {
        List<Integer> statusFlags = new ArrayList<Integer>();
        for (int i = 0; i < 7; i++) {
            if ((searchFlag & (1 << i)) > 0) {
                statusFlags.add(i);
            }
        }
        return statusFlags;
    }

    /**
     * Used by KeyQueryListener for the paging fields. A missing field or text that is not an
     * integer, such as "2.5", yields 0, and the parse failure is logged.
     */
    static int parseIntOrZero(JsonPrimitive primitive) {
        if (primitive == null) {
            return 0;
        }
        try {
            return Integer.parseInt(primitive.getAsString());
        } catch (Exception e) {
            LogUtils.e(SecureKeyBusiness.class, new Throwable("数据转换错误", e.getCause()));
        }
        return 0;
    }

    /**
     * No network check is made here. A missing callback throws RuntimeException, and an empty
     * keyid reports 3000.
     */
    public static void freezeOrThawSharedKey(String keyid, SharedKeyAction action, QuaririaCallback quaririaCallback) {
        if (quaririaCallback == null) {
            throw new RuntimeException("freezeOrThaw shared key callback is null!");
        } else if (!InitBusiness.isInitialized()) {
            quaririaCallback.onError(new QuaririaException(1010));
            return;
        }

        if (TextUtils.isEmpty(keyid)) {
            quaririaCallback.onError(new QuaririaException(3000));
            return;
        }

        // FREEZE_SHARED_KEY sends 1. Any other action, including null, sends 0.
        FreezeOrThawSharedKeyRequest request = new FreezeOrThawSharedKeyRequest(keyid, action == SharedKeyAction.FREEZE_SHARED_KEY ? 1 : 0);
        RequestCenter.freezeOrThawSharedKey(request, new KeyLockResultListener(quaririaCallback));
    }


    /**
     * 下载钥匙
     */
    public static void downloadKey(String keyId, String authCode, int policy, CertInfo certInfo, QuaririaCallback callback) {
        // The callback check comes before logging and before the initialisation check.
        if (callback == null) {
            throw new IllegalArgumentException("You must set callback");
        }

        LogUtils.d(SecureKeyBusiness.class, "downLoadKey():: keyid =========" + keyId);

        if (!InitBusiness.isInitialized()) {
            callback.onError(new QuaririaException(1010));
            return;
        }

        // Policy 1 goes through KeyLoadRequest with the client id, secret and SDK version, and
        // BorrowKeyListener receives the reply. Policies 2 and 3 both download the shared kpre,
        // and only they use certInfo.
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

        if (policy == 1) {
            KeyManager.getInstance();
            String clientId = KeyManager.getClientId();
            KeyManager.getInstance();
            String clientSecret = KeyManager.getClientSecret();
            KeyManager.getInstance();
            RequestCenter.requestKeyLoad(new KeyLoadRequest(keyId, authCode, clientId, clientSecret, KeyManager.getSdkVersion()), new BorrowKeyListener(keyId, callback));
        } else {
            RequestCenter.downloadSharedKpre(keyId, new KpreDownloadListener(callback, certInfo));
        }

    }

    /**
     * The cast to T is unchecked and erased, so the Throwable is thrown as-is, checked or not. The
     * return type only lets callers write "throw sneakyRethrow(...)"; the method never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
