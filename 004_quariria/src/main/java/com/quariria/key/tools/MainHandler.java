package com.quariria.key.tools;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler on the main looper; callbacks and timeouts are posted here to reach the app's thread.
 */
public class MainHandler extends Handler {

    private MainHandler() {
        super(Looper.getMainLooper());
    }

    public static MainHandler getInstance() {
        return Holder.holder;
    }

    /**
     * Holder idiom: the JVM creates the instance lazily and once, on the first getInstance call.
     */
    private static class Holder {
        private static MainHandler holder = new MainHandler();
    }
}
