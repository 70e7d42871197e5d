/*
 * Logs elapsed times between named points, kept in one shared static list of timestamps. start
 * clears the list and records the first point. logLap logs the gap since the last point, and
 * logTotal also logs the gap since the first.
 */
package com.quariria.key.business.vehicle;

import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.DKString;

import java.util.ArrayList;

public final class TimeLogger {
    /**
     * 耗时记录
     */
    private static ArrayList<Long> timestamps = new ArrayList<>();

    /**
     * 开始记录
     */
    public static void start(String msg) {
        LogUtils.d("TimeLog", msg);
        timestamps.clear();
        timestamps.add(System.currentTimeMillis());
    }

    /**
     * 记录时间
     */
    public static void logLap(String msg) {
        long currentTimeMillis = System.currentTimeMillis();
        // Without a prior start the list is empty, so the logged gap is the full epoch millisecond
        // value.
        long lastPointMillis = timestamps.size() == 0 ? 0 : timestamps.get(timestamps.size() - 1);
        LogUtils.d("TimeLog", DKString.format(msg + ", 上一阶段耗时时长:%d毫秒", currentTimeMillis - lastPointMillis));
        timestamps.add(currentTimeMillis);
    }

    /**
     * 记录时间并打印日志
     */
    public static void logTotal(String msg) {
        long currentTimeMillis = System.currentTimeMillis();
        long lastPointMillis = timestamps.size() == 0 ? 0 : timestamps.get(timestamps.size() - 1);
        LogUtils.d("TimeLog", DKString.format(msg + ", 上一阶段耗时时长:%d毫秒", currentTimeMillis - lastPointMillis));

        long firstPointMillis = timestamps.size() == 0 ? 0 : timestamps.get(0);
        LogUtils.d("TimeLog", DKString.format(msg + ", 总时长:%d毫秒", currentTimeMillis - firstPointMillis));

        // logTotal also appends its point, so later laps measure from it.
        timestamps.add(currentTimeMillis);
    }
}
