package com.quariria.key;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.quariria.key.business.init.QuaririaInitConfiguration;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.exception.QuaririaException;
import com.quariria.stubs.keyserver.KeyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 1: initSecureKey through the facade, against the key-server stand-in. Like every Robolectric
 * test here it keeps the default configuration, so all share one sandbox (the TA's native library
 * loads into one class loader only).
 */
@RunWith(RobolectricTestRunner.class)
public class InitSecureKeyTest {

    private static final String APP_ID = "quariria-test-app";

    private final KeyServer keyServer = new KeyServer();
    private String baseUrl;
    private Context context;

    @Before
    public void setUp() throws Exception {
        baseUrl = keyServer.start();
        keyServer.state().registerApp(APP_ID);
        context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    @After
    public void tearDown() {
        QuaririaSecureKeyManager.logout();
        keyServer.stop();
    }

    /** Calls initSecureKey and runs the main looper until the callback: 0 on success, else the error code. */
    private int init(String userId, String baseUrl) throws InterruptedException {
        QuaririaInitConfiguration configuration = new QuaririaInitConfiguration.Builder()
                .setUserId(userId).setMobile("13800002002").setAppId(APP_ID).setBaseUrl(baseUrl).build();
        final Integer[] result = {null};
        QuaririaSecureKeyManager.initSecureKey(context, configuration, new QuaririaCallback() {
            @Override
            public void onSuccess() {
                result[0] = 0;
            }

            @Override
            public void onError(QuaririaException exception) {
                result[0] = exception.getErrorCode();
            }
        });
        long end = System.currentTimeMillis() + 60_000;
        while (null == result[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return null == result[0] ? -1 : result[0];
    }

    @Test
    public void initSucceeds() throws Exception {
        assertEquals(0, init("user-2002", baseUrl));
        assertEquals(0, QuaririaSecureKeyManager.getInitializationStatus(context));
    }

    @Test
    public void emptyBaseUrlIsInvalidInput() throws Exception {
        assertEquals(3000, init("user-2002", ""));
    }
}
