/*
 * Tests the SDK-wide settings of QuaririaSecureKeyManager: configuration switches, support file
 * loading, the app's network proxy, version info, secure-data reset and logout. Each test runs
 * against a freshly started KeyServer with the SDK initialised for one user; tearDown removes any
 * registered proxy, logs out and stops the server, in that order. Settings outlast a single test,
 * so tests that change them save the old values and put them back in finally. forwardingProxy acts
 * as the app's network stack, sending each request itself and noting it, so tests can see which
 * server operations went out.
 */
package com.quariria.key.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quariria.key.QuaririaSecureKeyManager;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.callback.QuaririaGetProfilesCallback;
import com.quariria.key.callback.QuaririaRequestCallback;
import com.quariria.key.config.QuaririaSdkConfig;
import com.quariria.key.config.QuaririaVersionInfo;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.config.ble.BlePeripheralProperty;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.proxy.QuaririaSDKNetworkProxy;
import com.quariria.key.testing.CarHarness;
import com.quariria.key.testing.CarRadio;
import com.quariria.key.testing.SdkHarness;
import com.quariria.key.util.AssetReader;
import com.quariria.stubs.keyserver.KeyServer;
import com.quariria.stubs.keyserver.KeyServerState;
import com.quariria.stubs.vehicle.Vehicle;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** Jobs 2-7: behaviour switches, support file, network proxy, versions, secure-data reset, logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private KeyServer keyServer;
    private Context context;

    @Before
    public void setUp() throws Exception {
        keyServer = SdkHarness.startKeyServer();
        context = SdkHarness.phone();
        assertEquals(0, SdkHarness.init(context, keyServer.baseUrl(), "user-2101", "13800002101"));
    }

    @After
    public void tearDown() {
        // Unregisters the proxy before logout so that no later test sends through this test's
        // proxy.
        QuaririaSecureKeyManager.registerNetworkDataProxy(null);
        QuaririaSecureKeyManager.logout();
        keyServer.stop();
    }

    @Test
    public void switchesStoreWhatTheyAreGiven() {
        // Each value is read first so that finally can put it back for the tests that follow.
        int activationType = SDKConfigManager.getActivateType();
        int offlineTime = SDKConfigManager.getOfflineUsageTime();
        int personalization = SDKConfigManager.getPersonalizationSettingType();
        String prefix = SDKConfigManager.getBlePeripheralPrefix();
        int nameType = SDKConfigManager.getBleNameType();
        int locationType = SDKConfigManager.getBleLocationType();
        int mtu = SDKConfigManager.getMTUSize();
        int advertising = SDKConfigManager.getBleAdvertisingType();
        int gatt = SDKConfigManager.getGattVersion();
        try {
            assertEquals(0, QuaririaSecureKeyManager.setVehicleActivationType(2));
            assertEquals(2, SDKConfigManager.getActivateType());
            // A negative offline time is refused with 3000 and leaves the stored time as it was.
            assertEquals(3000, QuaririaSecureKeyManager.setShareKeyOfflineUsageTime(-1));
            assertEquals(offlineTime, SDKConfigManager.getOfflineUsageTime());
            assertEquals(0, QuaririaSecureKeyManager.setShareKeyOfflineUsageTime(12));
            assertEquals(12, SDKConfigManager.getOfflineUsageTime());
            // An empty name prefix is refused.
            assertEquals(3000, QuaririaSecureKeyManager.setBlePeripheralProperty(
                    new BlePeripheralProperty.Builder().setBleNamePrefix("").build()));
            // A valid prefix with an MTU of 0 is refused as a whole: the prefix stays unchanged
            // too.
            assertEquals(3000, QuaririaSecureKeyManager.setBlePeripheralProperty(
                    new BlePeripheralProperty.Builder().setBleNamePrefix("QRA").setBleMtuSize(0).build()));
            assertEquals(prefix, SDKConfigManager.getBlePeripheralPrefix());
            assertEquals(0, QuaririaSecureKeyManager.setBlePeripheralProperty(new BlePeripheralProperty.Builder()
                    .setBleNamePrefix("QRA").setBleMtuSize(185).setLocationType(6).build()));
            assertEquals("QRA", SDKConfigManager.getBlePeripheralPrefix());
            assertEquals(185, SDKConfigManager.getMTUSize());
            assertEquals(6, SDKConfigManager.getBleLocationType());
            // setGattVersion(2) returns 1 and keeps the old GATT version.
            assertEquals(1, QuaririaSecureKeyManager.setGattVersion(2));
            assertEquals(gatt, SDKConfigManager.getGattVersion());
            // enableProfileSetting stores a type: 1 when off and 2 when on.
            assertEquals(0, QuaririaSecureKeyManager.enableProfileSetting(false));
            assertEquals(1, SDKConfigManager.getPersonalizationSettingType());
            assertEquals(0, QuaririaSecureKeyManager.enableProfileSetting(true));
            assertEquals(2, SDKConfigManager.getPersonalizationSettingType());
        } finally {
            QuaririaSdkConfig.setActivationType(activationType);
            QuaririaSdkConfig.setOfflineUsageTime(offlineTime);
            QuaririaSdkConfig.setPersonalizationType(personalization);
            QuaririaSdkConfig.setBleNamePrefix(prefix);
            QuaririaSdkConfig.setBleNameType(nameType);
            QuaririaSdkConfig.setBleLocationType(locationType);
            QuaririaSdkConfig.setBleMtuSize(mtu);
            QuaririaSdkConfig.setBleAdvertisingType(advertising);
        }
    }

    /** Setters and loads refuse to run before init (1010); after logout the SDK counts as not initialised. */
    @Test
    public void logoutEndsTheSessionAndSettingsNeedInit() {
        // After logout, getInitializationStatus is non-zero and each call below returns 1010.
        QuaririaSecureKeyManager.logout();
        assertNotEquals(0, QuaririaSecureKeyManager.getInitializationStatus(context));
        assertEquals(1010, QuaririaSecureKeyManager.setVehicleActivationType(1));
        assertEquals(1010, QuaririaSecureKeyManager.enableProfileSetting(true));
        assertEquals(1010, QuaririaSecureKeyManager.reloadSupportFileWithJson("{}"));
        assertEquals(1010, QuaririaSecureKeyManager.reloadSupportFileWithPath("/sdcard/support.json"));
        assertEquals(Integer.valueOf(1010), queryProfilesError("LQR00000000000001"));
    }

    /** The file loaded by path: its regulation for the connected car's model decodes the car's status frame. */
    @Test
    public void supportJsonRegulationDecodesTheCarsStatus() throws Exception {
        // The packaged sdkConfig.json is kept so finally can reload it, and later tests decode
        // with it again.
        String asset = AssetReader.read(context, "sdkConfig.json");
        String vin = String.format("LQRSUPP%010d", System.nanoTime() % 10_000_000_000L);
        CarHarness.configureBle();
        Vehicle car = CarHarness.ownedCar(keyServer.state(), vin, "C8:47:8C:03:01:01", "user-2101");
        CarRadio radio = CarRadio.install(context, car);
        try {
            // Empty or malformed JSON is refused with 3000.
            assertEquals(3000, QuaririaSecureKeyManager.reloadSupportFileWithJson(""));
            assertEquals(3000, QuaririaSecureKeyManager.reloadSupportFileWithJson("[not json"));
            // A regulation with a placeholder item and one named item, fuel; the placeholder
            // yields no value of its own, so fuel is the only key decoded.
            JSONObject fuelOnly = new JSONObject()
                    .put("meta", new JSONObject().put("length", 248).put("headerLength", 40).put("version", 1))
                    .put("items", new JSONArray()
                            .put(new JSONObject().put("name", "odometerAndRange").put("type", "placeholder").put("length", 48))
                            .put(new JSONObject().put("name", "fuel").put("length", 8).put("operator", "/")
                                    .put("factor", 2).put("unit", "%")));
            // Only QR-7 carries a vehicleStatus regulation; the QR-1 entry has none.
            String json = new JSONObject().put("success", true).put("data", new JSONArray()
                    .put(new JSONObject().put("model", "QR-1"))
                    .put(new JSONObject().put("model", "QR-7").put("vehicleStatus", fuelOnly))).toString();
            // A path to a file that does not exist is refused with 3000.
            assertEquals(3000, QuaririaSecureKeyManager.reloadSupportFileWithPath(new File(context.getFilesDir(), "none.json").getPath()));
            File file = new File(context.getFilesDir(), "support.json");
            Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
            assertEquals(0, QuaririaSecureKeyManager.reloadSupportFileWithPath(file.getPath()));
            CarHarness.Events events = CarHarness.listen();
            // Connecting with the model QR-7 selects that model's regulation for the status frame.
            QuaririaSecureKeyManager.connectVehicle(new QuaririaVehicleProperty().setVin(vin).setVehicleModel("QR-7"));
            // The status line comes first and the decoded vehicle info later, so the info is
            // awaited separately.
            assertTrue(events.lines.toString(), events.await("status " + vin));
            assertTrue(CarHarness.await(() -> null != events.vehicleInfo));
            assertEquals(Collections.singleton("fuel"), events.vehicleInfo.keySet());
            // The decoded fuel value equals the car's own fuelPercent.
            assertEquals(car.state().fuelPercent, ((Number) events.vehicleInfo.get("fuel").get("value")).intValue());
        } finally {
            radio.shutdown();
            assertEquals(0, QuaririaSecureKeyManager.reloadSupportFileWithJson(asset));
        }
    }

    /** Key-server calls go through the app's proxy once it is registered; the answer comes back through it. */
    @Test
    public void networkProxyCarriesKeyServerCalls() {
        List<String> seen = new CopyOnWriteArrayList<>();
        // Registered before the query so that its key-server request passes through the proxy.
        QuaririaSecureKeyManager.registerNetworkDataProxy(forwardingProxy(seen));
        // The query still ends in 3000 for this VIN, with the answer delivered back through the
        // proxy.
        assertEquals(Integer.valueOf(3000), queryProfilesError("LQR00000000000002"));
        // The line shows a POST to the server's default path with operation 43, the profile query.
        assertTrue(seen.toString(), seen.contains("POST " + keyServer.baseUrl() + KeyServer.DEFAULT_PATH + " 43"));
    }

    /** The server's version is fetched once (op 102); asking again sends nothing. */
    @Test
    public void versionInfoHasTheServerVersion() {
        // Waits until the version fetched after init has arrived, so the later check covers only
        // what getVersionInfo sends.
        assertTrue(SdkHarness.await(() -> null != QuaririaSecureKeyManager.getVersionInfo().getServerVersion().getVersion()));
        List<String> seen = new CopyOnWriteArrayList<>();
        // The proxy is registered only now, so it records just the requests made by the second
        // getVersionInfo.
        QuaririaSecureKeyManager.registerNetworkDataProxy(forwardingProxy(seen));
        QuaririaVersionInfo info = QuaririaSecureKeyManager.getVersionInfo();
        assertEquals(KeyServerState.SERVER_VERSION, info.getServerVersion().getVersion());
        assertEquals(QuaririaSecureKeyManager.getVersion(context).getVersion(), info.getSdkVersion().getVersion());
        // No recorded line ends in " 102", so the stored version was used.
        assertFalse(seen.toString(), seen.stream().anyMatch(line -> line.endsWith(" 102")));
    }

    @Test
    public void resetSecureDataKeepsTheSdkInitialised() {
        // Unlike logout, resetSecureData leaves the initialisation status at 0.
        QuaririaSecureKeyManager.resetSecureData();
        assertEquals(0, QuaririaSecureKeyManager.getInitializationStatus(context));
    }

    /**
     * Runs queryProfiles and waits, giving 0 on success or else the error code.
     */
    private Integer queryProfilesError(String vin) {
        AtomicReference<Integer> error = new AtomicReference<>();
        QuaririaSecureKeyManager.queryProfiles(vin, new QuaririaGetProfilesCallback() {
            @Override
            public void onSuccess(Map<Integer, Boolean> map) {
                error.set(0);
            }

            @Override
            public void onError(QuaririaException e) {
                error.set(e.getErrorCode());
            }
        });
        SdkHarness.await(() -> null != error.get());
        return error.get();
    }

    /** The app's own network stack: forwards each request with HttpURLConnection, noting "method url op". */
    static QuaririaSDKNetworkProxy forwardingProxy(List<String> seen) {
        return new QuaririaSDKNetworkProxy() {
            @Override
            public void onProxyRequest(String url, String method, HashMap<String, String> headers, String content,
                                       QuaririaRequestCallback callback) {
                // Noted before sending, so the line is recorded even if the request fails.
                seen.add(method + " " + url + " " + operation(content));
                // Sends on its own thread so that onProxyRequest returns at once; the callback is
                // called from that thread.
                new Thread(() -> {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setRequestMethod(method);
                        connection.setDoOutput(true);
                        headers.forEach((name, value) -> {
                            if (null != value && !value.isEmpty()) {
                                connection.setRequestProperty(name, value);
                            }
                        });
                        // Closing the output stream before reading the input ends the request
                        // body.
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(content.getBytes(StandardCharsets.UTF_8));
                        }
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        try (InputStream in = connection.getInputStream()) {
                            byte[] buffer = new byte[4096];
                            // read returns -1 at the end of the stream, which ends the loop.
                            for (int n; (n = in.read(buffer)) > 0; ) {
                                body.write(buffer, 0, n);
                            }
                        }
                        Map<String, String> answerHeaders = new HashMap<>();
                        connection.getHeaderFields().forEach((name, values) -> {
                            // HttpURLConnection lists the status line under a null name, which is
                            // skipped; only the first value of each header is passed back.
                            if (null != name && !values.isEmpty()) {
                                answerHeaders.put(name, values.get(0));
                            }
                        });
                        callback.onSuccess(answerHeaders, body.toString(StandardCharsets.UTF_8.name()));
                    } catch (Exception e) {
                        callback.onError(e);
                    }
                }).start();
            }
        };
    }

    private static String operation(String json) {
        try {
            // Content without an operation field gives an empty string, and so does content that
            // is not JSON.
            return new JSONObject(json).optString("operation");
        } catch (Exception e) {
            return "";
        }
    }
}
