/*
 * Runs the virtual-environment step the same way as the other tasks: it passes the context and a
 * random value in 0..998 to a reflectively loaded static method, here O00000Oo. Any return value
 * other than the value passed publishes (9, 8); an equal value publishes (0, 0). onProgressUpdate
 * runs on the UI thread and ends the chain, so no further task is started from here.
 */
package com.quariria.key.check.task;

import android.content.Context;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;

import com.shield.core.loader.ReflectionLoader;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.check.ThreatMessage;
import com.quariria.key.check.ResultListener;
import com.quariria.key.components.implementation.log.LogUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

/**
 * Virtual-environment step and the last step of the chain. A zero result calls onDone,
 * which fires nothing if there is no listener.
 */
final class VirtualEnvCheckTask extends AsyncTask<Void, Integer, Boolean> {
    private WeakReference<Context> contextRef;
    private ResultListener listener;

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }

    VirtualEnvCheckTask(Context context, ResultListener listener) {
        this.listener = listener;
        this.contextRef = new WeakReference(context);
    }

    protected final Boolean doInBackground(Void... params) {
        Context context;
        // The weak reference may be cleared, and then the SDK's app context is used, which can
        // itself be null.
        if (null == this.contextRef.get()) {
            context = InitBusiness.getAppContext();
        } else {
            context = (Context) this.contextRef.get();
        }
        int check_b = (int) (Math.random() * 999.0d);
        int result;
        try {
            Object[] objArr = new Object[]{context, check_b};
            Method method = ((Class) ReflectionLoader.loadClass(View.combineMeasuredStates(0, 0) + 20, 490 - View.MeasureSpec.getSize(0), (char) KeyEvent.getDeadChar(0, 0))).getMethod("O00000Oo", new Class[]{Context.class, Integer.TYPE});
            // A non-Integer return fails the cast, and a null return fails on unboxing; either
            // error lands in the catch below.
            result = ((Integer) method.invoke(null, objArr)).intValue();
        } catch (Throwable e) {
            // Unwrapping the cause passes on the target method's own exception rather than the
            // reflection wrapper.
            Throwable cause = e.getCause();
            if (cause != null) {
                throw rethrow(cause);
            } else {
                throw rethrow(e);
            }
        }
        // The check passes only when it returns the value it was given
        if (result != check_b) {
            // The returned Boolean is true on both paths, so callers learn the outcome only from
            // the published code.
            publishProgress(new Integer[]{Integer.valueOf(9), Integer.valueOf(8)});
            return Boolean.valueOf(true);
        }
        publishProgress(new Integer[]{Integer.valueOf(0), Integer.valueOf(0)});
        return Boolean.valueOf(true);
    }

    @Override
    protected final void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        int result_index = values[0].intValue();
        int result = values[1].intValue();
        LogUtils.d("VirtualEnvironmentCheck", "check index = " + result_index + ",result = " + result);
        // A zero code calls onDone when a listener is present and otherwise returns silently.
        if (result == 0) {
            if (this.listener != null) {
                this.listener.onDone();
                return;
            }
            return;
        }
        if (this.listener != null) {
            ThreatMessage.describeThreat(result);
            this.listener.onError(result);
            return;
        }
        // Without a listener, a nonzero code is thrown on the UI thread with its ThreatMessage
        // description as the message.
        throw new RuntimeException(ThreatMessage.describeThreat(result));
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Type erasure removes the cast, so checked throwables pass through undeclared.
        throw (T) thrown;
    }
}
