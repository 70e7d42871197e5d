/*
 * Runs one step of a chain of environment checks as an AsyncTask. doInBackground picks a context,
 * calls a reflectively loaded static method with it and a random number, and treats any return
 * value other than that number as a failure. The outcome travels only through publishProgress as
 * an (index, code) pair, since the Boolean result is true on both paths. onProgressUpdate then
 * runs on the UI thread: a zero code starts EmulatorCheckTask with the same context reference and
 * listener, and a nonzero code goes to the listener or, without one, becomes a RuntimeException.
 */
package com.quariria.key.check.task;

import android.content.Context;
import android.os.AsyncTask;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.widget.ExpandableListView;

import com.shield.core.loader.ReflectionLoader;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.check.ThreatMessage;
import com.quariria.key.check.ResultListener;
import com.quariria.key.components.implementation.log.LogUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

final class DebugKeyCheckTask extends AsyncTask<Void, Integer, Boolean> {
    private WeakReference<Context> contextRef;
    private ResultListener listener;

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }

    DebugKeyCheckTask(Context context, ResultListener listener) {
        this.listener = listener;
        this.contextRef = new WeakReference(context);
    }

    protected final Boolean doInBackground(Void... params) {
        Context context;
        // The weak reference may already be cleared. In that case this falls back to the SDK's app
        // context, which may still be null.
        if (null == this.contextRef.get()) {
            context = InitBusiness.getAppContext();
        } else {
            context = (Context) this.contextRef.get();
        }
        // Math.random() is in [0, 1), so the value falls in 0..998; for example 0.5 gives 499, and
        // the check passes only if the method returns 499.
        int check_b = (int) (Math.random() * 999.0d);
        int result;
        try {
            Object[] objArr = new Object[]{context, check_b};
            int i = TextUtils.getTrimmedLength("");
            int i2 = ExpandableListView.getPackedPositionType(0L) + 269;
            double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
            char c = (char) (degrees > 0.0 ? 1 : (degrees == 0.0 ? 0 : -1));
            // invoke gets a null receiver, so the loaded class must declare this method as static
            // with a (Context, int) signature; the boxed int in objArr is unboxed by invoke.
            Method method = ((Class) ReflectionLoader.loadClass(i + 19, i2, c)).getMethod("O000000o", new Class[]{Context.class, Integer.TYPE});
            result = ((Integer) method.invoke(null, objArr)).intValue();
        } catch (Throwable e) {
            // invoke wraps an exception thrown inside the target in InvocationTargetException, so
            // the cause is rethrown to surface the target's own error.
            Throwable cause = e.getCause();
            if (cause != null) {
                throw rethrow(cause);
            } else {
                throw rethrow(e);
            }
        }
        // The check passes only when it returns the value it was given
        if (result != check_b) {
            // Failure is reported as index 4 with code 3; the code, not the index, decides what
            // onProgressUpdate does.
            publishProgress(new Integer[]{Integer.valueOf(4), Integer.valueOf(3)});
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
        LogUtils.d("DebugKeyCheck", "check index = " + result_index + ",result = " + result);
        if (result == 0) {
            // The reference may already be cleared here, in which case the next task receives
            // null.
            new EmulatorCheckTask((Context) this.contextRef.get(), this.listener).execute(new Void[0]);
            return;
        }
        if (this.listener != null) {
            // The description is built but discarded, so the listener receives only the numeric
            // code.
            ThreatMessage.describeThreat(result);
            this.listener.onError(result);
        } else {
            throw new RuntimeException(ThreatMessage.describeThreat(result));
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so any throwable, checked or not, escapes without a
        // throws clause; the RuntimeException return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
