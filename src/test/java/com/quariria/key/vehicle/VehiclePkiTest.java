package com.quariria.key.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quariria.key.QuaririaSecureKeyManager;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.config.QuaririaSdkConfig;
import com.quariria.key.config.vehicle.ActivationType;
import com.quariria.key.config.vehiclecommand.special.SpecialCommand;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.standard.ta.TAProxy;
import com.quariria.key.testing.CarHarness;
import com.quariria.key.testing.CarRadio;
import com.quariria.key.testing.SdkHarness;
import com.quariria.stubs.keyserver.KeyServer;
import com.quariria.stubs.keyserver.KeyServerState;
import com.quariria.stubs.vehicle.Vehicle;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Jobs 8 and 20 for a PKI car (the app runs the SDK with QuaririaSdkConfig.enablePKISupport and names
 * the car's key policy 2): the activation with the car's certificate exchange, and the connect with
 * the phone's DEVICE certificate. Each test has a car of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class VehiclePkiTest {

    private static final String USER = "user-920";

    @Rule
    public final TestName name = new TestName();

    private Object securityType;
    private KeyServer keyServer;
    private Context context;
    private String vin;
    private String mac;
    private CarRadio radio;

    @Before
    public void setUp() throws Exception {
        // the app is built for PKI keys: its SDK runs with the PKI TA from initSecureKey on
        securityType = field(QuaririaSdkConfig.class, "securityType").get(null);
        QuaririaSdkConfig.enablePKISupport();
        int n = Math.abs(name.getMethodName().hashCode()) % 100;
        vin = String.format("LQRPKI000000092%02d", n);
        mac = String.format("C8:47:8C:09:20:%02d", n);
        keyServer = SdkHarness.startKeyServer();
        context = SdkHarness.phone();
        assertEquals(0, SdkHarness.init(context, keyServer.baseUrl(), USER, "13800000920"));
        CarHarness.configureBle();
    }

    @After
    public void tearDown() throws Exception {
        if (null != radio) {
            CarHarness.logout(radio);
        }
        keyServer.stop();
        // enablePKISupport is one-way and process-wide: the AES TA again for the other tests
        field(QuaririaSdkConfig.class, "securityType").set(null, securityType);
        field(TAProxy.class, "ta").set(TAProxy.getInstance(), null);
    }

    private static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private QuaririaVehicleProperty pkiCar() {
        return new QuaririaVehicleProperty().setVin(vin).setBleId(mac).setVehicleSecureKeyPolicy(2);
    }

    /** enableSecureKey for the PKI car, as the app calls it: 0 on success, else the error code. */
    private Integer enable() {
        assertEquals(0, QuaririaSecureKeyManager.setVehicleActivationType(ActivationType.ACTIVATE_WITH_VEHICLE_UNIVERSAL));
        AtomicReference<Integer> result = new AtomicReference<>();
        QuaririaSecureKeyManager.enableSecureKey(pkiCar(), new QuaririaCallback() {
            @Override
            public void onSuccess() {
                result.set(0);
            }

            @Override
            public void onError(QuaririaException exception) {
                result.set(exception.getErrorCode());
            }
        });
        assertTrue(CarHarness.await(() -> null != result.get()));
        return result.get();
    }

    @Test
    public void enableSecureKeyExchangesCertificatesWithTheCar() {
        Vehicle car = CarHarness.registerCar(keyServer.state(), vin, mac);
        radio = CarRadio.install(context, car);
        // ops 60, 61; the car's auth and its CSR (0xC0, 0xC1); op 62; the DEVICE certificate to the car (0xC2)
        assertEquals(Integer.valueOf(0), enable());
        KeyServerState.Vehicle registered = keyServer.state().vehicle(vin);
        assertEquals(USER, registered.ownerUserId);
        // what the car answered to its certificate reached the platform (op 06)
        assertEquals(vin, new String(Base64.getDecoder().decode(registered.uploadedInfo), StandardCharsets.US_ASCII));
        KeyServerState.Key master = keyServer.state().keysOfVin(vin).get(0);
        CarHarness.Events events = CarHarness.listen();
        QuaririaSecureKeyManager.connectVehicle(pkiCar());
        assertTrue(events.lines.toString(), events.await("connected " + vin));
        // the car opened the session with the DEVICE certificate it was given at the activation
        assertEquals(master.certSerial, car.sessionKeyId());
    }

    @Test
    public void aCarBoundToAnotherOwnerIsNotActivated() {
        Vehicle car = CarHarness.ownedCar(keyServer.state(), vin, mac, "user-921");
        radio = CarRadio.install(context, car);
        // the platform refuses the certificates for the car's CSR (op 62): VEHICLE_IS_BOUND
        assertEquals(Integer.valueOf(1020), enable());
        assertEquals("user-921", keyServer.state().vehicle(vin).ownerUserId);
    }

    @Test
    public void connectOpensASessionWithTheDeviceCertificate() {
        Vehicle car = CarHarness.ownedCar(keyServer.state(), vin, mac, USER);
        radio = CarRadio.install(context, car);
        CarHarness.Events events = CarHarness.listen();
        QuaririaSecureKeyManager.connectVehicle(pkiCar());
        assertTrue(events.lines.toString(), events.await("connected " + vin));
        assertEquals(keyServer.state().keysOfVin(vin).get(0).certSerial, car.sessionKeyId());
    }

    @Test
    public void theActivationIssueAndTheParkingUpdateEachGetTheirOwnCommand() {
        // BlePKIActivateIssueRequest's command byte (GATT version 0 falls back to the only value) and
        // BleAutoParkingUpdateRequest's command (GATT version 1 falls back to the version-0 value)
        assertEquals("C5", SpecialCommand.getValue(SpecialCommand.PKI_ACTIVATE, 0));
        assertEquals("620100", SpecialCommand.getValue(SpecialCommand.Piloted_PARKING_UPDATE, 1));
    }
}
