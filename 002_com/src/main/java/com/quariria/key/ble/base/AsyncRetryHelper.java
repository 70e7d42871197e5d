/*
 * Runs a subclass's onStart again and again, up to a set number of times, on the main-thread
 * Handler from MainHandler. A subclass calls callRetry, usually from inside onStart, to queue the
 * shared runnable after a delay. Each call counts against getTotalRetryTime, and once the count
 * passes that total nothing more is queued. init and release both drop any queued run and reset
 * the count, so a new sequence should begin with init.
 */
package com.quariria.key.ble.base;

import android.os.Handler;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.tools.MainHandler;

import java.util.Observable;

/**
 * 异步重试的帮助类
 */
public abstract class AsyncRetryHelper extends Observable {
    private static final String TAG = "AsyncRetryHelper";
    /**
     * Counts callRetry calls since the last init or release, including the call that is refused.
     */
    private int retryTime = 0; //重试的次数
    /**
     * A single shared instance, so removeCallbacks can cancel exactly what postDelayed queued.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            onStart();
        }
    };

    /**
     * 初始化
     */
    public void init() {
        try {
            removePendingAction();
        } catch (Exception e) {
            LogUtils.e(TAG, "init Error " + e.getMessage());
        }
        retryTime = 0;
    }

    /**
     * 释放
     */
    public void release() {
        try {
            removePendingAction();
        } catch (Exception e) {
            LogUtils.e(TAG, "release Error " + e.getMessage());
        }
        retryTime = 0;
    }

    /**
     * 设置重试
     *
     * @param time 重试的时间，单位毫秒
     * @return true 成功，false 失败
     */
    protected boolean callRetry(long time) {
        try {
            removePendingAction();
        } catch (Exception e) {
            LogUtils.e(TAG, "callRetry Error " + e.getMessage());
            // When no handler is available, returns false before the count moves.
            return false;
        }

        // The count rises before the limit test: with a total of 3, the first three calls post and
        // the fourth returns false.
        retryTime++;

        if (retryTime > getTotalRetryTime()) {
            return false;
        }

        if (time < 0) {
            time = 0;
        }
        // Returns the Handler's own postDelayed result, so false here also means the run was not
        // queued.
        return MainHandler.getInstance().postDelayed(runnable, time);
    }

    /**
     * 重试动作功能列表
     */
    public abstract void onStart();

    /**
     * 该任务的总次数
     */
    protected abstract int getTotalRetryTime();

    /**
     * 移除当前任务
     *
     * @throws QuaririaException 异常
     */
    private void removePendingAction() throws QuaririaException {
        Handler handler = MainHandler.getInstance();
        if (null == handler) {
            throw new QuaririaException("MainHandler is null !!!");
        }
        handler.removeCallbacks(runnable);
    }
}
