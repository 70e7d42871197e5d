/*
 * Drives valet parking (QuaririaAvpApi) and remote park assist (QuaririaParkManager) end to end
 * against a car the harness owns, connected through the CarRadio before each test. Both listeners
 * turn each callback into a short text line in the shared events list, and tests wait for those
 * lines with awaitEvent while steering the car through ParkingServices and its state flags. setUp
 * must charge the phone and connect the car before a test starts; tearDown logs out through the
 * radio and stops the key server. Valet progress frames and the raw park-assist status bytes are
 * kept whole, in progress and parkStatus.
 */
package com.quariria.key.park;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.BatteryManager;

import com.quariria.key.QuaririaSecureKeyManager;
import com.quariria.key.business.bean.QuaririaVehicleCommandResponse;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.park.avp.QuaririaAvpApi;
import com.quariria.key.park.avp.callback.AvpResponse;
import com.quariria.key.park.avp.listener.QuaririaAvpListener;
import com.quariria.key.park.internal.avp.exception.QuaririaAvpErrorCode;
import com.quariria.key.park.internal.avp.subbusiness.bean.AvpParkingInfo;
import com.quariria.key.park.internal.avp.subbusiness.bean.AvpPathInfo;
import com.quariria.key.park.internal.rpa.business.exception.QuaririaParkInWarning;
import com.quariria.key.park.internal.rpa.config.QuaririaParkOutDirection;
import com.quariria.key.park.rpa.QuaririaParkManager;
import com.quariria.key.park.rpa.listener.QuaririaParkListener;
import com.quariria.key.testing.CarHarness;
import com.quariria.key.testing.CarRadio;
import com.quariria.key.testing.SdkHarness;
import com.quariria.stubs.keyserver.KeyServer;
import com.quariria.stubs.vehicle.ParkingServices;
import com.quariria.stubs.vehicle.Vehicle;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Jobs 40-47: valet parking (QuaririaAvpApi) and remote park assist (QuaririaParkManager) with the
 * car stand-in's parking functions, over a connected car. Each test has a car of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingTest {

    /**
     * The car's owner on the key server, also given to init so the SDK acts as this user.
     */
    private static final String USER = "user-940";

    @Rule
    public final TestName name = new TestName();

    private KeyServer keyServer;
    private String vin;
    private Vehicle car;
    private ParkingServices parking;
    private CarRadio radio;
    /**
     * Listener lines such as "pause [10034]"; a CopyOnWriteArrayList so callbacks can add lines
     * while the test thread reads and waits.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Derives a two-digit number from the test name so each test gets its own VIN and
        // Bluetooth address; for a number of 7 the VIN is LQRTEST0000094007 and the address ends
        // in :07.
        int n = Math.abs(name.getMethodName().hashCode()) % 100;
        vin = String.format("LQRTEST00000940%02d", n);
        keyServer = SdkHarness.startKeyServer();
        Context context = SdkHarness.phone();
        assertEquals(0, SdkHarness.init(context, keyServer.baseUrl(), USER, "13800000940"));
        CarHarness.configureBle();
        car = CarHarness.ownedCar(keyServer.state(), vin, String.format("C8:47:8C:09:40:%02d", n), USER);
        parking = car.parking();
        radio = CarRadio.install(context, car);
        // the phone is charged (parking refuses a phone low on battery)
        charge(80);
        // The listener is taken before connectVehicle so the "connected" line cannot be missed.
        CarHarness.Events connection = CarHarness.listen();
        QuaririaSecureKeyManager.connectVehicle(vin);
        assertTrue(connection.await("connected " + vin));
    }

    @After
    public void tearDown() {
        CarHarness.logout(radio);
        keyServer.stop();
    }

    /**
     * On timeout the failure message holds the whole event list, showing what did arrive.
     */
    private void awaitEvent(String line) {
        assertTrue(events.toString(), CarHarness.await(() -> events.contains(line)));
    }

    /**
     * Sets the capacity the Robolectric BatteryManager reports; 10 makes valet parking refuse with
     * AVP_COMPLETE_LOW_BATTERY, while 80 lets it start.
     */
    private static void charge(int percent) {
        shadowOf((BatteryManager) RuntimeEnvironment.getApplication().getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, percent);
    }

    /**
     * Each manager is built from a property that holds only this test's VIN.
     */
    private QuaririaVehicleProperty property() {
        return new QuaririaVehicleProperty().setVin(vin);
    }

    // ---- valet parking ----

    private final List<AvpParkingInfo> progress = new CopyOnWriteArrayList<>();

    /**
     * Valet callbacks become lines, except progress frames, which are kept whole in progress.
     */
    private final QuaririaAvpListener avpListener = new QuaririaAvpListener() {
        @Override
        public void onArriveAtParkingSpace() {
            events.add("arrived");
        }

        @Override
        public void onParkingComplete(AvpResponse r) {
            // The warning list is printed as it stands, so a clean finish reads "complete <OK>
            // []".
            events.add("complete " + r.getCode() + " " + r.getWarningLists());
        }

        @Override
        public void onParkingPause(AvpResponse r) {
            events.add("pause " + r.getCode());
        }

        @Override
        public void onParkingResume() {
            events.add("resume");
        }

        @Override
        public void onParkingStop(AvpResponse r) {
            events.add("stop " + r.getCode());
        }

        @Override
        public void onReceiveParkingInfo(AvpParkingInfo info) {
            progress.add(info);
        }

        @Override
        public void onReceiveParkingRequest() {
            events.add("request");
        }

        @Override
        public void onSelfCheckResult(AvpResponse r) {
            events.add("check " + r.getCode());
        }
    };

    @Test
    public void valetParkingAlongAChosenPath() {
        QuaririaAvpApi avp = new QuaririaAvpApi(property());
        avp.setAvpListener(avpListener);
        // a phone low on battery is refused, and the refusal leaves the car free for the next start
        charge(10);
        // The refusal is read straight away with no wait, so enableParking reports it before it
        // returns.
        AtomicReference<AvpResponse> refused = new AtomicReference<>();
        avp.enableParking(refused::set);
        assertEquals(QuaririaAvpErrorCode.AVP_COMPLETE_LOW_BATTERY, refused.get().getCode());
        charge(80);
        AtomicReference<AvpResponse> woken = new AtomicReference<>();
        avp.enableParking(woken::set);
        // one session a car: a second start is refused at once
        AtomicReference<AvpResponse> second = new AtomicReference<>();
        // A second QuaririaAvpApi for the same car is busy while the first start is still pending.
        new QuaririaAvpApi(property()).enableParking(second::set);
        assertEquals(QuaririaAvpErrorCode.AVP_BUSY, second.get().getCode());
        assertTrue(CarHarness.await(() -> null != woken.get()));
        assertEquals(QuaririaAvpErrorCode.OK, woken.get().getCode());
        // Waking the car for valet parking powers it on.
        assertTrue(car.state().powerOn);

        // the paths the car has learnt
        AvpResponse route = avp.getPath();
        assertEquals(QuaririaAvpErrorCode.OK, route.getCode());
        List<String> paths = new ArrayList<>();
        for (AvpPathInfo p : route.getPaths()) {
            paths.add(p.getPathId() + ":" + p.getLength() + "m gps " + p.getMatGps());
        }
        // Each path shows its id, its length in metres and its GPS flag; path 1 is 24 m long, the
        // figure the progress checks below compare against.
        assertEquals("[1:24m gps 1, 2:40m gps 0]", paths.toString());
        assertTrue(avp.selectPath(1));
        awaitEvent("check " + QuaririaAvpErrorCode.OK);

        assertTrue(avp.startParking());
        // Fewer than 24 metres left means the car has started along path 1.
        assertTrue(CarHarness.await(() -> parking.avpMetresLeft() < 24));
        // the finger off the button: the car waits
        assertTrue(avp.pauseParking());
        awaitEvent("pause " + QuaririaAvpErrorCode.AVP_INTERRUPT_CONTINUE_PRESS);
        // The distance left when the pause is seen must not change while the harness lets time
        // pass.
        int left = parking.avpMetresLeft();
        CarHarness.settle();
        assertEquals(left, parking.avpMetresLeft());
        // Calling startParking after a pause brings a resume line, not a new self-check.
        assertTrue(avp.startParking());
        awaitEvent("resume");
        awaitEvent("arrived");
        awaitEvent("complete " + QuaririaAvpErrorCode.OK + " []");
        assertEquals("parked along path 1", parking.avpOutcome());
        assertFalse(car.state().powerOn);
        // At least one progress frame must show the car moving with under 24 m left.
        assertTrue(progress.stream().anyMatch(info -> info.vehicleSpeed > 0 && info.remainingRouteLength < 24));
    }

    @Test
    public void valetParkingCancelledTwiceBeforeTheCarAnswersStaysCancelled() {
        QuaririaAvpApi avp = new QuaririaAvpApi(property());
        avp.setAvpListener(avpListener);
        AtomicReference<AvpResponse> woken = new AtomicReference<>();
        avp.enableParking(woken::set);
        // the user cancels twice before the car has answered the start
        assertTrue(avp.cancelParking());
        assertTrue(avp.cancelParking());
        // the car then accepts the start: the cancelled session stays over, with nothing more to report
        boolean reported = CarHarness.happensWithin(10_000, () -> null != woken.get() || !events.isEmpty());
        assertFalse(events.toString(), reported);
    }

    @Test
    public void aParkingTheCarAsksForIsTakenOverThenCancelled() {
        QuaririaAvpApi avp = new QuaririaAvpApi(property());
        avp.setAvpListener(avpListener);
        // The request comes from the car side, and the app sees it as onReceiveParkingRequest.
        parking.requestTakeOver(2);
        awaitEvent("request");
        // takeOverParking runs the self-check without selectPath, and its OK result arrives as a
        // check line.
        avp.takeOverParking();
        awaitEvent("check " + QuaririaAvpErrorCode.OK);
        assertTrue(avp.startParking());
        assertTrue(CarHarness.await(() -> parking.avpMetresLeft() < 40));
        assertTrue(avp.cancelParking());
        // the car stops where it stands: quit 0x20 (cancelled from the app)
        assertTrue(CarHarness.await(() -> null != parking.avpOutcome()));
        // The outcome text gives the metres still left and the quit code: 32 is 0x20.
        assertTrue(parking.avpOutcome(), parking.avpOutcome().matches("stopped \\d+ m short, quit 32"));
        assertFalse(events.toString(), events.contains("arrived"));
    }

    // ---- remote park assist ----

    private static List<Integer> codes(List<QuaririaException> errors) {
        // Turns each error into its code, so a whole list prints as, say, [10007].
        List<Integer> codes = new ArrayList<>();
        for (QuaririaException e : errors) {
            codes.add(e.getErrorCode());
        }
        return codes;
    }

    /**
     * The latest raw status frame from the car, replaced on each report.
     */
    private final AtomicReference<byte[]> parkStatus = new AtomicReference<>();

    private final QuaririaParkListener rpaListener = new QuaririaParkListener() {
        @Override
        public void onReceiveParkIn(int parkInId) {
            events.add("park in " + parkInId);
        }

        @Override
        public void onRevokeParkIn() {
            events.add("revoked");
        }

        @Override
        public void onParkSelfCheckResult(int result, List<QuaririaException> errors) {
            // The result and the codes go together: a failed check reads "check 1 [10007]", a
            // passed one "check 0 [0]".
            events.add("check " + result + " " + codes(errors));
        }

        @Override
        public void onParkPause(List<QuaririaException> errors) {
            events.add("pause " + codes(errors));
        }

        @Override
        public void onParkResume() {
            events.add("resume");
        }

        @Override
        public void onParkStop(List<QuaririaException> errors) {
            events.add("stop " + codes(errors));
        }

        @Override
        public void onParkInComplete() {
            events.add("in");
        }

        @Override
        public void onParkInCompleteWarning(List<QuaririaParkInWarning> warnings) {
            List<Integer> codes = new ArrayList<>();
            for (QuaririaParkInWarning w : warnings) {
                codes.add(w.getCode());
            }
            events.add("warnings " + codes);
        }

        @Override
        public void onParkOutComplete() {
            events.add("out");
        }

        @Override
        public void onReceiveParkStatus(byte[] statusBytes) {
            parkStatus.set(statusBytes);
        }

        @Override
        public void onStartParkOutResult(boolean result, List<QuaririaException> errors,
                                         QuaririaVehicleCommandResponse response) {
            // The command response is ignored; only the result and the codes go into the line.
            events.add("park out " + result + " " + codes(errors));
        }
    };

    @Test
    public void parkInOnceTheCarOffersIt() {
        QuaririaParkManager rpa = new QuaririaParkManager(property());
        rpa.setParkListener(rpaListener);
        // the driver engaged park assist but left the car out of P: nothing to take over
        car.state().windowsOpen = true;
        car.state().driverDoorOpen = true;
        parking.inP = false;
        // The car offers park-in while out of P, so no offer reaches the listener yet.
        parking.offerParkIn();
        CarHarness.settle();
        // While the car is out of P, couldStartPark gives 2 and enableParkIn leaves park assist
        // merely offered.
        assertEquals(2, rpa.couldStartPark());
        rpa.enableParkIn();
        CarHarness.settle();
        assertEquals(ParkingServices.Rpa.OFFERED, parking.rpa());

        parking.inP = true;
        // Putting the car in P lets its standing offer through as park-in id 1.
        awaitEvent("park in 1");
        // the car's status as it came: ready (2), cross slot park-in (1)
        assertEquals(0x21, ((parkStatus.get()[7] & 0x70) | (parkStatus.get()[6] & 0x0F)));
        assertEquals(1, rpa.couldStartPark());
        assertEquals(1, rpa.queryVehicleParkConfig().getPressType());
        rpa.enableParkIn();
        // the door the driver left open fails the check until it is closed
        awaitEvent("check 1 [10007]");
        car.state().driverDoorOpen = false;
        awaitEvent("check 0 [0]");

        // Touching is what moves the car; under 6 m left shows it has started.
        rpa.setEffectivelyTouching(true);
        assertTrue(CarHarness.await(() -> parking.rpaMetresLeft() < 6));
        // Letting go pauses the car with code 10034, and touching again resumes it.
        rpa.setEffectivelyTouching(false);
        awaitEvent("pause [10034]");
        rpa.setEffectivelyTouching(true);
        awaitEvent("resume");
        awaitEvent("in");
        // the car powers off in the slot; the window left open is reported
        awaitEvent("warnings [5]");
        assertEquals("in the slot", parking.rpaOutcome());
        assertFalse(car.state().powerOn);
    }

    @Test
    public void parkOutInTheChosenDirection() {
        QuaririaParkManager rpa = new QuaririaParkManager(property());
        rpa.setParkListener(rpaListener);
        // the car will not start with its power on
        car.state().powerOn = true;
        // With the power on, the start is refused with 10022.
        rpa.parkOut();
        awaitEvent("park out false [10022]");
        car.state().powerOn = false;
        // Once the power is off, couldStartPark must read 2 before the next start.
        assertTrue(CarHarness.await(() -> rpa.couldStartPark() == 2));

        rpa.parkOut();
        // one manoeuvre at a time
        rpa.parkOut();
        assertTrue(events.contains("park out false [10071]"));
        awaitEvent("park out true [0]");
        assertTrue(car.state().powerOn);
        // Choosing the direction starts the self-check; cross left out reaches the car as
        // direction 1.
        rpa.setParkOutDirection(QuaririaParkOutDirection.QUARIRIA_PARK_OUT_CROSS_LEFT_OUT);
        awaitEvent("check 0 [0]");
        rpa.setEffectivelyTouching(true);
        awaitEvent("out");
        assertEquals("out to direction 1", parking.rpaOutcome());
    }

    @Test
    public void cancelParkStopsTheCar() {
        QuaririaParkManager rpa = new QuaririaParkManager(property());
        rpa.setParkListener(rpaListener);
        parking.offerParkIn();
        awaitEvent("park in 1");
        rpa.enableParkIn();
        awaitEvent("check 0 [0]");
        rpa.setEffectivelyTouching(true);
        assertTrue(CarHarness.await(() -> parking.rpaMetresLeft() < 6));
        rpa.cancelPark();
        // the car stops where it stands: quit 24 (cancelled from the app)
        assertTrue(CarHarness.await(() -> null != parking.rpaOutcome()));
        // The car stops 1 to 5 m short, and the park-in complete line never comes.
        assertTrue(parking.rpaOutcome(), parking.rpaOutcome().matches("stopped [1-5] m short, quit 24"));
        assertFalse(events.toString(), events.contains("in"));
    }
}
