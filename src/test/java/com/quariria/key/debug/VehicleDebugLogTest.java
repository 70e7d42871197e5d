/*
 * Drives enableBleDebug through its refusal before initialisation and its normal use. The single
 * test expects 1010 first, then initialises the SDK, sets up an owned car with a radio, registers
 * a vehicle-debug callback and connects. It then switches debug on and off, checking the level the
 * car recorded and the line delivered to onBleDebugLogReceived. radio is a field so tearDown can
 * shut it down.
 */
package com.quariria.key.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quariria.key.QuaririaSecureKeyManager;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.callback.QuaririaVehicleLogCallback;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.testing.CarHarness;
import com.quariria.key.testing.CarRadio;
import com.quariria.key.testing.SdkHarness;
import com.quariria.stubs.keyserver.KeyServer;
import com.quariria.stubs.vehicle.Vehicle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** Job 36: the car's BLE debug log, switched on through the facade and streamed to the app's callback. */
@RunWith(RobolectricTestRunner.class)
public class VehicleDebugLogTest {

    private static final String USER = "user-3601";

    private KeyServer keyServer;
    private CarRadio radio;

    @Before
    public void setUp() throws Exception {
        keyServer = SdkHarness.startKeyServer();
    }

    @After
    public void tearDown() {
        QuaririaSecureKeyManager.logout();
        // radio is assigned only partway through the test, so a failure before that point leaves
        // it null.
        if (null != radio) {
            radio.shutdown();
        }
        keyServer.stop();
    }

    /** The level is clamped to 0-5; the car answers and sends its log line; off stops it. Before init: 1010. */
    @Test
    public void bleDebugLogReachesTheCallback() {
        // Logging out first leaves the SDK uninitialised, so the next call returns 1010 even if an
        // earlier test left it initialised.
        QuaririaSecureKeyManager.logout();
        String vin = String.format("LQRDEBUG%09d", System.nanoTime() % 1_000_000_000L);
        assertEquals(1010, enable(vin, true, 3));
        Context context = SdkHarness.phone();
        assertEquals(0, SdkHarness.init(context, keyServer.baseUrl(), USER, "13800003601"));
        CarHarness.configureBle();
        Vehicle car = CarHarness.ownedCar(keyServer.state(), vin, "C8:47:8C:36:01:01", USER);
        radio = CarRadio.install(context, car);
        CarHarness.Events events = CarHarness.listen();
        List<String> logs = new CopyOnWriteArrayList<>();
        // Registering null returns 1 and a real callback returns 0. The callback keeps only BLE
        // debug lines.
        assertEquals(1, QuaririaSecureKeyManager.setVehicleDebugCallback(null));
        assertEquals(0, QuaririaSecureKeyManager.setVehicleDebugCallback(new QuaririaVehicleLogCallback() {
            @Override
            public void onBleDebugLogReceived(String log) {
                logs.add(log);
            }

            @Override
            public void onAppletDebugLogReceived(String log) {
            }

            @Override
            public void onKeyNodeLogReceived(String log) {
            }
        }));
        QuaririaSecureKeyManager.connectVehicle(vin);
        assertTrue(events.lines.toString(), events.await("connected " + vin));

        // A requested level of 9 is clamped: the car records 5, and the log line it sends names
        // level 5.
        assertEquals(0, enable(vin, true, 9));
        assertEquals(5, car.services().bleDebugLevel());
        assertTrue(CarHarness.await(() -> logs.contains("BLE debug on, level 5")));
        // Switching off leaves the car at level -1; the level argument 3 has no effect on that
        // outcome.
        assertEquals(0, enable(vin, false, 3));
        assertEquals(-1, car.services().bleDebugLevel());
    }

    private static int enable(String vin, boolean on, int level) {
        // -1 means no callback yet, since success sets 0 and errors set their code, which the
        // await condition treats as done.
        AtomicInteger result = new AtomicInteger(-1);
        QuaririaSecureKeyManager.enableBleDebug(vin, on, level, new QuaririaCallback() {
            @Override
            public void onSuccess() {
                result.set(0);
            }

            @Override
            public void onError(QuaririaException e) {
                result.set(e.getErrorCode());
            }
        });
        CarHarness.await(() -> result.get() >= 0);
        return result.get();
    }
}
