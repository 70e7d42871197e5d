package com.quariria.key.vehicle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quariria.key.QuaririaSecureKeyManager;
import com.quariria.key.business.bean.QuaririaVehicleCustomData;
import com.quariria.key.business.bean.QuaririaVehicleCustomDataResponse;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.ex.QuaririaSecureKeyManagerEx;
import com.quariria.key.ex.command.listener.ExCommandListener;
import com.quariria.key.ex.command.ExCommandResponse;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.listener.VehicleCustomDataListener;
import com.quariria.key.listener.VehicleStatusDataListener;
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

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Jobs 27-30: passthrough data, custom data and the raw internal command reach the car stand-in
 * and come back; status bytes obtained elsewhere are decoded with the support file's regulation.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleDataTest {

    private static final String USER = "user-927";
    private static final String VIN = "LQRTEST0000000927";
    private static final String MAC = "C8:47:8C:09:27:01";

    private KeyServer keyServer;
    private Vehicle car;
    private CarRadio radio;

    @Before
    public void setUp() throws Exception {
        keyServer = SdkHarness.startKeyServer();
        Context context = SdkHarness.phone();
        assertEquals(0, SdkHarness.init(context, keyServer.baseUrl(), USER, "13800000927"));
        CarHarness.configureBle();
        car = CarHarness.ownedCar(keyServer.state(), VIN, MAC, USER);
        radio = CarRadio.install(context, car);
        CarHarness.Events events = CarHarness.listen();
        QuaririaSecureKeyManager.connectVehicle(VIN);
        // Every test here needs a live session, so setUp waits until the car reports connected.
        assertTrue(events.await("connected " + VIN));
    }

    @After
    public void tearDown() {
        CarHarness.logout(radio);
        keyServer.stop();
    }

    @Test
    public void passthroughDataReachesTheCar() {
        byte[] first = {0x11, 0x22};
        byte[] second = {0x33};
        // The form without a callback returns its result at once, and 0 means the data was
        // accepted.
        assertEquals(0, QuaririaSecureKeyManager.sendUnreliableData(VIN, first));
        AtomicReference<Integer> result = new AtomicReference<>();
        QuaririaSecureKeyManager.sendUnreliableData(VIN, second, new QuaririaCallback() {
            @Override
            public void onSuccess() {
                result.set(0);
            }

            @Override
            public void onError(QuaririaException exception) {
                result.set(exception.getErrorCode());
            }
        });
        // The wait continues until the car holds both payloads and the callback has written a
        // result, so the order checks below see the full list.
        assertTrue(CarHarness.await(() -> car.passthrough().size() == 2 && null != result.get()));
        assertEquals(0, (int) result.get());
        // The car keeps payloads in arrival order: index 0 is the first send and index 1 is the
        // second.
        assertArrayEquals(first, car.passthrough().get(0));
        assertArrayEquals(second, car.passthrough().get(1));
        // not to a car that is not connected
        assertEquals(4006, QuaririaSecureKeyManager.sendUnreliableData("LQRUNKNOWN0000927", first));
    }

    /** Sends custom data and returns the car's answer (null on failure). */
    private byte[] sendCustom(byte[] data, boolean cipher) {
        QuaririaVehicleCustomData customData = new QuaririaVehicleCustomData();
        customData.setVin(VIN);
        customData.setCustomData(data);
        customData.setCipher(cipher);
        // This holds the response bytes on success or the exception on failure. The await below
        // then ends in either case.
        AtomicReference<Object> answer = new AtomicReference<>();
        QuaririaSecureKeyManager.sendCustomData(customData, new VehicleCustomDataListener() {
            @Override
            public void onSuccess(QuaririaVehicleCustomDataResponse response) {
                answer.set(response.getResponseData());
            }

            @Override
            public void onFailure(QuaririaVehicleCustomDataResponse response, QuaririaException ex) {
                answer.set(ex);
            }
        });
        assertTrue(CarHarness.await(() -> null != answer.get()));
        // A failure becomes null, so the caller's assertArrayEquals fails against the expected
        // bytes.
        return answer.get() instanceof byte[] ? (byte[]) answer.get() : null;
    }

    @Test
    public void customDataIsAnsweredPlainAndSealed() {
        // The car answers with a leading 0 byte before the data it got. For example, {0x05, 0x06}
        // comes back as {0, 0x05, 0x06}.
        assertArrayEquals(new byte[]{0, 0x05, 0x06}, sendCustom(new byte[]{0x05, 0x06}, false));
        assertArrayEquals(new byte[]{0, 0x07}, sendCustom(new byte[]{0x07}, true));
        // Even with cipher set, the car's last recorded custom data is the plain {0x07}. The
        // answer in the line above has the same 0-prefixed form as a plain send.
        assertArrayEquals(new byte[]{0x07}, car.customData().get(car.customData().size() - 1));
    }

    @Test
    public void theInternalCommandIsAnswered() {
        AtomicReference<ExCommandResponse> answer = new AtomicReference<>();
        QuaririaSecureKeyManagerEx.sendCommand(VIN, new byte[]{0x10}, new ExCommandListener() {
            @Override
            public void onResult(ExCommandResponse result, QuaririaException ex) {
                answer.set(result);
            }
        });
        assertTrue(CarHarness.await(() -> null != answer.get()));
        // The car answers the one-byte command 0x10 with its own VIN in US-ASCII.
        assertEquals(VIN, new String(answer.get().getResult(), StandardCharsets.US_ASCII));
    }

    @Test
    public void externalStatusBytesAreDecoded() {
        // trunkOpen is the only field changed from the car's starting state. The decoded trunkOpen
        // value should therefore follow it to 1.
        car.state().trunkOpen = true;
        AtomicReference<Map<String, Map<String, Object>>> decoded = new AtomicReference<>();
        QuaririaSecureKeyManager.pushExternalVehicleStatusData(VIN, car.state().statusBytes(), new VehicleStatusDataListener() {
            @Override
            public void onSuccess(Map<String, Map<String, Object>> data) {
                decoded.set(data);
            }
        });
        // There is no await here, so the listener must have run before
        // pushExternalVehicleStatusData returned. The flags decode to Integer 1, mileage to 12345,
        // and voltage to a Double near 12.6, checked within 0.001.
        assertEquals(1, decoded.get().get("trunkOpen").get("value"));
        assertEquals(1, decoded.get().get("driverDoorLocked").get("value"));
        assertEquals(12345, decoded.get().get("totalMileage").get("value"));
        assertEquals(12.6, (Double) decoded.get().get("voltage").get("value"), 0.001);
    }
}
