/*
 * Runs the second stage of init on a background thread. It initializes StrategyManager, then
 * creates a checker object and calls its method with the context, resolving both through
 * ClassResolver and reflection. A nonzero result clears enabled and posts error 1000. A zero
 * result posts work to the main handler: it loads the config, marks init in progress but not
 * ready, requests location and posts SdkStartTask. Any throwable leaves run unchecked.
 */
package com.quariria.key.business;

import android.content.Context;
import android.media.AudioTrack;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.selvarel.util.loader.ClassResolver;
import com.quariria.key.business.init.QuaririaInitConfiguration;
import com.quariria.key.cache.AppStateCache;
import com.quariria.key.compat.stone.business.location.LocationHelper;
import com.quariria.key.components.dependence.telemetry.StrategyManager;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.ConfigJsonManager;
import com.quariria.key.config.QuaririaVersionInfo;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.sdk.SDKInfo;
import com.quariria.key.tools.MainHandler;
import com.quariria.key.util.AssetReader;

final class RuntimeCheckTask implements Runnable {

    final InitBusiness initBusiness;

    final QuaririaInitConfiguration configuration;

    final Context context;

    RuntimeCheckTask(InitBusiness businees, QuaririaInitConfiguration configuration, Context context) {
        this.initBusiness = businees;
        this.configuration = configuration;
        this.context = context;
    }

    @Override
    public void run() {
        // StrategyManager receives the configuration's device id, which may be empty.
        // StrategyInitTask later initializes it again with the id cached in AccountCache.
        try {
            // 初始化策略
            StrategyManager.getInstance().init(configuration.getUserId(),
                    configuration.getMobile(),
                    configuration.getAppId(),
                    configuration.getDeviceId());

            // 运行环境检测, 检测类通过反射加载
            Object checker;
            try {
                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                float maxVolume = AudioTrack.getMaxVolume();
                // The three ClassResolver arguments are computed from platform calls at run time.
                // Changing any of these expressions may change which class is resolved.
                checker = ((Class<?>) ClassResolver.resolveClass((char) (packedPositionForGroup < 0L ? -1
                        : packedPositionForGroup == 0L ? 0 : 1),
                        26 + (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1), 1115 - MotionEvent.axisFromString("")))
                        .getDeclaredConstructor().newInstance();
            } catch (Throwable e) {
                // Reflection wraps failures, for example in InvocationTargetException. The cause,
                // when present, is rethrown so the outer catch sees the underlying error.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }

            int result;
            try {
                Object[] args = {context};
                // The method is looked up on a separately resolved class and invoked on the
                // checker. The Integer result is unboxed, so a null return would throw.
                result = (Integer) ((Class<?>) ClassResolver.resolveClass((char) TextUtils.getTrimmedLength(""),
                        27 + (ViewConfiguration.getLongPressTimeout() >> 16), 1116 - TextUtils.indexOf("", "", 0, 0)))
                        .getMethod("O00000oO", Context.class).invoke(checker, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }

            // Only 0 counts as a pass. Any other value ends init with error 1000, posted to the
            // main handler.
            if (result != 0) {
                LogUtils.i(this,"runtime check result is "+result);
                AppStateCache.getInstance().setEnabled(false);
                initBusiness.postError(new QuaririaException(1000));
            } else {

                ((Handler) MainHandler.getInstance()).post( new Runnable() {
                    @Override
                    public void run() {
                        // 加载assert/config.json,设置接口数据路径
                        String content = AssetReader.read(context, "sdkConfig.json");
                        // The load result is only logged, so initialization continues even when
                        // the config fails to load.
                        boolean stat = ConfigJsonManager.loadConfigJson(content);
                        LogUtils.d("InitBusiness", "加载configJson结果" + stat);

                        ConfigJsonManager.updateConfig(""); // 初始化为空
                        // Enabled true makes repeated init calls be dropped until enableInit
                        // clears it. Ready stays false until the install listener or the token
                        // listener sets it.
                        AppStateCache.getInstance().setEnabled(true);
                        AppStateCache.getInstance().setReady(false);

                        // 定位Task
                        LocationHelper.getInstance().requestLocation(context, null);
                        LogUtils.d(InitBusiness.class, "init() end... \n" + SDKInfo.getDetail(context));

                        ((Handler) MainHandler.getInstance()).post(new SdkStartTask(initBusiness));
                        QuaririaVersionInfo.getInstance().setServerVersion();

                    }
                });

            }
        } catch (Throwable thrown) {
            // Rethrows any throwable unchanged out of run, which cannot declare checked
            // exceptions. No error callback is posted for it.
            throw RuntimeCheckTask.<RuntimeException>sneakyThrow(thrown);
        }
    }

    // 在不声明受检异常的情况下原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the original object is thrown as is. The declared
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
