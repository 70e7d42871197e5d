package com.quariria.key.security.runtime;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.security.runtime.check.DebuggerCheckDelegate;

import java.util.concurrent.CountDownLatch;

/**
 * 运行环境检查：调试、调试证书、模拟器、(Hook)、Root、虚拟环境，依次由check包中的各Delegate执行.
 * When the runtime check is switched off (QuaririaSdkConfig.setRunTimeCheck) the environment
 * counts as safe.
 */
public class DKRuntime {

    private static final String TAG = "DKRuntime";

    /**
     * 检查结果回调，在主线程回调.
     */
    public interface Callback {

        void onSuccess();

        /**
         * @param code        不安全因素编码(1~8)
         * @param description 描述
         */
        void onError(int code, String description);
    }

    /**
     * 异步检查. With a null callback a failed stage throws on the main thread.
     */
    public void check(Context context, Callback callback) {
        if (!SDKConfigManager.isRuntimeCheck()) {
            if (null != callback) {
                callback.onSuccess();
            }
            return;
        }
        new DebuggerCheckDelegate(context, callback).execute();
    }

    /**
     * 同步检查，阻塞调用线程直到检查结束，不能在主线程调用.
     *
     * @return 0 安全；否则为不安全因素编码，等待被中断时为-1
     */
    public int check(final Context context) {
        if (!SDKConfigManager.isRuntimeCheck()) {
            return 0;
        }
        final int[] result = new int[]{0};
        final CountDownLatch latch = new CountDownLatch(1);
        final Callback callback = new Callback() {
            @Override
            public void onSuccess() {
                latch.countDown();
            }

            @Override
            public void onError(int code, String description) {
                LogUtils.i(TAG, "runtime check failed, code = " + code + ", " + description);
                result[0] = code;
                latch.countDown();
            }
        };
        // The stages are AsyncTasks, which start from the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                check(context, callback);
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            LogUtils.e(TAG, "runtime check interrupted");
            Thread.currentThread().interrupt();
            return -1;
        }
        return result[0];
    }
}
