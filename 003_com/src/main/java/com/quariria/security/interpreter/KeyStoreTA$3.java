/*
 * Runs the key import in the background. It loads a class through ReflectHelper, invokes that
 * class's static method with the context, and then posts message 1 to the owner's handler. The
 * message is sent whether the import succeeded or an Exception was logged, so the handler decides
 * the outcome by checking isInstalled.
 */
package com.quariria.security.interpreter;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewConfiguration;

final class KeyStoreTA$3 implements Runnable {
    private Context context;
    private KeyStoreTA owner;

    KeyStoreTA$3(KeyStoreTA keyStoreTA, Context context) {
        owner = keyStoreTA;
        this.context = context;
    }

    @Override
    public final void run() {

        try {
            try {
                try {
                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                    Class<?> importerClass = (Class<?>) ReflectHelper.loadClass(
                            (char) (2656 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1)),
                            32 + (android.os.Process.getThreadPriority(0) + 20 >> 6),
                            -1 - TextUtils.lastIndexOf("", '0'));
                    // Invoked with a null receiver, so the method must be static, and it takes a
                    // single Context.
                    importerClass.getDeclaredMethod("O00000o0", Context.class)
                            .invoke(null, new Object[] {context});
                } catch (Throwable e) {
                    // surface the original failure of the reflective call
                    Throwable cause = e.getCause();
                    // Unwraps the reflection wrapper so the import's own exception is logged. An
                    // Error cause is not caught by the Exception handler; it escapes through
                    // sneakyThrow, and no message is posted.
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            } catch (Exception e) {
                Log.e("KeyStoreTA", "catch error when importTestWrappedKey " + e.getMessage());
            }

            Message message = new Message();
            message.what = 1;
            KeyStoreTA.access$1200(owner).sendMessage(message);

        } catch (Throwable t) {
            throw sneakyThrow(t);
        }

    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
