/*
 * Base for delayed retries run through the Handler from MainHandler and capped by
 * getMaxRetryCount. scheduleRetry cancels any pending retryTask, counts the attempt and posts the
 * task, which calls onRetry after the delay. reset and release both cancel the pending task and
 * zero the counter, so a new retry round should start with reset.
 */
package com.quariria.key.ble.retry;

import android.os.Handler;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.MainHandler;

import java.util.Observable;

public abstract class AsyncRetryHelper extends Observable {

    /**
     * Counts scheduleRetry calls since the last reset or release, including calls that were
     * refused.
     */
    private int retryCount = 0;

    /**
     * 最大重试次数，在抽象类的子类中定义
     */
    protected abstract int getMaxRetryCount();

    /**
     * 延迟之后执行业务方法
     */
    public abstract void onRetry();

    /**
     * 初始化及重置-最好在重试动作之前执行!!!
     */
    public final void reset() {
        try {
            Handler handler = MainHandler.getInstance();
            if (null == handler) {
                throw new QuaririaException("MainHandler is null !!!");
            }
            // Cancels a retry still pending from an earlier round so it cannot fire after the
            // reset.
            handler.removeCallbacks(retryTask);
        } catch (Exception e) {
            LogUtils.e("AsyncRetryHelper", "init Error " + e.getMessage());
        }
        // The counter is zeroed even when the Handler could not be reached.
        retryCount = 0;
    }

    /**
     * 释放
     */
    public final void release() {
        try {
            Handler handler = MainHandler.getInstance();
            if (null == handler) {
                throw new QuaririaException("MainHandler is null !!!");
            }
            handler.removeCallbacks(retryTask);
        } catch (Exception e) {
            LogUtils.e("AsyncRetryHelper", "release Error " + e.getMessage());
        }
        retryCount = 0;
    }

    /**
     * 指定时间之后+次数检查成功 =》 onRetry将被启用执行
     *
     * @param delay 延迟指定时间之后执行
     * @return 是否成功，Handler不可用则失败，次数超过阈值则失败
     */
    public final boolean scheduleRetry(long delay) {
        try {
            Handler handler = MainHandler.getInstance();
            if (null == handler) {
                throw new QuaririaException("MainHandler is null !!!");
            }
            // Keeps at most one retryTask queued; scheduling again replaces the pending one.
            handler.removeCallbacks(retryTask);
        } catch (Exception e) {
            LogUtils.e("AsyncRetryHelper", "callRetry Error " + e.getMessage());
            return false;
        }
        // The counter is pre-incremented, so with a maximum of 3 the first three calls post and
        // the fourth returns false; the counter keeps rising until reset.
        if (++retryCount > getMaxRetryCount()) {
            return false;
        }
        // A negative delay is clamped to 0, so the task runs on the Handler's next pass.
        if (delay < 0) {
            delay = 0;
        }
        Handler handler = MainHandler.getInstance();
        return handler.postDelayed(retryTask, delay);
    }

    /**
     * One Runnable instance per helper, so removeCallbacks always matches the task that was
     * posted.
     */
    private Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            onRetry();
        }
    };

}
