package com.quariria.key.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quariria.key.QuaririaSecureKeyManager;
import com.quariria.key.business.bean.QuaririaVehicleCommand;
import com.quariria.key.business.bean.QuaririaVehicleCommandResponse;
import com.quariria.key.config.command.QuaririaCommandEncode;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.listener.VehicleCommandListener;
import com.quariria.key.listener.VehicleCommandSendListener;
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

/** Job 26: vehicle commands through the facade change the car stand-in's state. */
@RunWith(RobolectricTestRunner.class)
public class VehicleCommandTest {

    private static final String USER = "user-926";
    private static final String VIN = "LQRTEST0000000926";
    private static final String MAC = "C8:47:8C:09:26:01";

    private KeyServer keyServer;
    private Vehicle car;
    private CarRadio radio;
    /**
     * Listener callbacks add to this list while the test thread polls it and prints it. A
     * CopyOnWriteArrayList lets those reads and writes overlap.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();

    /** Records a listener's calls as "kind code [error]". */
    private final class Recorder extends VehicleCommandListener {
        /**
         * This prefix goes before every line. It is "" for the command listener set in setUp, so
         * its lines read like "done 2".
         */
        private final String who;

        Recorder(String who) {
            this.who = who;
        }

        @Override
        public void onSendSuccess(QuaririaVehicleCommandResponse r) {
            results.add(who + "sent " + r.getCommandCode());
        }

        @Override
        public void onSendFail(QuaririaVehicleCommandResponse r, QuaririaException e) {
            results.add(who + "send failed " + r.getCommandCode() + " " + e.getErrorCode());
        }

        @Override
        public void onExecuting(QuaririaVehicleCommandResponse r) {
            results.add(who + "executing " + r.getCommandCode());
        }

        @Override
        public void onExecuteSuccess(QuaririaVehicleCommandResponse r) {
            results.add(who + "done " + r.getCommandCode());
        }

        @Override
        public void onExecuteFail(QuaririaVehicleCommandResponse r, QuaririaException e) {
            results.add(who + "failed " + r.getCommandCode() + " " + e.getErrorCode());
        }
    }

    @Before
    public void setUp() throws Exception {
        keyServer = SdkHarness.startKeyServer();
        Context context = SdkHarness.phone();
        assertEquals(0, SdkHarness.init(context, keyServer.baseUrl(), USER, "13800000926"));
        CarHarness.configureBle();
        car = CarHarness.ownedCar(keyServer.state(), VIN, MAC, USER);
        radio = CarRadio.install(context, car);
        // The command listener is set before any test sends a command, so every command's stages
        // are recorded from the start.
        QuaririaSecureKeyManager.setVehicleCommandListener(new Recorder(""));
    }

    @After
    public void tearDown() {
        CarHarness.logout(radio);
        keyServer.stop();
    }

    private static QuaririaVehicleCommand command(String vin, int code) {
        // The code picks the command. The expected lines show CENTRAL_UNLOCK as 2,
        // ALL_WINDOWS_OPEN as 4 and CENTRAL_LOCK as 1.
        return new QuaririaVehicleCommand.Builder().setVin(vin).initWithCode(code).create();
    }

    private void awaitResult(String line) {
        // The list is passed as the failure message, so a timeout shows which lines did arrive.
        assertTrue(results.toString(), CarHarness.await(() -> results.contains(line)));
    }

    @Test
    public void commandsChangeTheCar() {
        CarHarness.Events events = CarHarness.listen();
        QuaririaSecureKeyManager.connectVehicle(VIN);
        assertTrue(events.await("connected " + VIN));

        // with a send listener: it hears the send, the command listener the execution
        QuaririaSecureKeyManager.sendVehicleCommand(command(VIN, QuaririaCommandEncode.CENTRAL_UNLOCK), new VehicleCommandSendListener() {
            @Override
            public void onSendSuccess(QuaririaVehicleCommandResponse r) {
                results.add("send listener: sent " + r.getCommandCode());
            }
        });
        awaitResult("done 2");
        // There is no unprefixed "sent 2". When a send listener is given, it takes the send result
        // in place of the command listener. The command listener still hears "executing" and
        // "done".
        assertEquals("[send listener: sent 2, executing 2, done 2]", results.toString());
        assertFalse(car.state().doorsLocked);

        // The list is cleared so the exact comparison below covers only the windows command.
        results.clear();
        QuaririaSecureKeyManager.sendVehicleCommand(command(VIN, QuaririaCommandEncode.ALL_WINDOWS_OPEN));
        awaitResult("done 4");
        // With no send listener, the command listener gets all three stages, so "sent 4" appears
        // here.
        assertEquals("[sent 4, executing 4, done 4]", results.toString());
        assertTrue(car.state().windowsOpen);

        // Nothing is cleared here. Only "done 1" is awaited, with contains, so the earlier lines
        // do not matter.
        QuaririaSecureKeyManager.sendVehicleCommand(command(VIN, QuaririaCommandEncode.CENTRAL_LOCK));
        awaitResult("done 1");
        assertTrue(car.state().doorsLocked);
    }

    @Test
    public void eachCommandsSendResultReachesItsOwnListener() {
        CarHarness.Events events = CarHarness.listen();
        QuaririaSecureKeyManager.connectVehicle(VIN);
        assertTrue(events.await("connected " + VIN));

        // two commands in a row, each with its own send listener
        QuaririaSecureKeyManager.sendVehicleCommand(command(VIN, QuaririaCommandEncode.CENTRAL_UNLOCK), new VehicleCommandSendListener() {
            @Override
            public void onSendSuccess(QuaririaVehicleCommandResponse r) {
                results.add("a: sent " + r.getCommandCode());
            }
        });
        QuaririaSecureKeyManager.sendVehicleCommand(command(VIN, QuaririaCommandEncode.ALL_WINDOWS_OPEN), new VehicleCommandSendListener() {
            @Override
            public void onSendSuccess(QuaririaVehicleCommandResponse r) {
                results.add("b: sent " + r.getCommandCode());
            }
        });
        awaitResult("done 2");
        awaitResult("done 4");
        // Both commands are in flight at once, so only whether each line is present is checked,
        // not their order. Each send listener must see only its own command's code.
        assertTrue(results.toString(), results.contains("a: sent 2") && results.contains("b: sent 4"));
    }

    @Test
    public void aCommandNeedsAConnectedCar() {
        // the car is in range but not connected, and a vin the phone has never seen
        QuaririaSecureKeyManager.sendVehicleCommand(command(VIN, QuaririaCommandEncode.CENTRAL_LOCK));
        QuaririaSecureKeyManager.sendVehicleCommand(command("LQRUNKNOWN0000926", QuaririaCommandEncode.CENTRAL_UNLOCK));
        // Nothing is awaited here, so both failures must be recorded before sendVehicleCommand
        // returns. An unconnected known car and an unknown VIN both give 4006 through onSendFail.
        assertEquals("[send failed 1 4006, send failed 2 4006]", results.toString());
        // The car's doors start out locked and stay locked, since the failed unlock never reached
        // the car.
        assertTrue(car.state().doorsLocked);
    }
}
