/*
 * Runs enableSecureKey against a car registered on the key server, with that car's BLE radio
 * installed on the phone and the universal with-vehicle activation type set. A successful run must
 * bind the car, record the user as its owner and make the next connection open with the master
 * key. A second call made while one is running must be refused without disturbing the first. A
 * bind-verify request must serialise to nothing while no session is open.
 */
package com.quariria.key.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quariria.key.QuaririaSecureKeyManager;
import com.quariria.key.ble.bean.send.BleBindVerifyRequest;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.config.vehicle.ActivationType;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.testing.CarHarness;
import com.quariria.key.testing.CarRadio;
import com.quariria.key.testing.SdkHarness;
import com.quariria.stubs.keyserver.KeyServer;
import com.quariria.stubs.keyserver.KeyServerState;
import com.quariria.stubs.vehicle.Vehicle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Job 8 with the car: enableSecureKey downloads the activation key (op 01), binds the car over BLE
 * (bind, op 02, verify, op 03) and leaves the owner's master key on the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleActivationTest {

    private static final String USER = "user-908";
    private static final String VIN = "LQRTEST0000000908";
    private static final String MAC = "C8:47:8C:09:08:01";

    private KeyServer keyServer;
    private Vehicle car;
    private CarRadio radio;

    @Before
    public void setUp() throws Exception {
        keyServer = SdkHarness.startKeyServer();
        Context context = SdkHarness.phone();
        assertEquals(0, SdkHarness.init(context, keyServer.baseUrl(), USER, "13800000908"));
        CarHarness.configureBle();
        // The activation type must be accepted with 0 before any enableSecureKey call in these
        // tests.
        assertEquals(0, QuaririaSecureKeyManager.setVehicleActivationType(ActivationType.ACTIVATE_WITH_VEHICLE_UNIVERSAL));
        car = CarHarness.registerCar(keyServer.state(), VIN, MAC);
        radio = CarRadio.install(context, car);
    }

    @After
    public void tearDown() {
        // CarHarness.logout takes the radio, so the car link is shut down together with the
        // session before the server stops.
        CarHarness.logout(radio);
        keyServer.stop();
    }

    @Test
    public void enableSecureKeyBindsTheCarToItsOwner() {
        // -1 means no callback yet, because the wait below takes any value of 0 or more as the
        // result.
        AtomicInteger result = new AtomicInteger(-1);
        QuaririaSecureKeyManager.enableSecureKey(MAC, VIN, "", new QuaririaCallback() {
            @Override
            public void onSuccess() {
                result.set(0);
            }

            @Override
            public void onError(QuaririaException exception) {
                result.set(exception.getErrorCode());
            }
        });
        // await gives false on timeout, so a hung activation fails here and not on the result
        // check.
        assertTrue(CarHarness.await(() -> result.get() >= 0));
        assertEquals(0, result.get());
        assertTrue(car.isBound());
        assertEquals(USER, keyServer.state().vehicle(VIN).ownerUserId);
        // The loop keeps the last key of master style among the car's keys.
        KeyServerState.Key master = null;
        for (KeyServerState.Key key : keyServer.state().keysOfVin(VIN)) {
            if (key.style == KeyServerState.STYLE_MASTER) {
                master = key;
            }
        }
        // the phone now opens its sessions with the owner's master key
        CarHarness.Events events = CarHarness.listen();
        QuaririaSecureKeyManager.connectVehicle(VIN);
        assertTrue(events.await("connected " + VIN));
        // The car reports which key id opened its session, and matching the master key's id shows
        // the phone now uses that key.
        assertEquals(master.keyId, car.sessionKeyId());
    }

    @Test
    public void aSecondEnableWhileOneRunsIsRefusedAndTheFirstStillEnds() {
        AtomicInteger first = new AtomicInteger(-1);
        AtomicInteger second = new AtomicInteger(-1);
        // The two calls go out back to back with no wait, so the second arrives while the first is
        // still running.
        QuaririaSecureKeyManager.enableSecureKey(MAC, VIN, "", resultInto(first));
        QuaririaSecureKeyManager.enableSecureKey(MAC, VIN, "", resultInto(second));
        assertTrue(CarHarness.await(() -> first.get() >= 0 && second.get() >= 0));
        // The overlapping call is refused with 3001, while the first still ends with 0 and binds
        // the car.
        assertEquals(3001, second.get());
        assertEquals(0, first.get());
        assertTrue(car.isBound());
    }

    @Test
    public void aBindVerifyThatCannotBeEncryptedCarriesNoSignature() {
        BleBindVerifyRequest request = new BleBindVerifyRequest();
        request.setSignature("0102030405060708");
        request.setVin(VIN);
        // no session with the car is open, so the packet cannot be encrypted
        assertEquals(0, request.proto2byte().length);
    }

    /**
     * Stores 0 on success or the exception's error code, giving each call its own AtomicInteger to
     * wait on.
     */
    private static QuaririaCallback resultInto(AtomicInteger result) {
        return new QuaririaCallback() {
            @Override
            public void onSuccess() {
                result.set(0);
            }

            @Override
            public void onError(QuaririaException exception) {
                result.set(exception.getErrorCode());
            }
        };
    }
}
