package com.quariria.key.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.quariria.key.QuaririaSecureKeyManager;
import com.quariria.key.config.ble.BlePeripheralProperty;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.listener.VehicleConnectListener;
import com.quariria.stubs.keyserver.KeyServerState;
import com.quariria.stubs.vehicle.Vehicle;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests that drive the car stand-in: the app's BLE setup, a car its maker registered
 * at the platform, and the connection listener's events.
 */
public final class CarHarness {

    /** The BLE name prefix of the cars (the app's BlePeripheralProperty). */
    public static final String BLE_PREFIX = "QK";

    private CarHarness() {
    }

    /**
     * The app's part before it connects (after initSecureKey): the user granted location, and the app
     * names its cars' BLE peripherals by prefix and MAC, without positioning.
     */
    public static void configureBle() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        int result = QuaririaSecureKeyManager.setBlePeripheralProperty(new BlePeripheralProperty.Builder()
                .setBleNamePrefix(BLE_PREFIX).setBleNameType(2).setLocationType(1).build());
        // A nonzero result is the SDK's error code; the test stops here rather than connecting
        // with the BLE setup missing.
        if (result != 0) {
            throw new IllegalStateException("setBlePeripheralProperty: " + result);
        }
    }

    /** A car registered at the platform with its BLE identity; not yet activated. */
    public static Vehicle registerCar(KeyServerState platform, String vin, String mac) {
        platform.addVehicle(vin, mac, mac, "");
        return new Vehicle(vin, mac, BLE_PREFIX, platform);
    }

    /**
     * A car registered at the platform whose owner holds an active master key (what an activation
     * leaves on the server), for the jobs that are not the activation.
     */
    public static Vehicle ownedCar(KeyServerState platform, String vin, String mac, String ownerUserId) {
        Vehicle car = registerCar(platform, vin, mac);
        // The key is valid from an hour before now to 365 days after: 365L * 24 * 3600_000 =
        // 31,536,000,000 ms. That is beyond int's 2,147,483,647, so the long literal keeps the sum
        // from overflowing.
        long now = System.currentTimeMillis();
        KeyServerState.Key key = platform.issueKey(vin, ownerUserId, KeyServerState.STYLE_MASTER,
                now - 3600_000L, now + 365L * 24 * 3600_000L);
        // The key is marked active directly, and the owner is set on the vehicle too, so the
        // server holds what an activation would leave without running one.
        key.state = KeyServerState.KeyState.ACTIVE;
        platform.vehicle(vin).ownerUserId = ownerUserId;
        return car;
    }

    /**
     * Runs the main looper for up to ms milliseconds, its clock going on with the wall clock (as a
     * phone's does: the SDK's BLE work mixes its own threads with delayed main-thread messages such
     * as the scan rounds' ends and the timeouts); true as soon as the condition holds.
     */
    public static boolean happensWithin(long ms, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // The looper's clock moves 10 ms and the thread sleeps 10 ms, so delayed main-thread
            // messages come due at about wall-clock pace while the SDK's and the radio's threads
            // run in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and waiting stops; the condition's current value
                // is returned.
                Thread.currentThread().interrupt();
                break;
            }
        }
        // A last check, so a condition that turned true during the final step still counts.
        return condition.getAsBoolean();
    }

    /** Waits (as happensWithin) up to 60 s for the condition. */
    public static boolean await(BooleanSupplier condition) {
        return happensWithin(60_000, condition);
    }

    /** Lets the phone finish what a call started (the main looper runs on for 300 ms). */
    public static void settle() {
        // The condition never holds, so this always runs the full 300 ms, about 30 steps of 10 ms.
        happensWithin(300, () -> false);
    }

    /** The end of a test with the car: the app logs out and the phone finishes the disconnect. */
    public static void logout(CarRadio radio) {
        // The logout comes before the radio stops, so the disconnect it starts still reaches the
        // car and its callbacks run during settle.
        QuaririaSecureKeyManager.logout();
        settle();
        radio.shutdown();
    }

    /** Sets a recording connection listener (the facade's one global listener). */
    public static Events listen() {
        Events events = new Events();
        // A later listen() call puts its own Events in place of this one.
        QuaririaSecureKeyManager.setVehicleConnectListener(events);
        return events;
    }

    /** The connection listener's events, as "kind vin detail" lines. */
    public static final class Events extends VehicleConnectListener {
        /**
         * Copy-on-write lists, because the SDK calls back on its own threads while the test thread
         * iterates in has().
         */
        public final List<String> lines = new CopyOnWriteArrayList<>();
        public final List<byte[]> statuses = new CopyOnWriteArrayList<>();
        /**
         * Only the latest info is kept; it is written on a callback thread and read by the test.
         */
        public volatile Map<String, Map<String, Object>> vehicleInfo;

        /** Waits until a line starting with prefix arrives; true when it did. */
        public boolean await(String prefix) {
            return CarHarness.await(() -> has(prefix));
        }

        /**
         * Prefix match: "fail VIN" matches "fail VIN 42".
         */
        public boolean has(String prefix) {
            for (String line : lines) {
                if (line.startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onConnected(String vin) {
            lines.add("connected " + vin);
        }

        @Override
        public void onConnectFail(String vin, QuaririaException e) {
            lines.add("fail " + vin + " " + e.getErrorCode());
        }

        @Override
        public void onDisconnect(String vin) {
            lines.add("disconnect " + vin);
        }

        @Override
        public void onReceiveVehicleStatus(String vin, byte[] bytes) {
            statuses.add(bytes);
            lines.add("status " + vin);
        }

        @Override
        public void onReceiveVehicleInfo(String vin, Map<String, Map<String, Object>> info) {
            vehicleInfo = info;
        }

        @Override
        public void onReceiveWarningsWhenLeaveCar(String vin, List<Integer> warnings) {
            lines.add("warnings " + vin + " " + warnings);
        }
    }
}
