/*
 * Runs a root check on a background thread and reports through a CheckListener. doInBackground
 * calls runRootCheck, which starts a second thread that invokes a reflectively loaded method with
 * a PairCallback. runRootCheck then waits on lock until the callback or a failure wakes it. Its
 * boolean answer becomes a published pair, and on the main thread a zero result starts
 * VirtualEnvironmentCheckTask with the same context and listener, while a nonzero result goes to
 * onFail, or is thrown when no listener is set.
 */
package com.quariria.key.security.check;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.selvarel.util.loader.ClassResolver;
import com.selvarel.util.loader.callback.Callbacks;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.cache.AppStateCache;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.security.CheckListener;
import com.quariria.key.security.SecurityMessages;

import java.lang.ref.WeakReference;

final class RootCheckTask extends AsyncTask<Void, Integer, Boolean> {
    private CheckListener callback;
    private WeakReference<Context> contextRef;
    /**
     * This monitor is shared by the waiting task thread and the worker thread; both the callback
     * and the catch block notify on it.
     */
    final Object lock = new Object();

    RootCheckTask(Context context, CheckListener listener) {
        this.callback = listener;
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected final void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        int index = values[0];
        int result = values[1];
        // Only values[1] decides the outcome; values[0] appears in the log alone.
        LogUtils.d("RootCheck", "check index = " + index + ",result = " + result);
        CheckListener listener;
        if (result == 0) {
            (new VirtualEnvironmentCheckTask(this.contextRef.get(), this.callback)).execute(new Void[0]);
        } else if (this.callback != null) {
            listener = this.callback;
            SecurityMessages.getRiskMessage(result);
            listener.onFail(result);
        } else {
            throw new RuntimeException(SecurityMessages.getRiskMessage(result));
        }

    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        Context context;
        if (null == this.contextRef.get()) {
            // A cleared reference falls back to InitBusiness, then to AppStateCache, and the
            // context can still end up null.
            context = InitBusiness.getAppContext();
            if (context == null) {
                AppStateCache.getInstance();
                context = AppStateCache.getAppContext();
            }
        } else {
            context = this.contextRef.get();
        }

        // True means rooted and is reported as result 5; false publishes zero so the next check
        // starts.
        if (this.runRootCheck(context)) {
            this.publishProgress(new Integer[]{6, 5});
        } else {
            this.publishProgress(new Integer[]{0, 0});
        }

        return true;
    }

    // Runs the check on a worker thread and blocks until its callback reports back.
    private boolean runRootCheck(final Context context) {
        // A one-element array lets the anonymous callback, which can capture only effectively
        // final locals, store the answer for the waiting thread.
        final boolean[] rooted = new boolean[1];
        // The lock is held while the worker starts and is released only by wait(), so the worker's
        // notifyAll cannot run before this thread waits, and the wakeup cannot be lost.
        synchronized (this.lock) {
            (new Thread(new Runnable() {
                @Override
                public final void run() {
                    Callbacks.PairCallback resultCallback = new Callbacks.PairCallback() {
                        @Override
                        public final void accept(int okValue, int returnValue) {
                            // Equal values mean not rooted; for example, okValue 1 and returnValue
                            // 1 give false, and any difference marks the device as rooted.
                            rooted[0] = okValue != returnValue;
                            LogUtils.i("RootCheck", "okValue is " + okValue + ", returnValue is " + returnValue);
                            // Notifying under the lock also makes the write to rooted visible to
                            // the thread that reacquires it after wait().
                            synchronized (lock) {
                                lock.notifyAll();
                            }

                        }
                    };
                    try {
                        ((Class<?>) ClassResolver.resolve((char) (16777216 + Color.rgb(0, 0, 0)),
                                13 - (android.os.Process.myPid() >> 22),
                                257 + Long.signum(SystemClock.uptimeMillis())))
                                .getMethod("O00000o0", Context.class, Callbacks.PairCallback.class)
                                .invoke(null, context, resultCallback);
                    } catch (Throwable e) {
                        // This unwraps the InvocationTargetException from invoke; failures that
                        // carry no cause are rethrown themselves.
                        Throwable cause = e.getCause();
                        // An exception here ends only the spawned thread. The callback never
                        // fires, so the waiting thread is woken here instead.
                        synchronized (lock) {
                            lock.notifyAll();
                        }
                        throw rethrow(cause != null ? cause : e);
                    }
                }
            })).start();

            try {
                // wait() has no timeout, so this thread blocks until the callback or the catch
                // block notifies it.
                this.lock.wait();
            } catch (InterruptedException e) {
                // On an interrupt, the stack trace is printed and rooted[0] is returned as it
                // stands, which is false unless the callback has already set it.
                e.printStackTrace();
            }
        }
        return rooted[0];
    }

    // Throws the given throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so any throwable passes through
        // undeclared.
        throw (T) thrown;
    }
}
