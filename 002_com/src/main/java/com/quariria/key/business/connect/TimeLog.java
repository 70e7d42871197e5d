/*
 * Logs elapsed times between checkpoints of one process, using a single static list of timestamps.
 * start clears the list and records the first time. dot logs the time since the previous
 * checkpoint and appends a new one. end does the same and also logs the total time since start.
 */
package com.quariria.key.business.connect;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.DKString;

import java.util.ArrayList;

/**
 * 阶段耗时统计类
 */
public class TimeLog {

    private static ArrayList<Long> time = new ArrayList<>();

    /**
     * When false, every public method returns without logging or recording anything.
     */
    private static final boolean ENABLE_LOG = true;

    private static final String TAG = "TimeLog";

    public static void start(String tag) {
        if (ENABLE_LOG) {
            LogUtils.d(TAG, tag);
            time.clear();
            time.add(System.currentTimeMillis());
        }
    }

    public static void dot(String tag) {
        if (ENABLE_LOG) {
            long timeLong = System.currentTimeMillis();
            long temp = timeLong - getLastTime();
            LogUtils.d(TAG, DKString.format(tag + ", 上一阶段耗时时长:%d毫秒", temp));
            time.add(timeLong);
        }
    }

    public static void end(String tag) {
        if (ENABLE_LOG) {
            long timeLong = System.currentTimeMillis();
            long temp = timeLong - getLastTime();
            LogUtils.d(TAG, DKString.format(tag + ", 上一阶段耗时时长:%d毫秒", temp));
            temp = timeLong - getFirstTime();
            LogUtils.d(TAG, DKString.format(tag + ", 总时长:%d毫秒", temp));
            time.add(timeLong);
        }
    }

    /**
     * With an empty list this returns 0, so a dot or end before any start logs the full current
     * epoch milliseconds as the stage duration.
     */
    private static long getLastTime() {
        return time.size() == 0 ? 0 : time.get(time.size() - 1);
    }

    private static long getFirstTime() {
        return time.size() == 0 ? 0 : time.get(0);
    }
}
