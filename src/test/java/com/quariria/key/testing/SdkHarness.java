package com.quariria.key.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.quariria.key.QuaririaSecureKeyManager;
import com.quariria.key.business.init.QuaririaInitConfiguration;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.global.ContextProvider;
import com.quariria.stubs.keyserver.KeyServer;


import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: plays the app's part (a phone with BLE, an app registered at the key-server
 * stand-in) and runs the main looper while the SDK works on its own threads. Every Robolectric test
 * keeps the default configuration, so all share one sandbox (the native stand-ins load into one
 * class loader only).
 */
public final class SdkHarness {

    public static final String APP_ID = "quariria-test-app";

    private SdkHarness() {
    }

    /**
     * The test's phone, with BLE: the application the SDK holds. The SDK keeps the process's first
     * Application (ContextProvider), while Robolectric makes a new one per test; every test uses the
     * SDK's, so that what one test stores is seen the way the SDK sees it.
     */
    public static Context phone() {
        Context context = ContextProvider.context();
        // BLE is declared on every call, so each test's phone has it whatever earlier tests set.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        return context;
    }

    /** A started key-server stand-in with the test app registered. */
    public static KeyServer startKeyServer() throws Exception {
        KeyServer server = new KeyServer();
        server.start();
        server.state().registerApp(APP_ID);
        return server;
    }

    /** Calls initSecureKey and waits for its callback: 0 on success, else the error code (-1: none came). */
    public static int init(Context context, String baseUrl, String userId, String mobile) {
        QuaririaInitConfiguration configuration = new QuaririaInitConfiguration.Builder()
                .setUserId(userId).setMobile(mobile).setAppId(APP_ID).setBaseUrl(baseUrl).build();
        // An AtomicReference, because the callback may come on an SDK thread while this thread
        // polls.
        AtomicReference<Integer> result = new AtomicReference<>();
        QuaririaSecureKeyManager.initSecureKey(context, configuration, new QuaririaCallback() {
            @Override
            public void onSuccess() {
                result.set(0);
            }

            @Override
            public void onError(QuaririaException exception) {
                result.set(exception.getErrorCode());
            }
        });
        await(() -> null != result.get());
        // -1 means no callback came within 60 s; otherwise the value is 0 or the error code
        // reported.
        return null == result.get() ? -1 : result.get();
    }

    /** Runs the main looper until the condition holds or 60 s pass; returns the condition's last value. */
    public static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // idle() runs only messages already due and does not move the looper's clock;
            // happensWithin in CarHarness is the one that moves it.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // The interrupt flag is restored and the condition's current value is reported at
                // once.
                return condition.getAsBoolean();
            }
        }
        return condition.getAsBoolean();
    }
}
