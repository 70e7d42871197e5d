package com.quariria.key.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.quariria.key.QuaririaSecureKeyManager;
import com.quariria.key.business.init.QuaririaInitConfiguration;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.exception.QuaririaException;
import com.quariria.stubs.keyserver.KeyServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start: an app initialises the SDK. Robolectric is the phone, the key-server
 * stand-in runs on 127.0.0.1. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    private static final String APP_ID = "quariria-demo-app";

    @Test
    public void start() throws Exception {
        KeyServer keyServer = new KeyServer();
        String baseUrl = keyServer.start();
        // Done before initSecureKey, so the server already holds APP_ID when init presents it.
        keyServer.state().registerApp(APP_ID); // the app's maker registered the app with the platform
        try {
            Context context = RuntimeEnvironment.getApplication();
            // The phone (Robolectric) has Bluetooth LE, which the SDK checks before it starts.
            shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
            QuaririaInitConfiguration configuration = new QuaririaInitConfiguration.Builder()
                    .setUserId("user-1001")
                    .setMobile("13800001001")
                    .setAppId(APP_ID)
                    .setBaseUrl(baseUrl)
                    .build();
            // A one-element array lets the anonymous callback store its text. It stays null if no
            // callback comes.
            final String[] result = {null};
            QuaririaSecureKeyManager.initSecureKey(context, configuration, new QuaririaCallback() {
                @Override
                public void onSuccess() {
                    result[0] = "onSuccess";
                }

                @Override
                public void onError(QuaririaException exception) {
                    result[0] = "onError " + exception.getErrorCode() + " " + exception.getErrorMsg();
                }
            });
            // The app's main thread: the SDK posts its results there; run it until the callback came.
            long end = System.currentTimeMillis() + 60_000;
            // The wait is capped at 60 s. If the callback never arrives, "null" is printed instead
            // of hanging.
            while (null == result[0] && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                // The short sleep gives the SDK's background work time to post its result before
                // the next idle.
                Thread.sleep(10);
            }
            System.out.println("initSecureKey callback: " + result[0]);
            System.out.println("getInitializationStatus: " + QuaririaSecureKeyManager.getInitializationStatus(context));
        } finally {
            // In finally, so the server's port is freed even when init throws.
            keyServer.stop();
        }
    }
}
