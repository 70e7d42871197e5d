/*
 * Drives SDK initialization as a singleton whose progress flags live in AppStateCache: enabled
 * marks a run in progress and ready marks completion. init2 stores the callback, then init
 * validates the configuration, checks Bluetooth, caches account data and starts RuntimeCheckTask
 * on a new thread. That task later posts SdkStartTask, which calls startSdk with installListener.
 * On install success, a cached token under 30 days old finishes init offline; otherwise a token
 * request goes online through TokenRequestListener. Outcomes reach the caller through postError or
 * postSuccess on the main handler, and those tasks read the configuration, callback and
 * stoneBusiness fields.
 */
package com.quariria.key.business;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.quariria.ares.AnalyticsValue;
import com.quariria.key.business.init.QuaririaInitConfiguration;
import com.quariria.key.cache.AccountCache;
import com.quariria.key.cache.AppStateCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.compat.stone.business.precheck.PrerequisiteChecker;
import com.quariria.key.compat.stone.business.listener.BleScanListener;
import com.quariria.key.components.dependence.analytics.report.AnalyticsReporter;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.TokenRequest;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.QuaririaSdkConfig;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.listener.KeyInstallListener;
import com.quariria.key.delegate.AppContextProvider;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.MainHandler;
import com.quariria.key.tools.SPHelper;
import com.quariria.key.tools.StringUtils;
import com.quariria.key.util.QuaririaDeviceUtils;

import java.util.HashMap;

public class InitBusiness {

    /**
     * Created eagerly at class load. Every task and listener in this package shares the one
     * instance through the fields below.
     */
    private final static InitBusiness instance = new InitBusiness();

    private InitBusiness() {

    }

    public static InitBusiness getInstance() {
        return instance;
    }

    /**
     * Prefers the context cached in AppStateCache and falls back to AppContextProvider only when
     * that cache holds null.
     */
    public static Context getContext() {
        Context context;
        if (null == AppStateCache.getInstance().getAppContext()) {
            context = AppContextProvider.getAppContext();
        } else {
            context = AppStateCache.getInstance().getAppContext();
        }
        return context;
    }

    /**
     * Assigned by init before any validation, so it holds the last configuration passed in, even
     * one that then failed. The tasks and listeners read it later on other threads.
     */
    QuaririaInitConfiguration configuration;

    /**
     * The dispatch tasks notify it alongside callback, each only when non-null.
     */
    BleScanListener stoneBusiness;

    /**
     * Replaced on every init2 call before the ready check, so an already initialized SDK reports
     * success to the newest callback.
     */
    QuaririaCallback callback;

    public static boolean isInitialized(){
        return AppStateCache.getInstance().getReady();
    }

    // 0 已完成, 1 进行中, 3 不可用
    public static int getInitState(Context context)
    {
        // Ready wins. Otherwise DKTAHelper availability chooses between 1 and 3, so this method
        // never returns 2.
        int ret=0;
        if(AppStateCache.getInstance().getReady()){
            ret= 0;
        }else{
            boolean state = DKTAHelper.getInstance().isAvailable(context);
            ret = state?1:3;
        }

        return ret;
    }

    /**
     * Like getInitState but without the availability check: 0 when ready, 1 in every other case,
     * including an init that failed.
     */
    public static int getState(){
        int ret=0;
        if(AppStateCache.getInstance().getReady()){
            ret= 0;
        }else{
            ret = 1;
        }

        return ret;
    }

    /**
     * Clears only the ready flag. The enabled flag and the cached account data stay as they are.
     */
    public static void reset(){
        AppStateCache.getInstance().setReady(false);
    }

    /**
     * Stores the callback before init runs, so even the early return for an already ready SDK
     * reports to it.
     */
    public final void init2(Context context, QuaririaInitConfiguration configuration,QuaririaCallback callback) {
        LogUtils.i("InitBusiness","enter sdk init");
        this.callback=callback;
        this.init(context,configuration);
    }

    private void init(Context context, QuaririaInitConfiguration configuration) {
        LogUtils.d(InitBusiness.class, "init() start...,sdkVersionName:3.0.0,sdkVersionCode:23");
        // The ready check comes first. When it passes, success is reported straight away and
        // nothing else runs, even if this configuration differs from the one that succeeded.
        if (AppStateCache.getInstance().getReady()) {
            // 已经成功初始化过了
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }

        // RuntimeCheckTask sets enabled once checks pass, and enableInit clears it on every
        // failure or completion. A second call in that window is dropped with only a log line, and
        // its callback is never invoked.
        if (AppStateCache.getInstance().getEnabled()) {
            // 正在初始化
            LogUtils.i(InitBusiness.class, "初始化进行中，请勿重复调用");
            return;
        }
        boolean required = false;
        // The nested entry is cast to HashMap<String, Boolean>. A null Boolean stored under the
        // flag key would throw when unboxed into required.
        if (null != configuration.getExtraFeatureList() && configuration.getExtraFeatureList().containsKey("com.quariria.extra.config")) {
            HashMap<String, Boolean> config = (HashMap<String, Boolean>) configuration.getExtraFeatureList().get("com.quariria.extra.config");
            if (config != null && config.containsKey("com.quariria.extra.support_empty_mobile")) {
                required = config.get("com.quariria.extra.support_empty_mobile");
            }
        }
        // Only when that flag is true and the mobile is empty or shorter than 11 characters is the
        // configuration's mobile reset from the user id, before the length check below runs.
        if (required && (TextUtils.isEmpty(configuration.getMobile()) || configuration.getMobile().length() < 11)) {
            configuration.resetMobile(configuration.getUserId());
        }

        this.configuration = configuration;

        // Each validation failure below clears enabled, posts error 3000 to the main handler and
        // returns before anything is cached, so a corrected configuration can be passed to init
        // again.
        if (TextUtils.isEmpty(configuration.getMobile()) || configuration.getMobile().length() < 11) {
            LogUtils.d(InitBusiness.class, "非法的mobileNo");
            // mobile为空或小于11位，抛出异常，return
            QuaririaException e = new QuaririaException(3000);
            enableInit();
            postError(e);
            return;
        }

        if (StringUtils.isEmpty(configuration.getUserId())) {
            LogUtils.d(InitBusiness.class, "空user id");
            // userId为空，抛出异常，return
            QuaririaException e = new QuaririaException(3000);
            enableInit();
            postError(e);
            return;
        }

        if (StringUtils.isEmpty(configuration.getAppId())) {
            LogUtils.d(InitBusiness.class, "空appId");
            // appId为空，抛出异常，return
            QuaririaException e = new QuaririaException(3000);
            enableInit();
            postError(e);
            return;
        }

        if (StringUtils.isEmpty(configuration.getBaseUrl())) {
            LogUtils.d(InitBusiness.class, "base url is empty");
            // base url为空，抛出异常，return
            QuaririaException e = new QuaririaException(3000);
            enableInit();
            postError(e);
            return;
        }

        // Unlike the checks above, a Bluetooth failure does not return. env becomes false, which
        // skips both the caching and the runtime check below, so the method simply falls through
        // after posting the error.
        boolean env = true;
        // 检查手机的蓝牙开启情况
        QuaririaException ie = new PrerequisiteChecker().requireBle().check(context);
        if (ie != null) {
            enableInit();
            postError(ie);
            env = false;
        }

        // 更新标识，后面会根据这个标识写入缓存
        boolean saveCache = env;

        if (saveCache) {
            String url = configuration.getBaseUrl();
            String path = configuration.getPath();
            // The server path overrides the SDK setting only when it is non-empty.
            if(!TextUtils.isEmpty(path))QuaririaSdkConfig.setSdkServerPath(path);
            // 运行环境检查没有问题, 把baseUrl 缓存起来
            AppStateCache.getInstance().setSessionId(url);


            // 额外参数缓存
            AppStateCache.getInstance().setExtras(configuration.getExtraFeatureList());

            String mobile = configuration.getMobile();
            String companyId = configuration.getCompanyId();
            String userId = configuration.getUserId();
            String appToken = configuration.getAppToken();
            String session = configuration.getSession();
            String appId = configuration.getAppId();
            String baseUrl = url;



            String deviceId = configuration.getDeviceId();

            // An explicit device id wins. Otherwise one is derived from the device, and the
            // derived id is what gets cached below.
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = QuaririaDeviceUtils.getDeviceId(context);
            }

            // These values are non-null here because the checks above passed. If any of mobile,
            // user id, app id or base url differs from the cached account, the stored SDK login
            // token and its time are cleared. The install step then finds no token and goes online
            // instead of reusing a token issued for another account.
            if (!mobile.equals(AccountCache.getInstance().getPhoneNumber()) ||
                    !userId.equals(AccountCache.getInstance().getUserId2()) ||
                    !appId.equals(AccountCache.getInstance().getAppId()) ||
                    !baseUrl.equals(AccountCache.getInstance().getHostUrl())) {

                // 如果手机号或用户id有变化,提前把认证方式清掉
                LogUtils.i(this,"mobile or userId changed, now delete authorization");
                AccountCache.getInstance().setSdkLoginToken("");
                AccountCache.getInstance().setSdkTokenTime(0L);
            }
            SPHelper.getIns(context).setUserId(userId);
            // Writes the new account fields in one chain that ends in onSave. The SDK login token
            // and token time cleared above are not touched by this chain.
            AccountCache.getInstance().refreshIfChanged(context)
                    .setUserId(userId)
                    .setCompanyId(companyId)
                    .setHostUrl(baseUrl)
                    .setPhoneNumber(configuration.getMobile())
                    .setAppLoginToken(appToken)
                    .setAppId(appId)
                    .setDeviceId(deviceId)
                    .setAppSession(session)
                    .onSave(context);

        }

        if (saveCache) {

            // From here the flow continues on other threads and init returns. Errors and success
            // arrive later through the post helpers.
            new Thread(new RuntimeCheckTask(this, configuration, context)).start();

        }
    }

    /**
     * Combines the configuration's user id and mobile with the key data held by DKTAHelper and a
     * device digest built from the context cached in AppStateCache. Both the online path and the
     * background refresh use it.
     */
    static TokenRequest buildTokenRequest(QuaririaInitConfiguration configuration) {
        String userId = configuration.getUserId();

        String mobile = configuration.getMobile();

        String publicKeyInfo = DKTAHelper.getInstance().getPublicKeyInfo();
        String modelCode = DKTAHelper.getInstance().getModelCode();
        String deviceSerial = DKTAHelper.getInstance().getDeviceSerial();
        String digest = DeviceDigestHelper.getDeviceDigest(AppStateCache.getInstance().getAppContext());
        return new TokenRequest(userId, mobile, deviceSerial, publicKeyInfo, modelCode, digest);
    }

    /**
     * Both post helpers run their dispatch task on the main handler. Listeners are therefore
     * called there, and only after init has returned, even for errors found while init is still
     * running.
     */
    void postError(QuaririaException e) {
        ((Handler) MainHandler.getInstance()).post(new ErrorDispatchTask(this, e));
    }

    void postSuccess() {
        ((Handler) MainHandler.getInstance()).post(new SuccessDispatchTask(this));
    }

    /**
     * Clearing the enabled flag ends the in-progress state, so a later init call is no longer
     * dropped.
     */
    void enableInit() {
        AppStateCache.getInstance().setEnabled(false);
    }

    /**
     * Receives the result of startSdk, which SdkStartTask calls. It reads the configuration field,
     * so init must already have stored it.
     */
    final KeyInstallListener installListener = new KeyInstallListener() {

        @Override
        public void onInstallSuccess() {
            LogUtils.d(InitBusiness.class, "enter offline verify cache authorization");

            // Token time is in epoch milliseconds. 1000L * 60 * 60 * 24 * 30 = 2,592,000,000 ms,
            // which is 30 days. The leading long literal keeps the product from overflowing int.
            long val = AccountCache.getInstance().refreshIfChanged(getContext()).getSdkTokenTime();
            int errorCode = 0;
            if (StringUtils.isEmpty(AccountCache.getInstance().refreshIfChanged(getContext()).getSdkLoginToken()) || System.currentTimeMillis() - val > 1000L * 60 * 60 * 24 * 30) {
                // token为空或 authorization 过期(超过30天)，需要在线请求
                errorCode = 1;
            }

            LogUtils.i("InitBusiness","offline verify result is "+errorCode);

            // Enabled is cleared before ready is set. Strategy init, the analytics event, the
            // success post and a background refresh then follow. The refresh only renews the
            // stored token time.
            if (errorCode == 0) {
                // 离线成功

                AppStateCache.getInstance().setEnabled(false);
                AppStateCache.getInstance().setReady(true);
                new Thread(new StrategyInitTask(InitBusiness.this)).start();

                // 依赖分析埋点

                AnalyticsReporter
                        .getInstance()
                        .reportEvent("001012001",
                                new AnalyticsValue()
                                        .put("user_id",
                                                configuration.getUserId())
                                        .put("state", 1)
                                        .put("error_code", ""));

                postSuccess();

                // 后台刷新authorization
                new Thread(new BackgroundTokenRefreshTask(InitBusiness.this)).start();
            } else {
                // 离线失败 ，在线请求authorization
                TokenRequest request = buildTokenRequest(configuration);

                // The listener completes or fails init once the reply arrives, so nothing is
                // posted here.
                RequestCenter.requestTokenData(request,new TokenRequestListener(InitBusiness.this));
            }
        }

        @Override
        public void onInstallFailure(int i) {
            LogUtils.d(InitBusiness.class, "init() installTA() onFailure() errorCode:" + i);
            // Every branch clears enabled and posts an error: 1006 is passed through unchanged,
            // 1900 becomes 9899, and any other code becomes 1000.
            switch (i) {
                case 1006:
                    enableInit();
                    postError(new QuaririaException(i));
                    return;

                case 1900:
                    enableInit();
                    postError(new QuaririaException(9899));
                    break;

                default:
                    enableInit();
                    postError(new QuaririaException(1000));
                    return;
            }
        }
    };

    public static void saveAppToken(String str) {
        // Null or empty tokens are ignored. The save goes through the context from
        // AppContextProvider, not through getContext.
        if (str != null && str.length() > 0) {
            AccountCache.getInstance().refreshIfChanged(AppContextProvider.getAppContext())
                    .setAppLoginToken(str)
                    .onSave(AppContextProvider.getAppContext());
        }
    }

}
