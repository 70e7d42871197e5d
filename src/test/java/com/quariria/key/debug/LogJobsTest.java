/*
 * Checks that enableLog controls whether SDK lines reach Logcat, while a listener set with
 * setLogListener receives them either way. setUp starts the key server and initialises the SDK.
 * The test installs a listener that records only d() lines, turns printing off and runs a profiles
 * query. It expects a RequestCenter line ending in "operation = 43" in the listener but not in
 * ShadowLog, then turns printing back on and expects the line in ShadowLog.
 */
package com.quariria.key.debug;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quariria.key.QuaririaSecureKeyManager;
import com.quariria.key.callback.QuaririaGetProfilesCallback;
import com.quariria.key.config.log.QuaririaLogListener;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.testing.SdkHarness;
import com.quariria.stubs.keyserver.KeyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/** Job 35: the SDK's log switch and the app's log listener. */
@RunWith(RobolectricTestRunner.class)
public class LogJobsTest {

    private KeyServer keyServer;

    @Before
    public void setUp() throws Exception {
        keyServer = SdkHarness.startKeyServer();
        Context context = SdkHarness.phone();
        SdkHarness.init(context, keyServer.baseUrl(), "user-3501", "13800003501");
    }

    @After
    public void tearDown() {
        // Undoes what the test changed (no listener, printing on) before logging out and stopping
        // the server.
        QuaririaSecureKeyManager.setLogListener(null);
        QuaririaSecureKeyManager.enableLog(true);
        QuaririaSecureKeyManager.logout();
        keyServer.stop();
    }

    /** With printing off, the SDK's lines reach the listener and not Logcat; with it on, both. */
    @Test
    public void listenerGetsTheLinesLogcatDoesNot() {
        List<String> lines = new CopyOnWriteArrayList<>();
        QuaririaSecureKeyManager.setLogListener(new QuaririaLogListener() {
            @Override
            public void v(String tag, String msg) {
            }

            @Override
            public void d(String tag, String msg) {
                lines.add(tag + ": " + msg);
            }

            @Override
            public void i(String tag, String msg) {
            }

            @Override
            public void w(String tag, String msg) {
            }

            @Override
            public void e(String tag, String msg) {
            }
        });
        QuaririaSecureKeyManager.enableLog(false);
        // Clears Robolectric's captured log so the emptiness check below sees only lines from this
        // query.
        ShadowLog.reset();
        queryProfiles();
        // The collected lines serve as the failure message. Only d() records anything, so a match
        // also shows the request line is logged at debug level.
        assertTrue(lines.toString(), lines.stream().anyMatch(l -> l.startsWith("RequestCenter: ") && l.endsWith("operation = 43")));
        assertTrue(ShadowLog.getLogsForTag("RequestCenter").isEmpty());

        // No reset is needed here: the check only requires the line to appear once printing is on.
        QuaririaSecureKeyManager.enableLog(true);
        queryProfiles();
        assertTrue(ShadowLog.getLogsForTag("RequestCenter").stream().anyMatch(l -> l.msg.endsWith("operation = 43")));
    }

    /**
     * Either callback ends the wait, because the test needs the request to be logged, not to
     * succeed, so the VIN need not belong to any car.
     */
    private void queryProfiles() {
        AtomicBoolean done = new AtomicBoolean();
        QuaririaSecureKeyManager.queryProfiles("LQL00000000000001", new QuaririaGetProfilesCallback() {
            @Override
            public void onSuccess(Map<Integer, Boolean> map) {
                done.set(true);
            }

            @Override
            public void onError(QuaririaException e) {
                done.set(true);
            }
        });
        SdkHarness.await(done::get);
    }
}
