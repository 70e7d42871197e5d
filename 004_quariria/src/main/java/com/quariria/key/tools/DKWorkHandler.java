/*
 * Runs posted Runnables on one shared background HandlerThread, which the holder class creates and
 * starts on the first getInstance call. Until the thread's looper is ready, post parks work in
 * cacheQueue. onLooperPrepared then builds workHandler and flushes the queue. Both steps hold the
 * cacheQueue lock, so each runnable is either queued or posted directly and FIFO order is kept.
 */
package com.quariria.key.tools;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayDeque;
import java.util.Queue;

public class DKWorkHandler extends HandlerThread {
    /**
     * volatile so that postDelayed and release, which read it without the lock, see the handler
     * assigned on the worker thread.
     */
    private volatile Handler workHandler;

    private Queue<Runnable> cacheQueue = new ArrayDeque<>();

    private DKWorkHandler(String name) {
        super(name);
        start();
    }

    public static DKWorkHandler getInstance() {
        return Holder.holder;
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        synchronized (cacheQueue) {
            workHandler = new Handler(getLooper());
            // 处理之前还没有就绪完成时缓存的消息
            while (!cacheQueue.isEmpty()) {
                workHandler.post(cacheQueue.poll());
            }
        }
    }

    public void post(Runnable runnable) {
        synchronized (cacheQueue) {
            if (null != workHandler) {
                workHandler.post(runnable);
            } else {
                cacheQueue.add(runnable);
            }
        }
    }

    public void postDelayed(Runnable runnable, long delayMs) {
        if (null != workHandler) {
            workHandler.postDelayed(runnable, delayMs);
        }
    }

    public void release() {
        if (null != workHandler) {
            if (null != workHandler.getLooper()) {
                workHandler.getLooper().quit();
            }
            workHandler.removeCallbacksAndMessages(null);
        }
    }

    private static class Holder {
        private static DKWorkHandler holder = new DKWorkHandler("dk_work_thread");
    }
}
