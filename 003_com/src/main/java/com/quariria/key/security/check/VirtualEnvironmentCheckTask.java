/*
 * Runs a virtual environment check on a background thread and reports it through a CheckListener.
 * doInBackground sends a random challenge to a reflectively loaded method. It publishes zero when
 * the same value comes back, or result 8 when it does not. Unlike the other two checks, a zero
 * result here calls onPass instead of starting another task; a nonzero result goes to onFail, or
 * is thrown on the main thread when no listener is set.
 */
package com.quariria.key.security.check;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;

import com.selvarel.util.loader.ClassResolver;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.cache.AppStateCache;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.security.CheckListener;
import com.quariria.key.security.SecurityMessages;

import java.lang.ref.WeakReference;

final class VirtualEnvironmentCheckTask extends AsyncTask<Void, Integer, Boolean> {
    private CheckListener callback;
    private WeakReference<Context> contextRef;

    VirtualEnvironmentCheckTask(Context context, CheckListener listener) {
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
        LogUtils.d("VirtualEnvironmentCheck", "check index = " + index + ",result = " + result);
        if (result == 0) {
            // With no listener, a passing result is dropped without any call.
            if (this.callback != null) {
                this.callback.onPass();
            }

        } else {
            if (this.callback != null) {
                CheckListener listener = this.callback;
                SecurityMessages.getRiskMessage(result);
                listener.onFail(result);
                // Returning here keeps a failure that the listener has already handled from
                // reaching the throw below.
                return;
            }

            throw new RuntimeException(SecurityMessages.getRiskMessage(result));
        }
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        final Context context;
        // If the weak reference was cleared, InitBusiness supplies the context first and
        // AppStateCache second; the result may be null.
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
        // The challenge lies between 0 and 998; for example, a random value of 0.25 gives 249.75,
        // which truncates to 249.
        int response;
        try {
            response = (Integer) ((Class<?>) ClassResolver.resolve((char) (41379 + View.MeasureSpec.getSize(0)),
                    20 + Color.alpha(0), 16777692 + Color.rgb(0, 0, 0)))
                    .getMethod("O00000Oo", Context.class, int.class).invoke(null, context, challenge);
        } catch (Throwable e) {
            // This unwraps the exception thrown inside the invoked method; reflective failures
            // without a cause are rethrown as they are.
            Throwable cause = e.getCause();
            throw rethrow(cause != null ? cause : e);
        }
        // Any returned value other than the challenge, such as 250 for a challenge of 249,
        // publishes result 8 with index 9.
        if (response != challenge) {
            this.publishProgress(new Integer[]{9, 8});
        } else {
            this.publishProgress(new Integer[]{0, 0});
        }
        return true;
    }

    // Throws the given throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because of the unchecked cast and the inferred RuntimeException, checked exceptions
        // leave doInBackground undeclared.
        throw (T) thrown;
    }
}
