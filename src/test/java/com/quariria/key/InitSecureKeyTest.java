package com.quariria.key;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.quariria.key.testing.SdkHarness;
import com.quariria.stubs.keyserver.KeyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: initSecureKey through the facade, against the key-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InitSecureKeyTest {

    private KeyServer keyServer;
    private Context context;

    @Before
    public void setUp() throws Exception {
        keyServer = SdkHarness.startKeyServer();
        context = SdkHarness.phone();
    }

    @After
    public void tearDown() {
        // SDK state outlives the test, so logging out lets the next test's init start signed out.
        QuaririaSecureKeyManager.logout();
        keyServer.stop();
    }

    @Test
    public void initSucceeds() {
        assertEquals(0, SdkHarness.init(context, keyServer.baseUrl(), "user-2002", "13800002002"));
        assertEquals(0, QuaririaSecureKeyManager.getInitializationStatus(context));
    }

    @Test
    public void emptyBaseUrlIsInvalidInput() {
        // An empty base URL is rejected as invalid input, code 3000.
        assertEquals(3000, SdkHarness.init(context, "", "user-2002", "13800002002"));
    }
}
