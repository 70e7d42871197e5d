/*
 * Follows app foreground and background through activity lifecycle callbacks, and opens, closes
 * and reports AnalyticsSession records. When the started-activity count falls to 0,
 * updateForeground(true) reloads remote config and schedules backgroundTask, which closes and
 * reports the session after 30 seconds unless an activity starts first. When the created-activity
 * count falls to 0, the live session is closed and reported at once. All delayed work goes through
 * one Handler on the constructing thread's Looper.
 */
package com.quariria.ares.session;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.quariria.ares.analytics.AresManagerImpl;
import com.quariria.ares.core.AresManager;
import com.quariria.ares.core.AresSdk;
import com.quariria.ares.core.UploadParams;
import com.quariria.ares.log.AnalyticsLogger;

public class SessionTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, the delay before sessionTimeoutTask runs after each
     * createSession.
     */
    private static final long SESSION_TIMEOUT_MS = 30 * 60 * 1000;
    /**
     * 30,000 ms that the app may stay in the background before backgroundTask ends the session.
     */
    private static final long BACKGROUND_DELAY_MS = 30 * 1000;

    /**
     * Incremented on every start, but onActivityStopped decrements it only once
     * launchActivityStopped is set, starting with the launch activity's own stop.
     */
    private int startedActivityCount;
    private int createdActivityCount;
    //最初启动的Activity的类名
    private String launchActivityName;
    //最初启动的 Activity 是否已经执行 onActivityStopped
    private boolean launchActivityStopped;
    //true代表处于后台,false代表处于前台
    private boolean foreground = true;

    private UploadParams config;
    private AnalyticsSession session;
    private Handler handler;
    //session 超时任务（空实现）
    private Runnable sessionTimeoutTask = new Runnable() {
        @Override
        public void run() {
        }
    };

    //app在后台延迟三十秒执行的任务
    private Runnable backgroundTask = new Runnable() {
        @Override
        public void run() {
            // Cancels the pending timeout so it cannot fire for a session that is being ended
            // here.
            handler.removeCallbacks(sessionTimeoutTask);

            if (session != null) {
                session.setClosedTime(String.valueOf(System.currentTimeMillis()));
                reportSession(session);
            }
            session = null;
            AnalyticsLogger.logDebug("应用退到后台，session失效");

        }

    };

    /**
     * 构造函数
     *
     * @param config 配置参数
     */
    public SessionTracker(UploadParams config) {
        // The no-argument Handler binds to the current thread's Looper, so the tracker must be
        // built on a thread that has one.
        handler = new Handler();
        this.config = config;
        session = createSession();
    }

    /**
     * 更新状态, 切换到后台时重新加载一次config
     *
     * @param foreground true 表示进入后台
     */
    private void updateForeground(boolean foreground) {
        // Acts only on a change of state. Example: launch activity A starts B (count 2); A stops
        // (count 1, no change); B stops (count 0), and true posts backgroundTask. Any start within
        // 30 s passes false and removes the task.
        if (this.foreground != foreground) {
            this.foreground = foreground;
            if (this.foreground) {
                AresSdk.getManager().reloadRemoteConfig();
                // 将此线程加入到内部队列中，30s后执行。
                // 切换到后台如果 30s之后还没切回来 退出session
                handler.postDelayed(backgroundTask, BACKGROUND_DELAY_MS);
            } else {
                // 回到前台，取消后台任务，session不失效
                handler.removeCallbacks(backgroundTask);
                // A session ended by backgroundTask or by the destroy path is replaced when the
                // app returns.
                if (session == null) {
                    session = createSession();
                }
            }
        }
    }


    /**
     * Reports any current session and restarts the 30-minute timeout. The caller must store the
     * returned session.
     */
    private AnalyticsSession createSession() {
        if (session != null) {
            // 关闭并上报旧 session
            session.setClosedTime(String.valueOf(System.currentTimeMillis()));
            reportSession(session);
        }
        handler.removeCallbacks(sessionTimeoutTask);
        // 将此线程加入到内部队列中，30分钟后执行。
        // 如果 退出session前 执行过一次createSession 则取消此任务
        handler.postDelayed(sessionTimeoutTask, SESSION_TIMEOUT_MS);

        return new AnalyticsSession(config);
    }

    private void reportSession(AnalyticsSession session) {
        AresManager manager = AresSdk.getManager();
        // Only an AresManagerImpl can take the record; with any other manager the session is
        // dropped unreported.
        if (manager instanceof AresManagerImpl) {
            AnalyticsLogger.logInfo("AnalyticsTagSession", "GenerateSession[" + session + "]");
            ((AresManagerImpl) manager).addRecord(session, "");
        }
    }

    /**
     * Recreates a session after one was closed, so this never returns null.
     */
    public AnalyticsSession getSession() {
        if (session == null) {
            session = createSession();
        }
        return session;
    }

    //统计已创建的 Activity 数量
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        createdActivityCount++;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (launchActivityName == null) {
            launchActivityName = activity.getClass().getName();
        }
        startedActivityCount++;
        updateForeground(false);
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (launchActivityName != null && launchActivityName.equals(activity.getClass().getName())) {
            launchActivityStopped = true;
        }
        // 最初的 Activity onStop 之后才开始计数
        if (launchActivityStopped) {
            startedActivityCount--;
            updateForeground(startedActivityCount == 0);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only destructions after the launch activity stopped are subtracted, while creations
        // before that point were all counted.
        if (launchActivityStopped) {
            createdActivityCount--;
            //所有 Activity 都已销毁 并且 当前的 session 存在时，关闭并上报 session
            if (createdActivityCount == 0 && session != null) {
                session.setClosedTime(String.valueOf(System.currentTimeMillis()));
                reportSession(session);
                session = null;
            }
        }
    }

}
