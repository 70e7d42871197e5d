/*
 * Runs the SDK's one-time initialization as a process-wide singleton. init validates the
 * configuration and saves the identity fields into AuthorizationCache. A worker thread then runs a
 * runtime environment check and posts config loading and KeyManager.installTa to the main handler.
 * installTa reports through verifyListener, which either accepts a cached authorization under 30
 * days old or requests a token online before marking the SDK initialized. The initializing and
 * initialized flags live in CacheContextProvider and are shared with the static status queries,
 * and each outcome reaches callback and vckCallback on the main handler.
 */
package com.quariria.key.business;

import android.content.Context;
import android.graphics.ImageFormat;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.protection.core.loader.ReflectionLoader;
import com.quariria.ares.AnalyticsValue;
import com.quariria.key.app.AppContext;
import com.quariria.key.business.init.QuaririaInitConfiguration;
import com.quariria.key.cache.AuthorizationCache;
import com.quariria.key.cache.CacheContextProvider;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.compat.stone.business.core.check.PrecheckBuilder;
import com.quariria.key.compat.stone.business.listener.ScanListener;
import com.quariria.key.compat.stone.business.location.LocationHelper;
import com.quariria.key.components.dependence.analytics.AnalyticsReporter;
import com.quariria.key.components.dependence.analytics2.DharmaManager;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.TokenRequest;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.ConfigJsonManager;
import com.quariria.key.config.QuaririaSdkConfig;
import com.quariria.key.config.QuaririaVersionInfo;
import com.quariria.key.config.constants.QuaririaErrorCode;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.sdk.SDKInfo;
import com.quariria.key.security.KeyManager;
import com.quariria.key.security.listener.ResultCallback;
import com.quariria.key.tools.MainHandler;
import com.quariria.key.tools.SPHelper;
import com.quariria.key.tools.StringUtils;
import com.quariria.key.util.AssetReader;
import com.quariria.key.util.QuaririaDeviceUtils;

import java.util.HashMap;

public class InitBusiness {

    /**
     * Listener from the most recent init call; it is overwritten before any check, so a later init
     * call replaces the listener that the success and failure paths notify.
     */
    QuaririaCallback callback;
    /**
     * Package-visible second listener, notified after callback on success and failure; on failure
     * it receives the exception converted with toVckException.
     */
    ScanListener vckCallback;
    /**
     * Assigned after validation whether or not the checks passed; verifyListener and
     * buildTokenRequest read user id, mobile and app id from it.
     */
    QuaririaInitConfiguration configuration;

    private InitBusiness() {
    }

    private static final InitBusiness instance = new InitBusiness();

    public static InitBusiness getInstance() {
        return instance;
    }

    /**
     * Prefers the context cached in CacheContextProvider and falls back to the application context
     * when none is stored.
     */
    public static Context getContext() {
        return CacheContextProvider.getInstance().getContext() == null ? AppContext.getApplicationContext() : CacheContextProvider.getInstance().getContext();
    }

    public static boolean isInitialized() {
        return CacheContextProvider.getInstance().isInitialized();
    }

    /**
     * Returns 0 once initialized, 1 when KeyManager reports the key component installed but
     * initialization has not finished, and 3 otherwise; this method never returns 2.
     */
    public static int getInitStatus(Context context) {
        if (CacheContextProvider.getInstance().isInitialized()) return 0;
        if (KeyManager.getInstance().isTaInstalled(context)) return 1;
        return 3;
    }

    public static int getSimpleInitState() {
        return CacheContextProvider.getInstance().isInitialized() ? 0 : 1;
    }

    /**
     * Clears the initialized flag only; the initializing flag is untouched, so a later init call
     * runs the full flow again only if that flag is also clear.
     */
    public static void clearInitializing() {
        CacheContextProvider.getInstance().setInitialized(false);
    }

    /**
     * Returns quickly on the caller's thread; the runtime check, config loading and key
     * installation happen asynchronously, and the result arrives later through callback.
     */
    public final void init(Context context, final QuaririaInitConfiguration configuration, QuaririaCallback callback) {
        LogUtils.i("InitBusiness", "enter sdk init");
        this.callback = callback;
        LogUtils.d(InitBusiness.class, "init() start...,sdkVersionName:3.0.0,sdkVersionCode:23");
        // The already-initialized shortcut calls onSuccess synchronously on the calling thread,
        // unlike every other outcome, which is posted to the main handler.
        if (CacheContextProvider.getInstance().isInitialized()) {
            if (null != this.callback) {
                this.callback.onSuccess();
            }
            return;
        }
        // A call made during initialization returns without invoking any callback. The
        // initializing flag is set once the parameters pass, before the runtime check starts.
        if (CacheContextProvider.getInstance().isInitializing()) {
            LogUtils.i(InitBusiness.class, "初始化进行中，请勿重复调用");
            return;
        }
        // The flag comes from the nested map under "com.quariria.extra.config"; the cast unboxes,
        // so a null or non-Boolean value under the support key throws instead of defaulting to
        // false.
        boolean supportEmptyMobile = false;
        if (null != configuration.getExtraFeatureList()) {
            if (configuration.getExtraFeatureList().containsKey("com.quariria.extra.config")) {
                HashMap<String, Object> extra = configuration.getExtraFeatureList().get("com.quariria.extra.config");
                if (extra != null) {
                    if (extra.containsKey("com.quariria.extra.support_empty_mobile")) {
                        supportEmptyMobile = (boolean) extra.get("com.quariria.extra.support_empty_mobile");
                    }
                }
            }
        }

        // When the flag is set, an empty mobile or one shorter than 11 characters is reset from
        // the user id before validation, so the length check below then applies to whatever
        // resetMobile leaves.
        if (supportEmptyMobile && (TextUtils.isEmpty(configuration.getMobile()) || configuration.getMobile().length() < 11)) {
            configuration.resetMobile(configuration.getUserId());
        }

        boolean checkResult;
        // Checks run in order: mobile of at least 11 characters, then non-empty user id, app id
        // and base URL, then the BLE precheck. The first failure reports 3000, or the precheck's
        // own exception, and skips the rest, so the precheck only runs once every field is valid.
        if (TextUtils.isEmpty(configuration.getMobile()) || configuration.getMobile().length() < 11) {
            LogUtils.d(InitBusiness.class, "非法的mobileNo");
            onInitFailure(new QuaririaException(3000));
            checkResult = false;
        } else if (StringUtils.isEmpty(configuration.getUserId())) {
            LogUtils.d(InitBusiness.class, "空user id");
            onInitFailure(new QuaririaException(3000));
            checkResult = false;
        } else if (StringUtils.isEmpty(configuration.getAppId())) {
            LogUtils.d(InitBusiness.class, "空appId");
            onInitFailure(new QuaririaException(3000));
            checkResult = false;
        } else if (StringUtils.isEmpty(configuration.getBaseUrl())) {
            LogUtils.d(InitBusiness.class, "base url is empty");
            onInitFailure(new QuaririaException(3000));
            checkResult = false;
        } else {
            // A null result from the BLE precheck means the device passed; any returned exception
            // is handed to onInitFailure unchanged.
            QuaririaException precheckException = new PrecheckBuilder().withBle().check(context);
            if (precheckException != null) {
                onInitFailure(precheckException);
                checkResult = false;
            } else {
                checkResult = true;
            }
        }

        this.configuration = configuration;
        boolean initStatus;
        if (!checkResult) {
            initStatus = false;
        } else {
            String baseUrl = configuration.getBaseUrl();
            // The server path is overridden only when the configuration supplies a non-empty one;
            // otherwise QuaririaSdkConfig keeps its current value.
            if (!TextUtils.isEmpty(configuration.getPath())) {
                QuaririaSdkConfig.setSdkServerPath(configuration.getPath());
            }
            CacheContextProvider.getInstance().setBaseUrl(baseUrl);
            CacheContextProvider.getInstance().setExtraFeatureList(configuration.getExtraFeatureList());
            String mobile = configuration.getMobile();
            String companyId = configuration.getCompanyId();
            String userId = configuration.getUserId();
            String appToken = configuration.getAppToken();
            String session = configuration.getSession();
            String appId = configuration.getAppId();
            String deviceId = configuration.getDeviceId();
            // An empty configured device id is replaced by one derived from the device.
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = QuaririaDeviceUtils.getDeviceId(context);
            }
            AuthorizationCache cache = AuthorizationCache.getInstance();
            // If mobile, user id, app id or base URL differs from the cached auth info, the stored
            // authorization and its time are wiped, so verifyListener cannot reuse a token from
            // another identity or server. These values are non-empty here because validation
            // rejected empty ones.
            if (!mobile.equals(cache.getAuthInfo(context).getMobile())
                    || !userId.equals(AuthorizationCache.getInstance().getAuthInfo(context).getUserId())
                    || !appId.equals(AuthorizationCache.getInstance().getAuthInfo(context).getAppId())
                    || !baseUrl.equals(AuthorizationCache.getInstance().getAuthInfo(context).getBaseUrl())) {
                LogUtils.i(this, "mobile or userId changed, now delete authorization");
                cache.getAuthInfo(context).setAuthorization("").onSave(context);
                cache.getAuthInfo(context).setAuthorizationTime(0L).onSave(context);
            }
            SPHelper.getIns(context).setUserId(userId);
            // The new identity is written after the possible wipe; each setter returns the same
            // info object and onSave persists it.
            cache.getAuthInfo(context)
                    .setUserId(userId)
                    .setCompanyId(companyId)
                    .setBaseUrl(baseUrl)
                    .setMobile(configuration.getMobile())
                    .setAppToken(appToken)
                    .setAppId(appId)
                    .setDeviceId(deviceId)
                    .setSession(session)
                    .onSave(context);
            initStatus = true;
        }

        if (initStatus) {
            // Set before the worker thread starts, so a second init call made meanwhile is
            // rejected by the initializing check above.
            CacheContextProvider.getInstance().setInitializing(true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Analytics is initialized on the worker thread from the raw configuration
                    // values, before the environment check runs.
                    DharmaManager.getInstance().init(configuration.getUserId(), configuration.getMobile(), configuration.getAppId(), configuration.getDeviceId());
                    // The runtime environment check class is loaded and invoked reflectively
                    Object checker;
                    // The checker instance is created through ReflectionLoader.loadClass and its
                    // no-argument constructor; the loader arguments are computed from platform
                    // calls when the code runs.
                    try {
                        int classId = 26 - MotionEvent.axisFromString("");
                        long threadTime = SystemClock.currentThreadTimeMillis();
                        checker = ((Class<?>) ReflectionLoader.loadClass(classId,
                                1098 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1),
                                (char) View.MeasureSpec.getSize(0))).getDeclaredConstructor((Class<?>[]) null).newInstance((Object[]) null);
                    } catch (Throwable e) {
                        // The cause is preferred so the exception thrown inside the constructor
                        // propagates rather than its reflective wrapper; sneakyThrow ends the
                        // worker thread without calling onInitFailure.
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw sneakyThrow(cause);
                        }
                        throw sneakyThrow(e);
                    }
                    int resultCode;
                    try {
                        // Invokes O00000o0 with the context on the checker, using a class obtained
                        // the same way; the boxed Integer result is unboxed, and 0 means the
                        // environment passed.
                        resultCode = (Integer) ((Class<?>) ReflectionLoader.loadClass(27 - (ViewConfiguration.getFadingEdgeLength() >> 16),
                                1097 + View.MeasureSpec.makeMeasureSpec(0, 0), (char) (-1 - ImageFormat.getBitsPerPixel(0))))
                                .getMethod("O00000o0", Context.class).invoke(checker, context);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw sneakyThrow(cause);
                        }
                        throw sneakyThrow(e);
                    }
                    // Any nonzero result stops the flow with error 1000; no config is loaded and
                    // installTa is never called.
                    if (resultCode != 0) {
                        LogUtils.i(this, "runtime check result is " + resultCode);
                        onInitFailure(new QuaririaException(1000));
                    } else {
                        //条件允许下再加载其他参数和SDK本身信息
                        ((Handler) MainHandler.getInstance()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the main handler: the bundled sdkConfig.json asset is
                                // parsed and logged, and updateConfig is applied before the flags
                                // are reset.
                                Object loadConfigJson = ConfigJsonManager.loadConfigJson(AssetReader.read(context, "sdkConfig.json"));
                                LogUtils.d("InitBusiness", "加载configJson结果" + loadConfigJson);
                                ConfigJsonManager.updateConfig("");
                                // Marks the SDK as initializing again after the config is loaded on
                                // the main thread. verifyListener or onInitFailure clears the
                                // flag.
                                CacheContextProvider.getInstance().setInitializing(true);
                                // Initialized is forced false so isInitialized and getInitStatus
                                // report an unfinished state until verifyListener succeeds.
                                CacheContextProvider.getInstance().setInitialized(false);
                                LocationHelper.getInstance().init(context, null);
                                LogUtils.d(InitBusiness.class, "init() end... " + "\n" + SDKInfo.getDetail(context));

                                ((Handler) MainHandler.getInstance()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Posted as a separate message, so it runs only after the
                                        // enclosing runnable finishes, including setServerVersion;
                                        // installTa answers through verifyListener.
                                        KeyManager.getInstance().installTa(getContext(), configuration.getUserId(), verifyListener);
                                    }
                                });
                                QuaririaVersionInfo.getInstance().setServerVersion();
                            }
                        });

                    }
                }
            }).start();

        }
    }

    /**
     * Generic erasure makes the cast unchecked, so any Throwable, checked or not, leaves a
     * Runnable without a throws clause. The declared return type lets callers write throw
     * sneakyThrow(...) for flow analysis, but the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * 获取SDK身份证书的请求体信息
     *
     * @param configuration SDK初始化配置信息对象
     * @return TokenRequest
     */
    private static TokenRequest buildTokenRequest(QuaririaInitConfiguration configuration) {

        // Combines the configured user id and mobile with KeyManager's public key, timestamp and
        // token sign and a device fingerprint; the constructor takes them as user id, mobile,
        // sign, key, timestamp, fingerprint.
        String userId = configuration.getUserId();
        String mobile = configuration.getMobile();
        String rsaPk = KeyManager.getInstance().getPublicKey();
        String timestamp = KeyManager.getInstance().getTimestamp();
        String tokenSign = KeyManager.getInstance().getTokenSign();

        // Reads CacheContextProvider's context directly, without the application-context fallback
        // that getContext applies.
        String hardWareFingerprint = DeviceFingerprint.getFingerprint(CacheContextProvider.getInstance().getContext());

        return new TokenRequest(userId, mobile, tokenSign, rsaPk, timestamp, hardWareFingerprint);
    }

    /**
     * Receives installTa's outcome; onDone decides between the cached offline path and an online
     * token request, and onError maps install errors to init failures.
     */
    final ResultCallback verifyListener = new ResultCallback() {
        @Override
        public void onDone() {
            int offlineVerifyResult = 1;
            LogUtils.d(InitBusiness.class, "enter offline verify cache authorization");
            // The window is 2592000000 ms, that is 30 × 24 × 3600 × 1000. An authorization saved
            // 29 days ago passes, one saved 31 days ago goes online, and a time of 0 after a wipe
            // always fails.
            long lastAuth = AuthorizationCache.getInstance().getAuthInfo(CacheContextProvider.getInstance().getContext() == null ? AppContext.getApplicationContext() : CacheContextProvider.getInstance().getContext()).getAuthorizationTime();
            // a cached authorization is accepted for 30 days
            if (!StringUtils.isEmpty(AuthorizationCache.getInstance().getAuthInfo(CacheContextProvider.getInstance().getContext() == null ? AppContext.getApplicationContext() : CacheContextProvider.getInstance().getContext()).getAuthorization())
                    && System.currentTimeMillis() - lastAuth <= 2592000000L) {
                offlineVerifyResult = 0;
            }

            LogUtils.i("InitBusiness", "offline verify result is " + offlineVerifyResult);
            if (offlineVerifyResult == 0) {
                LogUtils.i("InitBusiness", "enter sdk init success");
                // Flags flip before callbacks are posted, so a listener calling isInitialized
                // inside onSuccess already sees true.
                CacheContextProvider.getInstance().setInitializing(false);
                CacheContextProvider.getInstance().setInitialized(true);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Analytics is initialized again, this time with the device id held by
                        // AuthorizationCache rather than the configured one.
                        DharmaManager.getInstance().init(configuration.getUserId(), configuration.getMobile(), configuration.getAppId(), AuthorizationCache.getInstance().getDeviceId());
                    }
                }).start();
                // Success event with state 1 and an empty error code; the online path posts the
                // same event.
                AnalyticsReporter.getInstance().postEvent("001012001",
                        new AnalyticsValue().put("user_id", configuration.getUserId())
                                .put("state", 1).put("error_code", ""));
                ((Handler) MainHandler.getInstance()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Both listeners are notified on the main handler even though onDone may
                        // run on another thread.
                        if (null != callback) {
                            callback.onSuccess();
                        }
                        if (null != vckCallback) {
                            vckCallback.onSuccess();
                        }
                    }
                });

                // Refreshes in the background after success has been reported; a failure is only
                // logged, and a success stamps the current time, restarting the 30-day window.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        TokenRequest tokenRequest = buildTokenRequest(configuration);
                        RequestCenter.requestTokenData(tokenRequest, new DisposeDataListener() {
                            @Override
                            public void onFailure(OkHttpException failureEvent) {
                                LogUtils.d(InitBusiness.class, "后台更新authorization失败 " + failureEvent.toString());
                            }

                            @Override
                            public void onSuccess(Object responseObj) {
                                LogUtils.d(InitBusiness.class, "后台更新authorization成功");
                                AuthorizationCache.getInstance().getAuthInfo(getContext())
                                        .setAuthorizationTime(System.currentTimeMillis()).onSave(getContext());
                            }
                        });

                    }
                }).start();
                return;

            }


            // No usable cached authorization, so the init result depends on this request: failure
            // reports through onInitFailure, success marks the SDK initialized.
            TokenRequest tokenRequest = buildTokenRequest(configuration);
            RequestCenter.requestTokenData(tokenRequest, new DisposeDataListener() {
                @Override
                public void onFailure(OkHttpException failureEvent) {
                    LogUtils.d(InitBusiness.class, "在线获取SDK Token失败," + failureEvent.toString());
                    // The local description for the error code is preferred; when it is empty, the
                    // message carried by the HTTP failure is used instead.
                    String errorMessage = QuaririaErrorCode.getErrorCodeDes(failureEvent.getErrorCode());
                    onInitFailure(new QuaririaException(failureEvent.getErrorCode(), TextUtils.isEmpty(errorMessage) ? failureEvent.getErrorMessage() : errorMessage));
                }

                @Override
                public void onSuccess(Object responseObj) {
                    LogUtils.d(InitBusiness.class, "在线获取SDK Token成功");
                    LogUtils.i("InitBusiness", "enter sdk init success");
                    // Same state change and notifications as the offline path, but here only after
                    // a token was obtained online.
                    CacheContextProvider.getInstance().setInitializing(false);
                    CacheContextProvider.getInstance().setInitialized(true);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            DharmaManager.getInstance().init(configuration.getUserId(), configuration.getMobile(), configuration.getAppId(), AuthorizationCache.getInstance().getDeviceId());
                        }
                    }).start();
                    AnalyticsReporter.getInstance().postEvent("001012001",
                            new AnalyticsValue().put("user_id", configuration.getUserId())
                                    .put("state", 1).put("error_code", ""));
                    ((Handler) MainHandler.getInstance()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != callback) {
                                callback.onSuccess();
                            }
                            if (null != vckCallback) {
                                vckCallback.onSuccess();
                            }
                        }
                    });
                    // Stamped after the callbacks are posted; this time is what the 30-day check
                    // in onDone compares against on the next init.
                    AuthorizationCache.getInstance().getAuthInfo(getContext()).setAuthorizationTime(System.currentTimeMillis()).onSave(getContext());
                }
            });
        }

        @Override
        public void onError(final int errorCode) {
            // 1006 passes through unchanged, 1900 becomes 9899, and any other code becomes 1000.
            LogUtils.d(InitBusiness.class, "init() installTA() onFailure() errorCode:" + errorCode);
            switch (errorCode) {
                case 1006: {
                    onInitFailure(new QuaririaException(errorCode));
                    break;
                }
                case 1900: {
                    onInitFailure(new QuaririaException(9899));
                    break;
                }
                default: {
                    onInitFailure(new QuaririaException(1000));
                    break;
                }
            }
        }
    };

    /**
     * SDK初始化出错后的回调函数
     *
     * @param exception 未能初始化成功的异常
     */
    final void onInitFailure(final QuaririaException exception) {
        // Clears only the initializing flag, leaving initialized as it was; delivery is posted to
        // the main handler because this is called from worker and network threads.
        LogUtils.i("InitBusiness", "enter sdk init failure: " + exception.getErrorCode());
        CacheContextProvider.getInstance().setInitializing(false);
        ((Handler) MainHandler.getInstance()).post(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    callback.onError(exception);
                }
                if (null != vckCallback) {
                    vckCallback.onError(exception.toVckException());
                }
            }
        });
    }

    /**
     * Ignores a null or empty token; otherwise saves it using the application context, not the
     * cached one.
     */
    public static void saveAppToken(String token) {
        if (token != null && token.length() > 0) {
            AuthorizationCache.getInstance().getAuthInfo(AppContext.getApplicationContext()).setAppToken(token).onSave(AppContext.getApplicationContext());
        }
    }
}
