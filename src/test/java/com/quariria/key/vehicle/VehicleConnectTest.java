package com.quariria.key.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quariria.key.QuaririaSecureKeyManager;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.testing.CarHarness;
import com.quariria.key.testing.CarRadio;
import com.quariria.key.testing.SdkHarness;
import com.quariria.stubs.keyserver.KeyServer;
import com.quariria.stubs.vehicle.Vehicle;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Jobs 20-23: connect to the car stand-in in every form, the connection state, disconnect, and the
 * connection listener's events (vehicle status, leave-car warnings). Each test has a car of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleConnectTest {

    private static final String USER = "user-901";

    @Rule
    public final TestName name = new TestName();

    private KeyServer keyServer;
    private Context context;
    private String vin;
    private String mac;
    private Vehicle car;
    private CarRadio radio;
    private CarHarness.Events events;

    @Before
    public void setUp() throws Exception {
        // Gives each test its own vin and mac from 0..99. For example, n = 7 gives vin
        // LQRTEST0000000907 and mac C8:47:8C:09:01:07. Math.abs leaves Integer.MIN_VALUE negative,
        // and n would then be below zero.
        int n = Math.abs(name.getMethodName().hashCode()) % 100;
        vin = String.format("LQRTEST00000009%02d", n);
        mac = String.format("C8:47:8C:09:01:%02d", n);
        keyServer = SdkHarness.startKeyServer();
        context = SdkHarness.phone();
        assertEquals(0, SdkHarness.init(context, keyServer.baseUrl(), USER, "13800000901"));
        CarHarness.configureBle();
        car = CarHarness.ownedCar(keyServer.state(), vin, mac, USER);
        radio = CarRadio.install(context, car);
        events = CarHarness.listen();
    }

    @After
    public void tearDown() {
        CarHarness.logout(radio);
        keyServer.stop();
    }

    /** Connects with the form given, checks the state and the car's session, then disconnects. */
    private String connectAndDisconnect(Runnable connect) {
        // Cleared so the await matches only this connect, not one from an earlier form.
        events.lines.clear();
        connect.run();
        assertTrue(events.lines.toString(), events.await("connected " + vin));
        // Status 0 means connected and 1 means disconnected, as the asserts around disconnect
        // show.
        assertEquals(0, QuaririaSecureKeyManager.getVehicleConnectionStatus(vin));
        // Read while the session is still open, because disconnecting ends it.
        String keyId = car.sessionKeyId();
        assertEquals(0, QuaririaSecureKeyManager.disconnectVehicle(vin));
        assertEquals(1, QuaririaSecureKeyManager.getVehicleConnectionStatus(vin));
        assertTrue(CarHarness.await(() -> !car.hasSession()));
        // Lets the disconnect finish before the next form connects.
        CarHarness.settle();
        return keyId;
    }

    @Test
    public void connectsInEveryForm() {
        // the first connect has no key on the phone: key state (33), key reload (31), RTC (80)
        assertEquals(keyServer.state().keysOfVin(vin).get(0).keyId, connectAndDisconnect(() ->
                QuaririaSecureKeyManager.connectVehicle(new QuaririaVehicleProperty().setVin(vin).setBleId(mac))));
        // the BLE id comes from the server (37)
        connectAndDisconnect(() -> QuaririaSecureKeyManager.connectVehicle(vin));
        // Both the mac and the vin are passed, so no server lookup is needed.
        connectAndDisconnect(() -> QuaririaSecureKeyManager.connectVehicle(mac, vin));
        connectAndDisconnect(() -> QuaririaSecureKeyManager.connectVehicleAutomatic(
                new QuaririaVehicleProperty().setVin(vin)));
    }

    @Test
    public void disconnectEndsTheLinkWithoutReconnecting() {
        QuaririaSecureKeyManager.connectVehicle(vin);
        assertTrue(events.await("connected " + vin));
        events.lines.clear();
        assertEquals(0, QuaririaSecureKeyManager.disconnectVehicle(vin));
        assertTrue(events.has("disconnect " + vin));
        assertTrue(CarHarness.await(() -> !car.hasSession()));
        // No session and no "connected" event may appear within 1000 ms, which shows the SDK does
        // not reconnect on its own after disconnectVehicle.
        assertFalse(CarHarness.happensWithin(1000, () -> car.hasSession() || events.has("connected")));
        assertEquals(1, QuaririaSecureKeyManager.getVehicleConnectionStatus(vin));
    }

    @Test
    public void leavingTheCarWithAWindowOpenWarns() {
        // the user has the leave-car warning on (personal setting bit 5)
        AtomicInteger profile = new AtomicInteger(-1);
        // Bit 5 is set to true for this vin only. The callback is awaited so the setting is stored
        // before connecting.
        QuaririaSecureKeyManager.setProfile(vin, Collections.singletonMap(5, true), new QuaririaCallback() {
            @Override
            public void onSuccess() {
                profile.set(0);
            }

            @Override
            public void onError(QuaririaException exception) {
                profile.set(exception.getErrorCode());
            }
        });
        assertTrue(CarHarness.await(() -> profile.get() >= 0));
        // Status reporting and the open window are both set up before connecting, so the first
        // status already shows the window.
        assertEquals(0, QuaririaSecureKeyManager.enableVehicleStatus(true));
        car.state().windowsOpen = true;
        QuaririaSecureKeyManager.connectVehicle(vin);
        assertTrue(events.await("status " + vin));
        // the support file's regulation decodes the car's status
        assertNotNull(events.vehicleInfo);
        assertEquals(1, events.vehicleInfo.get("frontLeftWindowOpen").get("value"));
        // Moving out of range makes the SDK send the leave-car warnings and then disconnect.
        radio.walkAway();
        assertTrue(events.await("warnings " + vin));
        assertTrue(events.has("disconnect " + vin));
        // the regulation marks an open window as an alarm (warning type 1)
        assertTrue(events.lines.toString(), events.lines.contains("warnings " + vin + " [1]"));
        // back at the car, the SDK connects again by itself
        events.lines.clear();
        radio.comeBack();
        assertTrue(events.await("connected " + vin));

        // a model the support file does not describe: the 005 plugin decodes the status instead
        assertEquals(0, QuaririaSecureKeyManager.disconnectVehicle(vin));
        CarHarness.settle();
        events.lines.clear();
        QuaririaSecureKeyManager.connectVehicle(new QuaririaVehicleProperty().setVin(vin).setVehicleModel("QK-X9"));
        assertTrue(events.await("connected " + vin));
        radio.walkAway();
        assertTrue(events.await("warnings " + vin));
        // the plugin's warning code for windows not closed
        assertTrue(events.lines.toString(), events.lines.contains("warnings " + vin + " [5]"));
        events.lines.clear();
        radio.comeBack();
        assertTrue(events.await("connected " + vin));
    }

    @Test
    public void aCarThePlatformDoesNotKnowIsNotConnected() {
        // This vin was never registered with the key server.
        String unknown = "LQRUNKNOWN0000999";
        QuaririaSecureKeyManager.connectVehicle(unknown);
        assertTrue(events.await("fail " + unknown));
        // the platform has no BLE identity of it (37)
        assertEquals("[fail " + unknown + " 3003]", events.lines.toString());
        // A failed connect leaves the status at disconnected (1).
        assertEquals(1, QuaririaSecureKeyManager.getVehicleConnectionStatus(unknown));
    }
}
