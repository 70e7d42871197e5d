/*
 * Background step that hands a random number and the current context to a reflectively resolved
 * helper, and treats any reply other than that same number as a failure. doInBackground picks a
 * context, makes the call, and calls publishProgress with a pair: an index, used only in the log,
 * and a risk type, where 0 means pass. onProgressUpdate then runs on the UI thread and either
 * starts EmulatorCheckTask with the same context and listener, or hands the risk type to the
 * listener. Errors from the reflective call escape doInBackground, so nothing is published in that
 * case.
 */
package com.quariria.key.security.check;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;

import com.selvarel.util.loader.ClassResolver;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.cache.AppStateCache;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.security.CheckListener;
import com.quariria.key.security.SecurityMessages;

import java.lang.ref.WeakReference;

/**
 * @ProjectName com.quariria.key.security.env.check
 * @Description : debugKey检测
 */
@SuppressLint("StaticFieldLeak")
final class DebugKeyCheckTask extends AsyncTask<Void, Integer, Boolean> {

    /**
     * May be null; a failure then becomes a RuntimeException carrying the risk message instead of
     * a callback.
     */
    private CheckListener listener;

    /**
     * Held weakly so the running task does not keep the context alive; onProgressUpdate forwards
     * contextRef.get(), possibly null, and the next task applies the same fallback.
     */
    private WeakReference<Context> contextRef;

    DebugKeyCheckTask(Context context, CheckListener listener) {
        this.listener = listener;
        contextRef = new WeakReference<>(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // values[0] is a step index used only for the log line; values[1] is the risk type that
        // drives the branch, e.g. {4, 3} logs index 4 and reports type 3.
        int index = values[0];
        int result = values[1];

        LogUtils.d("DebugKeyCheck", "check index = " + index + ",result = " + result);

        if (result == 0) {
            new EmulatorCheckTask(contextRef.get(), listener).execute();
        } else {
            if (listener != null) {
                SecurityMessages.getRiskMessage(result);
                listener.onFail(result);
            } else {
                // Thrown on the UI thread when no listener was given.
                throw new RuntimeException(SecurityMessages.getRiskMessage(result));
            }
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            Context context;
            // When the weak reference was cleared, falls back to InitBusiness's context, then to
            // AppStateCache's; the result can still be null and is passed on as is.
            if (null == this.contextRef.get()) {
                Context c = InitBusiness.getAppContext();
                if (c == null) {
                    c = AppStateCache.getInstance().getAppContext();
                }
                context = c;
            } else {
                context = this.contextRef.get();
            }

            //Debug签名
            int debugSignature = (int) (Math.random() * 999);
            int result_debugSignature;

            // The nonce from Math.random() * 999 lies in 0..998; the class comes from
            // ClassResolver.resolve, and its static O00000o receives the context and the nonce,
            // its reply unboxed to int.
            try {
                float minVolume = AudioTrack.getMinVolume();
                result_debugSignature = (Integer) ((Class<?>) ClassResolver.resolve(
                        (char) (48090 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1)),
                        20 + TextUtils.indexOf("", "", 0), 184 + Gravity.getAbsoluteGravity(0, 0)))
                        .getMethod("O00000o", Context.class, int.class).invoke(null, context, debugSignature);
            } catch (Throwable e) {
                Throwable cause;
                Throwable thrown;
                // Method.invoke wraps the helper's own exception in InvocationTargetException, so
                // the cause, when present, is rethrown in its place.
                if ((cause = e.getCause()) != null) {
                    thrown = cause;
                } else {
                    thrown = e;
                }

                throw thrown;
            }

            // Example: with nonce 417, a reply of 417 publishes {0, 0} and the chain moves on; a
            // reply of 416 publishes {4, 3}, risk type 3, whose message concerns a debug
            // certificate signature.
            if (result_debugSignature != debugSignature) {
                publishProgress(new Integer[]{4, 3});
                return true;
            }
            publishProgress(new Integer[]{0, 0});
            return true;
        } catch (Throwable undeclared) {
            // Rethrows checked throwables unchanged without declaring them; no progress was
            // published, so no listener callback fires.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * The unchecked cast to T lets the compiler accept any Throwable without a throws clause; the
     * RuntimeException return type only allows callers to write throw sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
