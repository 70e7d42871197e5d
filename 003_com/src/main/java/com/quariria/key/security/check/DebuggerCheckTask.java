/*
 * Runs a debugger check on a background thread and reports the outcome through a CheckListener.
 * doInBackground sends a random challenge to a method loaded by reflection, then optionally to a
 * second one when SDKConfigManager.isDebuggingCheck allows it, and publishes an index and result
 * pair. onProgressUpdate handles that pair on the main thread: a zero result starts
 * DebugKeyCheckTask with the same context and listener, and a nonzero result goes to onFail, or is
 * thrown when no listener is set.
 */
package com.quariria.key.security.check;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

import com.selvarel.util.loader.ClassResolver;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.cache.AppStateCache;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.security.CheckListener;
import com.quariria.key.security.SecurityMessages;

import java.lang.ref.WeakReference;

public final class DebuggerCheckTask extends AsyncTask<Void, Integer, Boolean> {
    private CheckListener callback;
    /**
     * A weak reference lets the context be collected while the task is pending; doInBackground
     * falls back to application contexts once it has been cleared.
     */
    private WeakReference<Context> contextRef;

    public DebuggerCheckTask(Context context, CheckListener listener) {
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
        // values[0] is only logged and values[1] picks the branch, so each publishProgress call
        // must pass both; for example {1, 1} ends in onFail(1).
        int index = values[0];
        int result = values[1];
        LogUtils.d("DebuggerCheck", "check index = " + index + ",result = " + result);
        CheckListener listener;
        // Zero means every check in doInBackground passed, so the chain continues with a task that
        // gets the context only if it has not been collected yet.
        if (result == 0) {
            (new DebugKeyCheckTask(this.contextRef.get(), this.callback)).execute(new Void[0]);
        } else if (this.callback != null) {
            listener = this.callback;
            SecurityMessages.getRiskMessage(result);
            listener.onFail(result);
        } else {
            // With no listener, the risk becomes an exception thrown on the main thread, where
            // AsyncTask delivers progress updates.
            throw new RuntimeException(SecurityMessages.getRiskMessage(result));
        }

    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        final Context context;
        // If the reference was cleared, the context comes from InitBusiness, then from
        // AppStateCache; it may still be null and is passed on as it is.
        if (null == this.contextRef.get()) {
            Context appContext = InitBusiness.getAppContext();
            if (appContext == null) {
                AppStateCache.getInstance();
                appContext = AppStateCache.getAppContext();
            }

            context = appContext;
        } else {
            context = this.contextRef.get();
        }

        // random challenge that the check has to hand back unchanged
        int challenge = (int) (Math.random() * 999.0);
        // Math.random() is in [0, 1), so the challenge runs from 0 to 998; for example, 0.5 gives
        // 499.5, which truncates to 499, and the check passes only if the call returns 499.
        int response;
        try {
            response = (Integer) ((Class<?>) ClassResolver.resolve((char) (48091 + MotionEvent.axisFromString("")),
                    19 - TextUtils.indexOf("", '0'), 184 - Color.blue(0)))
                    .getMethod("O000000o", Context.class, int.class).invoke(null, context, challenge);
        } catch (Throwable e) {
            // Method.invoke wraps an exception from the called method in an
            // InvocationTargetException, so its cause is rethrown; reflective failures such as a
            // missing method have no cause and are rethrown as they are.
            Throwable cause = e.getCause();
            throw rethrow(cause != null ? cause : e);
        }
        // A mismatch publishes result 1 and skips the second check.
        if (response != challenge) {
            this.publishProgress(new Integer[]{1, 1});
            return true;
        }

        // Starting from the challenge means the comparison below passes whenever the configuration
        // turns the second check off.
        int echoed = challenge;
        if (SDKConfigManager.isDebuggingCheck()) {
            try {
                echoed = (Integer) ((Class<?>) ClassResolver.resolve(
                        (char) (48091 + Long.signum(ExpandableListView.getPackedPositionForChild(0, 0))),
                        19 + Long.signum(android.os.Process.getElapsedCpuTime()),
                        184 - Gravity.getAbsoluteGravity(0, 0)))
                        .getMethod("O00000o0", int.class).invoke(null, challenge);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                throw rethrow(cause != null ? cause : e);
            }
        }
        if (echoed != challenge) {
            // Result 2 marks a failure of the second check.
            this.publishProgress(new Integer[]{3, 2});
            return true;
        }

        this.publishProgress(new Integer[]{0, 0});
        return true;
    }

    // Throws the given throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased and T is inferred as RuntimeException at each call site, so checked
        // exceptions pass without a throws clause; the return type only lets callers write throw
        // rethrow(...) so the compiler sees the path end.
        throw (T) thrown;
    }
}
