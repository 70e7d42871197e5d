package com.quariria.key.calibrate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quariria.key.QuaririaSecureKeyManager;
import com.quariria.key.business.init.QuaririaInitConfiguration;
import com.quariria.key.cache.BleCalibrateCache;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.config.QuaririaSdkConfig;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.testing.CarHarness;
import com.quariria.key.testing.CarRadio;
import com.quariria.key.testing.SdkHarness;
import com.quariria.stubs.keyserver.CalibrationOperations;
import com.quariria.stubs.keyserver.KeyServer;
import com.quariria.stubs.keyserver.KeyServerState;
import com.quariria.stubs.vehicle.ModuleServices;
import com.quariria.stubs.vehicle.Vehicle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/**
 * Jobs 31, 32 and 37: multi-anchor calibration (the virtual-key code, op 50 and the login frame on
 * connect, then the calibration command and its cached result), the single-module steps and the
 * calibration debug log, against the key server, its virtual-code service and the car stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CalibrationTest {

    private static final String USER = "user-3101";
    private static final String MOBILE = "13800003101";
    private static final AtomicInteger CARS = new AtomicInteger();

    private KeyServer keyServer;
    private CalibrationOperations.VirtualCodeHost virtualCodes;
    private String vin;
    private Vehicle car;
    private CarRadio radio;
    private CarHarness.Events events;
    private int locationType;

    @Before
    public void setUp() throws Exception {
        keyServer = SdkHarness.startKeyServer();
        virtualCodes = new CalibrationOperations.VirtualCodeHost(keyServer);
        HashMap<String, Object> x9e = new HashMap<>();
        x9e.put("com.quariria.extra.x9e.virtual_key_code_url", virtualCodes.start());
        Context context = SdkHarness.phone();
        assertEquals(0, init(context, new QuaririaInitConfiguration.Builder().setUserId(USER).setMobile(MOBILE)
                .setAppId(SdkHarness.APP_ID).setBaseUrl(keyServer.baseUrl())
                .addExtraFeature("com.quariria.extra.x9e", x9e).build()));
        CarHarness.configureBle();
        locationType = SDKConfigManager.getBleLocationType();
        int n = CARS.incrementAndGet();
        vin = String.format("LQRCALIB%09d", System.nanoTime() % 1_000_000_000L);
        car = CarHarness.ownedCar(keyServer.state(), vin, String.format("C8:47:8C:31:%02X:%02X", n >> 8, n & 0xFF), USER);
        radio = CarRadio.install(context, car);
        events = CarHarness.listen();
    }

    @After
    public void tearDown() {
        QuaririaSdkConfig.setBleLocationType(locationType);
        QuaririaSecureKeyManager.logout();
        radio.shutdown();
        virtualCodes.stop();
        keyServer.stop();
    }

    private void connect() {
        QuaririaSecureKeyManager.connectVehicle(vin);
        assertTrue(events.lines.toString(), events.await("connected " + vin));
    }

    /**
     * With anchors (location type 3) the connect gets a virtual-key code and the car maker's data
     * (op 50) and writes them to the car; the car then calibrates, and the SDK caches the type.
     */
    @Test
    public void multiAnchorCalibrationUsesThePlatformsDataAndCode() {
        keyServer.state().calibration.putData(vin, null, null, "0A141E28323C46505A64", 2);
        QuaririaSdkConfig.setBleLocationType(3);
        connect();
        assertTrue(CarHarness.await(() -> null != car.services().login()));
        ModuleServices.Login login = car.services().login();
        assertEquals("0A141E28323C46505A64", KeyServerState.hex(login.calibration));
        assertTrue(login.token, login.senseLoginVerified);
        assertEquals(MOBILE, login.phone);
        assertEquals(1, login.userType);

        assertEquals(Integer.valueOf(0), call(cb -> QuaririaSecureKeyManager.calibrateWithMultipleBle(vin, cb)));
        assertEquals(1, car.services().multiCalibrations());
        assertEquals(4, BleCalibrateCache.getInstance().getCalibrateType());
    }

    /** No code (the service is down) and no data at the platform: the login carries "0000" and the default data. */
    @Test
    public void loginFallsBackToTheDefaults() {
        virtualCodes.stop();
        QuaririaSdkConfig.setBleLocationType(3);
        connect();
        assertTrue(CarHarness.await(() -> null != car.services().login()));
        ModuleServices.Login login = car.services().login();
        assertEquals("0000", login.token);
        assertEquals("000000000000000000000000000000", KeyServerState.hex(login.calibration));
    }

    /** A car that refuses the login (it expects the code the platform issued) has not taken the data: it stays to be written. */
    @Test
    public void refusedLoginLeavesTheDataToBeWritten() {
        virtualCodes.stop();
        keyServer.state().calibration.issueVirtualCode(keyServer.state().keysOfVin(vin).get(0).keyId);
        QuaririaSdkConfig.setBleLocationType(3);
        connect();
        assertTrue(CarHarness.await(() -> null != car.services().login()));
        assertFalse(car.services().login().senseLoginVerified);
        assertFalse(CarHarness.happensWithin(3000,
                () -> !BleCalibrateCache.getInstance().init(SdkHarness.phone()).needUploadCalibrateData()));
    }

    /** Not connected: 4006; a car that holds no calibration data refuses (7002). */
    @Test
    public void multiAnchorCalibrationRefusals() {
        assertEquals(Integer.valueOf(4006), call(cb -> QuaririaSecureKeyManager.calibrateWithMultipleBle(vin, cb)));
        connect();
        assertEquals(Integer.valueOf(7002), call(cb -> QuaririaSecureKeyManager.calibrateWithMultipleBle(vin, cb)));
        assertEquals(0, car.services().multiCalibrations());
    }

    /** Steps 1-3 at the driver's door; the car's readings are cached. Step 3 first is refused. */
    @Test
    public void singleModuleStepsCacheTheCarsReadings() {
        assertEquals(Integer.valueOf(4006), call(cb -> QuaririaSecureKeyManager.calibrateWithSingleBle(vin, 1, cb)));
        connect();
        assertEquals(Integer.valueOf(7002), call(cb -> QuaririaSecureKeyManager.calibrateWithSingleBle(vin, 3, cb)));
        for (int step = 1; step <= 3; step++) {
            int s = step;
            assertEquals(Integer.valueOf(0), call(cb -> QuaririaSecureKeyManager.calibrateWithSingleBle(vin, s, cb)));
        }
        assertEquals(KeyServerState.hex(new byte[]{(byte) car.services().rssiAt5m,
                (byte) car.services().rssiOutside, (byte) car.services().rssiInside}),
                BleCalibrateCache.getInstance().getCalibrateData());
    }

    /** Job 37: with the calibration debug log on, each step's reading comes to the app's callback. */
    @Test
    public void calibrationDebugLogBringsTheReadings() {
        List<byte[]> logs = new CopyOnWriteArrayList<>();
        assertEquals(1, QuaririaSecureKeyManager.setCalibrateLogCallback(null));
        assertEquals(0, QuaririaSecureKeyManager.setCalibrateLogCallback((v, bytes) -> {
            if (vin.equals(v)) {
                logs.add(bytes);
            }
        }));
        assertEquals(Integer.valueOf(4006), call(cb -> QuaririaSecureKeyManager.enableCalibrateDebug(vin, true, cb)));
        connect();
        assertEquals(Integer.valueOf(0), call(cb -> QuaririaSecureKeyManager.enableCalibrateDebug(vin, true, cb)));
        assertTrue(car.services().isCalibrateDebug());
        assertEquals(Integer.valueOf(0), call(cb -> QuaririaSecureKeyManager.calibrateWithSingleBle(vin, 1, cb)));
        assertTrue(CarHarness.await(() -> !logs.isEmpty()));
        assertArrayEquals(new byte[]{0x58, (byte) car.services().rssiAt5m}, logs.get(0));
        assertEquals(Integer.valueOf(0), call(cb -> QuaririaSecureKeyManager.enableCalibrateDebug(vin, false, cb)));
        assertTrue(!car.services().isCalibrateDebug());
    }

    /** Calls a facade job and waits for its callback: 0 on success, else the error code. */
    private static Integer call(Consumer<QuaririaCallback> job) {
        AtomicInteger result = new AtomicInteger(-1);
        job.accept(new QuaririaCallback() {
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

    /** initSecureKey with the app's configuration (its init extras) and waits for the callback. */
    private static int init(Context context, QuaririaInitConfiguration configuration) {
        AtomicInteger result = new AtomicInteger(-1);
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
        SdkHarness.await(() -> result.get() >= 0);
        return result.get();
    }
}
