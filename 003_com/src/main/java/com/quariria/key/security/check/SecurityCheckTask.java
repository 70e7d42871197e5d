/*
 * Runs a fixed sequence of environment probes on the AsyncTask thread and stops at the first
 * failure, publishing that probe's risk type. Unlike the nonce-based tasks, the direct reflective
 * probes receive 1 and pass only when they return 1. probeHook instead calls its helper on a
 * separate thread and waits on a shared lock for a PairCallback verdict. When every probe passes,
 * {0, 0} is published, and onProgressUpdate starts RootCheckTask. Otherwise the listener receives
 * the risk type, or a RuntimeException is thrown when there is no listener. EmulatorCheckTask
 * starts this task only when SDKConfigManager.isHookCheck() is true.
 */
package com.quariria.key.security.check;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.selvarel.util.loader.ClassResolver;
import com.selvarel.util.loader.callback.Callbacks;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.cache.AppStateCache;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.security.CheckListener;
import com.quariria.key.security.SecurityMessages;

import java.lang.ref.WeakReference;

/**
 * @Description: HOOK检测
 */
@SuppressLint("StaticFieldLeak")
final class SecurityCheckTask extends AsyncTask<Void, Integer, Boolean> {
    /**
     * May be null; then a failed probe ends in a RuntimeException on the UI thread.
     */
    private CheckListener listener;

    /**
     * Weak reference; doInBackground substitutes an app-wide context when it has been cleared.
     */
    private WeakReference<Context> contextRef;

    SecurityCheckTask(Context context, CheckListener listener) {
        this.listener = listener;
        contextRef = new WeakReference<>(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Monitor shared by probeHook's waiting caller, the worker thread and the callback for the
     * wait/notify handoff; each task instance has its own.
     */
    final Object lock = new Object();

    // Runs the hook probe on a separate thread and blocks until its callback reports back.
    private boolean probeHook(final Context context) {

        // One-element arrays let the anonymous worker and callback write results back, since
        // captured locals must be effectively final; hooked stays false unless the callback sets
        // it.
        final boolean[] hooked = new boolean[1];
        final Throwable[] failure = new Throwable[1];

        // The caller holds the lock from before the worker starts until wait() releases it, so
        // neither the callback's nor the catch block's notifyAll can run before the caller is
        // waiting, and the wake-up is not lost.
        synchronized (lock) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        try {
                            long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                            ((Class<?>) ClassResolver.resolve(
                                    (char) (1 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1)),
                                    13 - View.resolveSizeAndState(0, 0, 0), 258 + Gravity.getAbsoluteGravity(0, 0)))
                                    .getMethod("O00000o0", Context.class, Callbacks.PairCallback.class)
                                    .invoke(null, context, new Callbacks.PairCallback() {
                                        @Override
                                        public void accept(int okValue, int returnValue) {
                                            LogUtils.i("HookedCheck", "okValue is " + okValue + ", returnValue is " + returnValue);
                                            // Hooked means the two values differ: accept(1, 1)
                                            // gives false, accept(1, 0) gives true; the flag is
                                            // set before the lock is taken for the notify.
                                            hooked[0] = okValue != returnValue;
                                            synchronized (lock) {
                                                lock.notifyAll();
                                            }
                                        }
                                    });
                        } catch (Throwable e) {
                            Throwable cause;
                            Throwable thrown;
                            if ((cause = e.getCause()) != null) {
                                thrown = cause;
                            } else {
                                thrown = e;
                            }
                            throw thrown;
                        }
                    } catch (Throwable undeclared) {
                        // Errors from resolving or invoking the helper are stored rather than
                        // thrown, so the waiting caller is woken and rethrows them on its own
                        // thread.
                        synchronized (lock) {
                            failure[0] = undeclared;
                            lock.notifyAll();
                        }
                    }
                }
            }).start();

            try {
                // Blocks the background thread with no timeout until the callback notifies. An
                // exception thrown in the worker skips the callback, so the worker records it and
                // notifies instead.
                lock.wait();
            } catch (InterruptedException e) {
                // On interruption the trace is printed and the method goes on with whatever hooked
                // and failure hold at that point.
                e.printStackTrace();
            }

        }
        // A stored failure takes precedence over the hooked flag and leaves doInBackground through
        // its outer catch.
        if (failure[0] != null) {
            throw sneakyThrow(failure[0]);
        }
        return hooked[0];
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // values[0] is only logged; values[1] is the risk type, e.g. {9, 8} reports type 8.
        int index = values[0];
        int result = values[1];

        LogUtils.d("HookedCheck", "check index = " + index + ",result = " + result);

        // Type 0 continues with RootCheckTask, sharing this task's context and listener; any other
        // type ends the chain here.
        if (result == 0) {
            new RootCheckTask(contextRef.get(), listener).execute();
        } else {
            if (listener != null) {
                SecurityMessages.getRiskMessage(result);
                listener.onFail(result);
            } else {
                throw new RuntimeException(SecurityMessages.getRiskMessage(result));
            }
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            Context context;
            // A cleared reference falls back to InitBusiness's context, then to AppStateCache's;
            // the result may still be null.
            if (null == this.contextRef.get()) {
                Context c = InitBusiness.getAppContext();
                if (c == null) {
                    c = AppStateCache.getInstance().getAppContext();
                }
                context = c;
            } else {
                context = this.contextRef.get();
            }

            //调试开关
            int systemApp;
            // First probe, called with the context and 1; a reply other than 1 publishes {1, 1},
            // risk type 1, whose message concerns the debug switch.
            try {
                float minVolume = AudioTrack.getMinVolume();
                systemApp = (Integer) ((Class<?>) ClassResolver.resolve((char) (48090 - MeasureSpec.getMode(0)),
                        19 - ImageFormat.getBitsPerPixel(0),
                        184 + (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1)))
                        .getMethod("O000000o", Context.class, int.class).invoke(null, context, 1);
            } catch (Throwable e) {
                Throwable cause;
                Throwable thrown;
                if ((cause = e.getCause()) != null) {
                    thrown = cause;
                } else {
                    thrown = e;
                }

                throw thrown;
            }

            if (systemApp != 1) {
                publishProgress(new Integer[]{1, 1});
                return true;
            } else {
                //是否正在被调试
                int result_debugging = 1;

                // When SDKConfigManager disables debugging checks, this probe is skipped and the
                // preset 1 counts as a pass, so control goes straight to the signature probe.
                if (SDKConfigManager.isDebuggingCheck()) {
                    try {
                        result_debugging = (Integer) ((Class<?>) ClassResolver.resolve(
                                (char) (48090 + (ViewConfiguration.getScrollBarSize() >> 8)), 20 + Color.blue(0),
                                184 + (ViewConfiguration.getLongPressTimeout() >> 16)))
                                .getMethod("O00000o0", int.class).invoke(null, 1);
                    } catch (Throwable e) {
                        Throwable cause;
                        Throwable thrown;
                        if ((cause = e.getCause()) != null) {
                            thrown = cause;
                        } else {
                            thrown = e;
                        }

                        throw thrown;
                    }
                }

                // A reply other than 1 publishes risk type 2, the being-debugged message.
                if (result_debugging != 1) {
                    publishProgress(new Integer[]{3, 2});
                    return true;
                } else {
                    //Debug签名
                    int result_debuggingSig;

                    // Signature probe with the context and 1; a reply other than 1 publishes risk
                    // type 3.
                    try {
                        result_debuggingSig = (Integer) ((Class<?>) ClassResolver.resolve(
                                (char) (48090 - (ViewConfiguration.getTouchSlop() >> 8)),
                                20 - MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                                184 + (ViewConfiguration.getFadingEdgeLength() >> 16)))
                                .getMethod("O00000o", Context.class, int.class).invoke(null, context, 1);
                    } catch (Throwable e) {
                        Throwable cause;
                        Throwable thrown;
                        if ((cause = e.getCause()) != null) {
                            thrown = cause;
                        } else {
                            thrown = e;
                        }

                        throw thrown;
                    }


                    if (result_debuggingSig != 1) {
                        publishProgress(new Integer[]{4, 3});
                        return true;
                    } else {
                        //模拟器虚拟设备信息
                        int result_emulator;

                        // Emulator probe; a reply other than 1 publishes risk type 4.
                        try {
                            result_emulator = (Integer) ((Class<?>) ClassResolver.resolve(
                                    (char) (ViewConfiguration.getKeyRepeatDelay() >> 16),
                                    20 - KeyEvent.getDeadChar(0, 0), 204 - (android.os.Process.myPid() >> 22)))
                                    .getMethod("O000000o", Context.class, int.class).invoke(null, context, 1);
                        } catch (Throwable e) {
                            Throwable cause;
                            Throwable thrown;
                            if ((cause = e.getCause()) != null) {
                                thrown = cause;
                            } else {
                                thrown = e;
                            }

                            throw thrown;
                        }

                        //模拟器
                        if (result_emulator != 1) {
                            publishProgress(new Integer[]{5, 4});
                            return true;
                        } else {

                            // Reached only after the earlier probes passed; blocks this background
                            // thread until the worker reports, and a true result publishes {6, 5}.
                            boolean hooked = probeHook(context);

                            if (hooked) {
                                publishProgress(new Integer[]{6, 5});
                                return true;
                            }

                            int result_hook;
                            // Direct hook probe; a reply other than 1 publishes type 6, which
                            // SecurityMessages words the same as type 7.
                            try {
                                result_hook = (Integer) ((Class<?>) ClassResolver.resolve(
                                        (char) (48524 + MeasureSpec.getSize(0)),
                                        13 - (ViewConfiguration.getFadingEdgeLength() >> 16), 224 - Color.alpha(0)))
                                        .getMethod("O00000oO", Context.class, int.class).invoke(null, context, 1);
                            } catch (Throwable e) {
                                Throwable cause;
                                Throwable thrown;
                                if ((cause = e.getCause()) != null) {
                                    thrown = cause;
                                } else {
                                    thrown = e;
                                }

                                throw thrown;
                            }
                            if (result_hook != 1) {
                                publishProgress(new Integer[]{7, 6});
                                return true;
                            }

                            int n;
                            // This helper takes the context and two ints, both 1; a reply other
                            // than 1 publishes type 7.
                            try {
                                n = (Integer) ((Class<?>) ClassResolver.resolve(
                                        (char) (48524 - (android.os.Process.getThreadPriority(0) + 20 >> 6)),
                                        12 - ImageFormat.getBitsPerPixel(0), 224 - TextUtils.indexOf("", "", 0, 0)))
                                        .getMethod("O00000Oo", Context.class, int.class, int.class)
                                        .invoke(null, context, 1, 1);
                            } catch (Throwable e) {
                                Throwable cause;
                                Throwable thrown;
                                if ((cause = e.getCause()) != null) {
                                    thrown = cause;
                                } else {
                                    thrown = e;
                                }

                                throw thrown;
                            }
                            if (n != 1) {
                                publishProgress(new Integer[]{8, 7});
                                return true;
                            }

                            int result_virtualEnv;
                            // Last probe; a reply other than 1 publishes type 8, the
                            // virtual-environment message.
                            try {
                                long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                                result_virtualEnv = (Integer) ((Class<?>) ClassResolver.resolve(
                                        (char) (41379 - ExpandableListView.getPackedPositionGroup(0L)),
                                        19 + (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1),
                                        476 - TextUtils.getOffsetBefore("", 0)))
                                        .getMethod("O00000Oo", Context.class, int.class).invoke(null, context, 1);
                            } catch (Throwable e) {
                                Throwable cause;
                                Throwable thrown;
                                if ((cause = e.getCause()) != null) {
                                    thrown = cause;
                                } else {
                                    thrown = e;
                                }

                                throw thrown;
                            }
                            if (result_virtualEnv != 1) {
                                publishProgress(new Integer[]{9, 8});
                                return true;
                            }

                            // Reached only when each probe returned 1 and probeHook reported
                            // false, e.g. accept(1, 1) followed by three replies of 1.
                            publishProgress(new Integer[]{0, 0});
                            return true;
                        }
                    }
                }
            }
        } catch (Throwable undeclared) {
            // Failures from any probe, including one rethrown by probeHook, leave without a
            // publish, so no listener callback and no RootCheckTask follow.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * The unchecked cast to T is erased at runtime, so the original throwable, checked or not, is
     * thrown unchanged.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
