/*
 * Runs SDK initialization as a singleton. It validates the configuration, saves the account data
 * and runs a runtime check on a background thread. It then returns to the main thread to load the
 * asset config, start location and install the TA. A successful TA install moves on to token
 * verification: a cached SDK token younger than 30 days passes offline, otherwise a token is
 * fetched online. Progress is shared through the in-progress and done flags in InitCache, and each
 * result reaches the stored callback on the main handler through initSuccess or initFailed.
 */
package com.quariria.key.business;

import android.content.Context;
import android.text.TextUtils;

import com.quariria.ares.AnalyticsValue;
import com.quariria.key.business.init.QuaririaInitConfiguration;
import com.quariria.key.cache.AccountCache;
import com.quariria.key.cache.InitCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.compat.stone.business.blebusiness.utils.BizBaseChecker;
import com.quariria.key.compat.stone.business.gps.LocationGetter;
import com.quariria.key.compat.stone.callback.VckInitCallback;
import com.quariria.key.components.dependence.analytics.helper.AnalyticsHelper;
import com.quariria.key.components.dependence.dharma.Dharma;
import com.quariria.key.components.dependence.okhttp.exception.OkHttpException;
import com.quariria.key.components.dependence.okhttp.listener.DisposeDataListener;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.TokenRequest;
import com.quariria.key.components.implementation.http.response.TokenResponse;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.ConfigJsonManager;
import com.quariria.key.config.QuaririaSdkConfig;
import com.quariria.key.config.QuaririaVersionInfo;
import com.quariria.key.config.constants.QuaririaErrorCode;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.global.ContextProvider;
import com.quariria.key.sdk.SDKInfo;
import com.quariria.key.security.DKTAHelper;
import com.quariria.key.security.callback.TaExecuteCallback;
import com.quariria.key.security.runtime.DKRuntime;
import com.quariria.key.tools.MainHandler;
import com.quariria.key.tools.SPHelper;
import com.quariria.key.tools.StringUtils;
import com.quariria.key.util.AssetReader;
import com.quariria.key.util.QuaririaDeviceUtils;

import java.util.HashMap;

/**
 * init Business
 */
public class InitBusiness {
    private static final String TAG = "InitBusiness";

    /**
     * Created eagerly when the class loads, so getInstance always returns this one object.
     */
    private static final InitBusiness instance = new InitBusiness();

    /**
     * Callback of the most recent init() call, replaced on every call. initSuccess and initFailed
     * read it on the main thread, so only the newest caller hears the result.
     */
    private QuaririaCallback initQuaririaCallback;

    private VckInitCallback vckInitCallback;

    /**
     * Saved by processInitParams even when validation fails. It is later read by initTASDK, the TA
     * callback, dharmaInit and refreshAuthorization, which all expect it to be set.
     */
    private QuaririaInitConfiguration mConfiguration;

    // 保证单例
    private InitBusiness() {
    }


    public static InitBusiness getInstance() {
        return instance;
    }

    /**
     * 获取application　context
     */
    public static Context getAppContext() {
        // Prefers the context cached in InitCache and falls back to ContextProvider when that is
        // null.
        return null == InitCache.getInstance().getAppContext() ? ContextProvider.context() : InitCache.getInstance().getAppContext();
    }

    /**
     * 是否初始化成功
     */
    public static boolean isInitSuccess() {
        return InitCache.getInstance().isInited();
    }

    /**
     * Returns 0 when init has succeeded, 1 when it has not but the TA is installed for this
     * context, and 3 otherwise.
     */
    public static int getInitStatus(Context context) {
        return isInitSuccess() ? 0 : (DKTAHelper.getInstance().isTAInstalled(context) ? 1 : 3);
    }

    /**
     * Unlike the static overload, this never returns 3: it only tells 0 (done) from 1 (not done).
     */
    public int getInitStatus() {
        return isInitSuccess() ? 0 : 1;
    }

    /**
     * @param bool the init result, true or false
     */
    public void setInitSuc(boolean bool) {
        // Writes the done flag directly without running the init flow; isInitSuccess and the early
        // return in initSDK then trust it.
        InitCache.getInstance().setInited(bool);
    }

    /**
     * Sdk init
     *
     * @param initCallback {@link QuaririaCallback}
     */
    public void init(Context context, QuaririaInitConfiguration configuration, QuaririaCallback initCallback) {
        LogUtils.i(TAG, "enter sdk init");
        // Stored before initSDK so that every early-return path below still reports to this
        // callback.
        this.initQuaririaCallback = initCallback;
        initSDK(context, configuration);
    }

    private void initSDK(Context context, final QuaririaInitConfiguration configurationParams) {
        LogUtils.d(InitBusiness.class, "init() start...,sdkVersionName:3.0.0,sdkVersionCode:23");
        // Once initialized, success is reported at once and the new configuration is neither
        // validated nor saved.
        if (InitCache.getInstance().isInited()) {
            if (null != initQuaririaCallback) {
                initQuaririaCallback.onSuccess();
            }
            return;
        }

        // A repeated call only returns, but init() has already replaced the callback, so the
        // pending result goes to the newest caller.
        if (InitCache.getInstance().isIniting()) {
            LogUtils.i(InitBusiness.class, "初始化进行中，请勿重复调用");
            return;
        }

        // On failure processInitParams has already called initFailed, so the caller only needs to
        // return.
        boolean processResult = processInitParams(context, configurationParams);

        if (!processResult) {
            return;
        }
        // Set before the thread starts, so a second init() made during the runtime check stops at
        // the in-progress check above.
        InitCache.getInstance().setIniting(true);

        // Dharma setup and the runtime check run off the main thread; only a passing check
        // continues.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Uses the configured device id as given, which may be empty; the fallback id
                // exists only in AccountCache, which dharmaInit uses later.
                Dharma.getInstance().init(configurationParams.getUserId(), configurationParams.getMobile(),
                        configurationParams.getAppId(), configurationParams.getDeviceId());

                // simple runtime check
                DKRuntime runtime = new DKRuntime();
                // Any nonzero result fails init with code 1000, and initFailed clears the
                // in-progress flag.
                int runtimeResult = runtime.check(context);
                if (runtimeResult != 0) {
                    LogUtils.i(this, "runtime check result is " + runtimeResult);
                    initFailed(new QuaririaException(1000));
                    return;
                }

                // The rest of the flow is posted to the main thread.
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        afterCheckRuntime(context, configurationParams);
                    }
                });
            }
        }).start();
    }


    /**
     * Runs on the main thread after the runtime check passes, and always returns 0. The TA install
     * it starts is itself posted, so it runs after this method returns.
     */
    private int afterCheckRuntime(Context context, QuaririaInitConfiguration configuration) {
        boolean loadResult = ConfigJsonManager.loadConfigJson(AssetReader.read(context, "sdkConfig.json"));
        LogUtils.d("InitBusiness", "加载configJson结果" + loadResult);
        ConfigJsonManager.updateConfig("");
        // The in-progress flag is first set before the runtime check starts and is set again here. It
        // is cleared again by initFailed or initSuccess.
        InitCache.getInstance().setIniting(true);
        InitCache.getInstance().setInited(false);
        LocationGetter.getInstance().onStartLocate(context, null);
        LogUtils.d(InitBusiness.class, "init() end... \n" + SDKInfo.getDetail(context));
        initTASDK();
        QuaririaVersionInfo.getInstance().setServerVersion();
        return 0;
    }

    /**
     * init perform check
     */
    private boolean processInitParams(Context context, QuaririaInitConfiguration configuration) {

        // initPre may replace the mobile inside configuration, so the values below are read only
        // after it runs.
        boolean checkResult = initPre(context, configuration);
        // Assigned before the result is checked, so a rejected configuration is still kept here.
        mConfiguration = configuration;
        if (!checkResult) {
            return false;
        }
        String hostUrl = configuration.getBaseUrl();
        String path = configuration.getPath();
        // The server path is overridden only for a non-empty path; otherwise the current setting
        // stays.
        if (!TextUtils.isEmpty(path)) {
            QuaririaSdkConfig.setSdkServerPath(path);
        }
        InitCache.getInstance().setHostUrl(hostUrl);
        InitCache.getInstance().setExtraFeatureList(configuration.getExtraFeatureList());
        String mobile = configuration.getMobile();
        String companyID = configuration.getCompanyId();
        String userID = configuration.getUserId();
        String appToken = configuration.getAppToken();
        String session = configuration.getSession();
        String appId = configuration.getAppId();

        String deviceId = configuration.getDeviceId();
        // Falls back to a device id derived from the context when none is configured.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = QuaririaDeviceUtils.getDeviceId(context);
        }

        // initPre has already rejected empty mobile, userId, appId and base URL, so these values
        // are non-empty. If any of the four differs from the cached account, the SDK token is
        // emptied and its time set to 0. offlineVerify then fails and the online token request
        // runs.
        if (!mobile.equals(AccountCache.getInstance().getPhoneNumber())
                || !userID.equals(AccountCache.getInstance().getUserId())
                || !appId.equals(AccountCache.getInstance().getAppId())
                || !hostUrl.equals(AccountCache.getInstance().getHostUrl())) {
            LogUtils.i(InitBusiness.this, "mobile or userId changed, now delete authorization");
            AccountCache.getInstance().setSdkLoginToken("");
            AccountCache.getInstance().setSdkLoginTokenTime(0);
        }

        // userId is kept in SPHelper as well, and all account fields are written to AccountCache
        // and saved with onSave.
        SPHelper.getIns(context).setUserId(userID);
        AccountCache.getInstance().init(context)
                .setUserId(userID)
                .setCompanyId(companyID)
                .setHostUrl(hostUrl)
                .setPhoneNumber(configuration.getMobile())
                .setAppLoginToken(appToken)
                .setAppId(appId)
                .setDeviceId(deviceId)
                .setAppSession(session)
                .onSave(context);
        return true;
    }

    private boolean initPre(Context context, QuaririaInitConfiguration configuration) {
        // The flag is read from a nested map under the extra config key. That value must be a
        // HashMap and the flag a Boolean, or the casts throw.
        boolean isSupportEmptyMobile = false;
        if (null != configuration.getExtraFeatureList() && configuration.getExtraFeatureList().containsKey("com.quariria.extra.config")) {
            HashMap<String, Object> can = (HashMap<String, Object>) configuration.getExtraFeatureList().get("com.quariria.extra.config");
            if (null != can && can.containsKey("com.quariria.extra.support_empty_mobile")) {
                isSupportEmptyMobile = (boolean) can.get("com.quariria.extra.support_empty_mobile");
            }
        }
        // When supported, a missing or short mobile is replaced by the userId. For example, userId
        // "u123456789012" (13 characters) then passes the length check below, while a 6-character
        // userId still fails it.
        if (isSupportEmptyMobile && (TextUtils.isEmpty(configuration.getMobile()) || configuration.getMobile().length() < 11)) {
            configuration.resetMobile(configuration.getUserId());
        }
        // Mobile must be non-empty and at least 11 characters long. A 10-digit number fails with
        // error 3000.
        if (TextUtils.isEmpty(configuration.getMobile()) || configuration.getMobile().length() < 11) {
            LogUtils.d(InitBusiness.class, "非法的mobileNo");
            initFailed(new QuaririaException(3000));
            return false;
        }
        if (StringUtils.isEmpty(configuration.getUserId())) {
            LogUtils.d(InitBusiness.class, "空user id");
            initFailed(new QuaririaException(3000));
            return false;
        }

        if (StringUtils.isEmpty(configuration.getAppId())) {
            LogUtils.d(InitBusiness.class, "空appId");
            initFailed(new QuaririaException(3000));
            return false;
        }

        if (StringUtils.isEmpty(configuration.getBaseUrl())) {
            LogUtils.d(InitBusiness.class, "base url is empty");
            initFailed(new QuaririaException(3000));
            return false;
        }

        // With BLE checking on, any non-null exception from onCheck becomes the init failure.
        BizBaseChecker checker = new BizBaseChecker();
        checker.setCheckBLE(true);

        QuaririaException baseCheckResult = checker.onCheck(context);
        if (null != baseCheckResult) {
            initFailed(baseCheckResult);
            return false;
        }
        return true;
    }

    /**
     * TA环境初始化
     */
    private void initTASDK() {
        // Posted to the main handler; mConfiguration must have been set by processInitParams by
        // then.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                DKTAHelper.getInstance().installTA(getAppContext(), mConfiguration.getUserId(), taExecuteCallback);
            }
        });
    }

    /**
     * TA安全环境回调
     */
    private final TaExecuteCallback taExecuteCallback = new TaExecuteCallback() {

        // A valid cached token finishes init at once and refreshes the token in the background;
        // otherwise completion waits on the online token request.
        @Override
        public void onSuccess() {
            int verifyResult = offlineVerify();
            LogUtils.i("InitBusiness", "offline verify result is " + verifyResult);
            if (verifyResult == 0) {
                initSuccess();
                refreshAuthorization();
            } else {
                onlineVerify(mConfiguration);
            }
        }

        @Override
        public void onFailure(int errorCode) {
            LogUtils.d(InitBusiness.class, "init() installTA() onFailure() errorCode:" + errorCode);
            // Maps TA install errors: 1006 is passed through, 1900 becomes 9899, and any other
            // code becomes 1000.
            if (errorCode == 1006) {
                initFailed(new QuaririaException(errorCode));
            } else if (errorCode == 1900) {
                initFailed(new QuaririaException(9899));
            } else {
                initFailed(new QuaririaException(1000));
            }
        }
    };

    /**
     * 在线校验
     *
     * @param configuration the mConfiguration
     */
    private void onlineVerify(QuaririaInitConfiguration configuration) {
        // On success init completes and the token time is stamped as now, which restarts the
        // 30-day offline window.
        RequestCenter.requestTokenData(getTokenRequest(configuration), new DisposeDataListener<TokenResponse>() {
            @Override
            public void onSuccess(TokenResponse responseObj) {
                LogUtils.d(InitBusiness.class, "在线获取SDK Token成功");
                initSuccess();
                AccountCache.getInstance().init(getAppContext())
                        .setSdkLoginTokenTime(System.currentTimeMillis())
                        .onSave(getAppContext());
            }

            @Override
            public void onFailure(OkHttpException error) {
                LogUtils.d(InitBusiness.class, "在线获取SDK Token失败," + error.toString());
                // Uses the message from the error-code table and falls back to the error's own
                // message when that is empty.
                String msg = QuaririaErrorCode.getErrorCodeDes(error.getErrorCode());
                initFailed(new QuaririaException(error.getErrorCode(), TextUtils.isEmpty(msg) ? error.getErrorMessage() : msg));
            }
        });
    }

    /**
     * platform dharma config
     */
    private void dharmaInit() {
        // Runs Dharma init again on a new thread, this time with the device id saved in
        // AccountCache.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Dharma.getInstance().init(mConfiguration.getUserId(), mConfiguration.getMobile(), mConfiguration.getAppId(), AccountCache.getInstance().getDeviceId());
            }
        }).start();

    }

    /**
     * 更新授权过期时间
     */
    private void refreshAuthorization() {
        // Runs after init has already succeeded. On success only the token time is stamped again;
        // a failure is just logged and leaves init as it is.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestCenter.requestTokenData(getTokenRequest(mConfiguration), new DisposeDataListener<TokenResponse>() {
                    @Override
                    public void onSuccess(TokenResponse tokenResponse) {
                        LogUtils.d(InitBusiness.class, "后台更新authorization成功");
                        AccountCache.getInstance().init(getAppContext())
                                .setSdkLoginTokenTime(System.currentTimeMillis())
                                .onSave(getAppContext());
                    }

                    @Override
                    public void onFailure(OkHttpException error) {
                        LogUtils.d(InitBusiness.class, "后台更新authorization失败 " + error.toString());
                    }
                });
            }
        }).start();
    }

    /**
     * Combines the configured user and mobile with the TA's UUIDs and device id, plus a sign taken
     * from the InitCache context.
     */
    private TokenRequest getTokenRequest(QuaririaInitConfiguration configuration) {
        String userId = configuration.getUserId();
        String mobileNo = configuration.getMobile();
        String taUUID = DKTAHelper.getInstance().getTaUUID();
        String teeUUID = DKTAHelper.getInstance().getTeeUUID();
        String deviceId = DKTAHelper.getInstance().getTaDeviceId();
        String sign = TokenSign.getInfo(InitCache.getInstance().getAppContext());
        return new TokenRequest(userId, mobileNo, deviceId, taUUID, teeUUID, sign);
    }

    /**
     * 离线校验
     */
    private int offlineVerify() {
        LogUtils.d(InitBusiness.class, "enter offline verify cache authorization");
        long startTime = AccountCache.getInstance().init(getAppContext()).getSdkLoginTokenTime();
        String authString = AccountCache.getInstance().init(getAppContext()).getSdkLoginToken();
        // 30 days is 2,592,000,000 ms. A token stamped 31 days ago fails and returns 1, and so
        // does an empty token. After a reset the time is 0, so the age check fails as well.
        boolean success = (!StringUtils.isEmpty(authString) && (System.currentTimeMillis() - startTime) <= 30L * 24 * 60 * 60 * 1000);
        return success ? 0 : 1;
    }

    /**
     * 初始化失败
     *
     * @param ex
     */
    private void initFailed(final QuaririaException ex) {
        // The flag is cleared at once on the calling thread, while the callbacks are posted so
        // they always run on the main thread.
        InitCache.getInstance().setIniting(false);
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (null != initQuaririaCallback) {
                    initQuaririaCallback.onError(ex);
                }
                if (null != vckInitCallback) {
                    vckInitCallback.onFailure(ex.toVckException());
                }
            }
        });
    }

    /**
     * 初始化成功
     *
     */
    private void initSuccess() {
        // Both flags are set before anything is posted, so any init() call from here on reports
        // success at once.
        InitCache.getInstance().setIniting(false);
        InitCache.getInstance().setInited(true);
        dharmaInit();
        // Records an analytics event with state 1 and an empty error code for this user.
        AnalyticsHelper.getInstance().addExecuteEvent("001012001", new AnalyticsValue().put("user_id", mConfiguration.getUserId()).put("state", 1).put("error_code", ""));
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (null != initQuaririaCallback) {
                    initQuaririaCallback.onSuccess();
                }
                if (null != vckInitCallback) {
                    vckInitCallback.onSuccess();
                }
            }
        });
    }

    /**
     * A null or empty token is ignored; otherwise it replaces the saved app login token.
     */
    public void updateAppToken(String customToken) {
        if (customToken != null && customToken.length() > 0) {
            AccountCache.getInstance().init(ContextProvider.context())
                    .setAppLoginToken(customToken)
                    .onSave(ContextProvider.context());
        }
    }
}
