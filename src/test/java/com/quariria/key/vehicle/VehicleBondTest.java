package com.quariria.key.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.quariria.key.QuaririaSecureKeyManager;
import com.quariria.key.alive.AliveToConnectHelper;
import com.quariria.key.callback.QuaririaCallback;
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

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Jobs 24 and 25: removing the phone's bond with the car (resetBle), and the keep-alive service's
 * wake-up connect and disconnect (AliveToConnectHelper).
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleBondTest {

    private static final String USER = "user-924";
    private static final String VIN = "LQRTEST0000000924";
    private static final String MAC = "C8:47:8C:09:24:01";

    private KeyServer keyServer;
    private Context context;
    private Vehicle car;
    private CarRadio radio;
    private CarHarness.Events events;

    @Before
    public void setUp() throws Exception {
        keyServer = SdkHarness.startKeyServer();
        context = SdkHarness.phone();
        // The test expects init to return 0 for success before any car setup is done.
        assertEquals(0, SdkHarness.init(context, keyServer.baseUrl(), USER, "13800000924"));
        CarHarness.configureBle();
        car = CarHarness.ownedCar(keyServer.state(), VIN, MAC, USER);
        radio = CarRadio.install(context, car);
        events = CarHarness.listen();
        // The phone connects and disconnects once here, so this VIN is one the phone knows. The
        // keep-alive test depends on that, since tryToConnect turns down a VIN the phone never
        // connected to.
        QuaririaSecureKeyManager.connectVehicle(VIN);
        assertTrue(events.await("connected " + VIN));
        assertEquals(0, QuaririaSecureKeyManager.disconnectVehicle(VIN));
        CarHarness.settle();
    }

    @After
    public void tearDown() {
        CarHarness.logout(radio);
        keyServer.stop();
    }

    @Test
    public void resetBleRemovesTheBond() {
        assertTrue(car.isBonded());
        // The value -1 means no answer yet. Either callback writes 0 or an error code over it, and
        // the await below polls until it sees a value of 0 or more.
        AtomicInteger result = new AtomicInteger(-1);
        QuaririaSecureKeyManager.resetBle(context, MAC, new QuaririaCallback() {
            @Override
            public void onSuccess() {
                result.set(0);
            }

            @Override
            public void onError(QuaririaException exception) {
                result.set(exception.getErrorCode());
            }
        });
        // the SDK turns Bluetooth off and on again, then answers
        assertTrue(CarHarness.await(() -> result.get() >= 0));
        assertEquals(0, result.get());
        // The phone's adapter must show BOND_NONE for the car's MAC and must be enabled again
        // after the off-and-on cycle.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        assertEquals(BluetoothDevice.BOND_NONE, adapter.getRemoteDevice(MAC).getBondState());
        assertTrue(adapter.isEnabled());
        assertTrue(CarHarness.await(() -> !car.isBonded()));
    }

    @Test
    public void theKeepAliveServiceWakesTheConnection() {
        // The "connected" line from setUp is cleared, so the await below can only match the
        // connect started by tryToConnect.
        events.lines.clear();
        assertTrue(AliveToConnectHelper.tryToConnect(context, VIN));
        assertTrue(events.await("connected " + VIN));
        AliveToConnectHelper.tryToDisConnect(context, VIN);
        // This uses has, not await, so the disconnect line must already be recorded when
        // tryToDisConnect returns.
        assertTrue(events.has("disconnect " + VIN));
        assertTrue(CarHarness.await(() -> !car.hasSession()));
        // a car this phone never connected to is left alone
        assertFalse(AliveToConnectHelper.tryToConnect(context, "LQRUNKNOWN0000924"));
    }
}
