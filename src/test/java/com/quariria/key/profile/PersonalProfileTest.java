/*
 * Exercises QuaririaSecureKeyManager.queryProfiles and setProfile for one user and car on a
 * KeyServer started for each test. Profiles are bit strings in the server's state; the tests set
 * them there, then compare what the SDK reports or writes back, both on the server and on a
 * connected car. The query and set helpers wrap the callbacks, store the map, 0 or the error code,
 * and wait for it. setUp puts the car on record and initialises the SDK; tearDown logs out and
 * stops the server.
 */
package com.quariria.key.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quariria.key.QuaririaSecureKeyManager;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.callback.QuaririaGetProfilesCallback;
import com.quariria.key.config.QuaririaSdkConfig;
import com.quariria.key.config.SDKConfigManager;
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

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Jobs 33-34: personal profiles through the facade against the key server (ops 43, 42) and, when
 * connected, the car stand-in. The server has the car and the user's key on record, as after an
 * activation.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalProfileTest {

    private static final String USER = "user-3301";

    private KeyServer keyServer;
    private String vin;

    @Before
    public void setUp() throws Exception {
        keyServer = SdkHarness.startKeyServer();
        Context context = SdkHarness.phone();
        // LQRPROF plus ten digits makes a 17-character VIN, new for each test from nanoTime.
        vin = String.format("LQRPROF%010d", System.nanoTime() % 10_000_000_000L);
        // The car is put on record before init, while keys are added per test by holdKey.
        keyServer.state().addVehicle(vin, "C0:FF:EE:00:33:01", "QR" + vin, "QR_" + vin);
        assertEquals(0, SdkHarness.init(context, keyServer.baseUrl(), USER, "13800003301"));
    }

    @After
    public void tearDown() {
        QuaririaSecureKeyManager.logout();
        keyServer.stop();
    }

    /**
     * Issues an active master key valid from a minute ago to a day ahead; without it,
     * queryProfiles and setProfile give 1004.
     */
    private void holdKey() {
        long now = System.currentTimeMillis();
        keyServer.state().issueKey(vin, USER, KeyServerState.STYLE_MASTER, now - 60_000, now + 86_400_000L)
                .state = KeyServerState.KeyState.ACTIVE;
    }

    @Test
    public void queryProfilesReadsTheUsersBits() {
        holdKey();
        keyServer.state().profiles.setProfile(USER, vin, "1010");
        Map<Integer, Boolean> expected = new TreeMap<>();
        expected.put(0, true);
        expected.put(1, false);
        expected.put(2, true);
        expected.put(3, false);
        // Bit i is character i of the stored string, so "1010" makes bits 0 and 2 true; copying
        // into a TreeMap makes the comparison independent of the map type returned.
        assertEquals(expected, new TreeMap<>((Map<?, ?>) query(vin)));
    }

    /** Read-modify-write: bits not named keep the server's value, bits past the end are filled with 0. */
    @Test
    public void setProfileChangesOnlyTheGivenBits() {
        holdKey();
        keyServer.state().profiles.setProfile(USER, vin, "1010");
        Map<Integer, Boolean> change = new HashMap<>();
        change.put(1, true);
        change.put(5, true);
        assertEquals(Integer.valueOf(0), set(vin, change));
        // Trace: "1010" with bit 1 set gives "1110", then bit 5 pads bit 4 with 0 and appends 1,
        // giving "111001".
        assertEquals("111001", keyServer.state().profiles.profile(USER, vin));
    }

    /**
     * With profile setting on, connecting writes the server's profile to the car (its personalisation
     * frame); connected, a new profile goes to the server and to the car.
     */
    @Test
    public void profilesReachTheConnectedCar() {
        // The personalisation type is saved here and restored in finally, since
        // enableProfileSetting changes it for later tests too.
        int personalization = SDKConfigManager.getPersonalizationSettingType();
        CarHarness.configureBle();
        Vehicle car = CarHarness.ownedCar(keyServer.state(), vin, "C8:47:8C:34:01:01", USER);
        CarRadio radio = CarRadio.install(SdkHarness.phone(), car);
        try {
            keyServer.state().profiles.setProfile(USER, vin, "1010");
            assertEquals(0, QuaririaSecureKeyManager.enableProfileSetting(true));
            CarHarness.Events events = CarHarness.listen();
            QuaririaSecureKeyManager.connectVehicle(vin);
            assertTrue(events.lines.toString(), events.await("connected " + vin));
            // Connecting sends the server's four bits to the car, padded with zeros to eight.
            assertEquals("10100000", car.services().profile());
            assertEquals(Integer.valueOf(0), set(vin, Collections.singletonMap(0, false)));
            // The server string keeps its four characters when no bit past the end is set, while
            // the car's copy stays at eight.
            assertEquals("0010", keyServer.state().profiles.profile(USER, vin));
            assertEquals("00100000", car.services().profile());
        } finally {
            QuaririaSdkConfig.setPersonalizationType(personalization);
            radio.shutdown();
        }
    }

    @Test
    public void refusals() {
        assertEquals(Integer.valueOf(1004), query(vin));
        assertEquals(Integer.valueOf(1004), set(vin, Collections.singletonMap(0, false)));
        // An empty VIN gives 3000 even before any key is held.
        assertEquals(Integer.valueOf(3000), query(""));
        holdKey();
        // With a key held, an empty change map is refused with 3000.
        assertEquals(Integer.valueOf(3000), set(vin, new HashMap<>()));
    }

    /** queryProfiles: the map on success, else the error code. */
    private Object query(String vin) {
        AtomicReference<Object> result = new AtomicReference<>();
        QuaririaSecureKeyManager.queryProfiles(vin, new QuaririaGetProfilesCallback() {
            @Override
            public void onSuccess(Map<Integer, Boolean> map) {
                result.set(map);
            }

            @Override
            public void onError(QuaririaException e) {
                result.set(e.getErrorCode());
            }
        });
        // Waits for either callback before returning what it stored.
        SdkHarness.await(() -> null != result.get());
        return result.get();
    }

    private Integer set(String vin, Map<Integer, Boolean> profiles) {
        AtomicReference<Integer> result = new AtomicReference<>();
        QuaririaSecureKeyManager.setProfile(vin, profiles, new QuaririaCallback() {
            @Override
            public void onSuccess() {
                result.set(0);
            }

            @Override
            public void onError(QuaririaException e) {
                result.set(e.getErrorCode());
            }
        });
        SdkHarness.await(() -> null != result.get());
        return result.get();
    }
}
