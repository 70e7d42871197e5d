package com.quariria.key.check.task;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioTrack;
import android.text.TextUtils;

import com.shield.core.loader.ReflectionLoader;
import com.shield.core.loader.probe.ProbeService;

import java.lang.reflect.Method;

/**
 * Runs the reflective root probe on a separate thread. Its result arrives later through
 * RootCheckCallback, which writes into the shared array and notifies the task's lock.
 */
final class RootCheckRunnable implements Runnable {
    private Context context;
    final boolean[] result;
    final RootCheckTask task;

    @Override
    public final void run() {
        Context context = this.context;
        // The callback must reach the task's lock. Without a call to it, checkRoot keeps waiting
        // unless the probe throws.
        ProbeService.ProbeCallback rootCheckCallback = new RootCheckCallback(this);
        try {
            Object[] objArr = new Object[]{context, rootCheckCallback};
            int i = 13 - Color.red(0);
            float maxVolume = AudioTrack.getMaxVolume();
            int i2 = 344 - (maxVolume > 0.0f ? 1 : (maxVolume == 0.0f ? 0 : -1));
            char c = (char) (2085 + TextUtils.indexOf("", '0', 0, 0));
            Method method = ((Class) ReflectionLoader.loadClass(i, i2, c)).getMethod("O000000o", new Class[]{Context.class, ProbeService.ProbeCallback.class});
            method.invoke(null, objArr);
        } catch (Throwable e) {
            // A probe that cannot run counts as rooted, not as a pass, and the waiting task is
            // woken so the chain does not hang.
            this.result[0] = true;
            synchronized (this.task.lock) {
                this.task.lock.notifyAll();
            }
        }
    }

    /**
     * result is the same one-element array that checkRoot reads after waking.
     */
    RootCheckRunnable(RootCheckTask rootCheckTask, Context context, boolean[] result) {
        this.task = rootCheckTask;
        this.context = context;
        this.result = result;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
