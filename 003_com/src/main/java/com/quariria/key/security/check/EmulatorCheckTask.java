/*
 * Second step of the chain: a reflectively resolved helper gets the context and a random nonce,
 * and any reply other than the nonce is reported as risk type 4, which SecurityMessages words as
 * running in an emulator. doInBackground resolves the context, makes the call and publishes a pair
 * of log index and risk type, 0 meaning pass. On a pass, onProgressUpdate reads
 * SDKConfigManager.isHookCheck() at that moment to choose the next task: SecurityCheckTask when
 * set, otherwise RootCheckTask, both given the same context and listener. On failure it notifies
 * the listener, or throws if there is none.
 */
package com.quariria.key.security.check;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.selvarel.util.loader.ClassResolver;
import com.quariria.key.business.InitBusiness;
import com.quariria.key.cache.AppStateCache;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.security.CheckListener;
import com.quariria.key.security.SecurityMessages;

import java.lang.ref.WeakReference;

/**
 * @ProjectName com.quariria.key.security.env.check
 * @Description : 检测模拟器
 */
@SuppressLint("StaticFieldLeak")
final class EmulatorCheckTask extends AsyncTask<Void, Integer, Boolean> {
    /**
     * May be null, in which case a failure is thrown as a RuntimeException on the UI thread.
     */
    private CheckListener listener;

    /**
     * Weak so the task does not pin the context; the possibly cleared reference is passed on
     * unchanged to the next task.
     */
    private WeakReference<Context> contextRef;

    EmulatorCheckTask(Context context, CheckListener listener) {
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
        // Only values[1] decides the outcome; values[0] appears only in the log, e.g. {5, 4} logs
        // index 5 and reports type 4.
        int index = values[0];
        int result = values[1];

        LogUtils.d("EmulatorCheck", "check index = " + index + ",result = " + result);

        if (result == 0) {
            // The flag is read at this point, not when the chain started, so a change in between
            // affects which task runs next.
            if (SDKConfigManager.isHookCheck()) {
                new SecurityCheckTask(contextRef.get(), listener).execute();
            } else {
                new RootCheckTask(contextRef.get(), listener).execute();
            }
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
            // A cleared reference falls back to the InitBusiness context, then to AppStateCache; a
            // null result is still passed to the helper.
            if (null == this.contextRef.get()) {
                Context c = InitBusiness.getAppContext();
                if (c == null) {
                    c = AppStateCache.getInstance().getAppContext();
                }
                context = c;
            } else {
                context = this.contextRef.get();
            }

            //模拟器虚拟设备信息
            int simulator = (int) (Math.random() * 999);
            int result_emulator;

            // The nonce lies in 0..998; ClassResolver.resolve yields the class, and its static
            // O000000o is called with the context and the nonce, the reply unboxed to int.
            try {
                float maxVolume = AudioTrack.getMaxVolume();
                result_emulator = (Integer) ((Class<?>) ClassResolver.resolve(
                        (char) (1 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)),
                        20 + Color.argb(0, 0, 0, 0), 205 + TextUtils.lastIndexOf("", '0', 0)))
                        .getMethod("O000000o", Context.class, int.class).invoke(null, context, simulator);
            } catch (Throwable e) {
                Throwable cause;
                Throwable thrown;
                // Replaces the reflection wrapper with the underlying exception when there is one,
                // so the helper's own error is what propagates.
                if ((cause = e.getCause()) != null) {
                    thrown = cause;
                } else {
                    thrown = e;
                }

                throw thrown;
            }

            //模拟器
            if (result_emulator != simulator) {
                // Example: nonce 52 with reply 52 publishes {0, 0}; any other reply, e.g. 0,
                // publishes {5, 4}.
                publishProgress(new Integer[]{5, 4});
                return true;
            } else {
                publishProgress(new Integer[]{0, 0});
                return true;
            }
        } catch (Throwable undeclared) {
            // Checked throwables leave undeclared; nothing is published, so no next task starts
            // and the listener is not called.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Relies on generic erasure so the cast never fails at runtime and the original throwable is
     * thrown as is.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
