/*
 * Drives the key jobs of QuaririaSecureKeyManager through a local key server and checks both the
 * callback results and the server's and phone's key state. setUp starts the server, prepares the
 * phone through SdkHarness, turns on Bluetooth, grants location and registers a new vin; tearDown
 * logs out and stops the server. Tests switch users with signIn, which logs out and initialises
 * again. Every asynchronous job goes through call, list or enabledState, each of which blocks
 * until its callback has stored a value, so later steps always see the earlier job's outcome.
 * Results are compared as integers: 0 for success, otherwise the error code from
 * QuaririaException.
 */
package com.quariria.key;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.quariria.key.business.bean.QuaririaSecureKey;
import com.quariria.key.business.bean.QuaririaSharedSecureKey;
import com.quariria.key.business.bean.QuaririaVehicleProperty;
import com.quariria.key.business.key.FreezeSharedKeyState;
import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.callback.QuaririaKeyEnabledStateCallback;
import com.quariria.key.callback.QuaririaKeysCallback;
import com.quariria.key.config.QuaririaSdkConfig;
import com.quariria.key.config.ble.BlePeripheralProperty;
import com.quariria.key.exception.QuaririaException;
import com.quariria.key.global.ContextProvider;
import com.quariria.key.standard.ta.TAProxy;
import com.quariria.key.testing.SdkHarness;
import com.quariria.stubs.keyserver.KeyServer;
import com.quariria.stubs.keyserver.KeyServerState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * Jobs 8-19: the key jobs through the facade, against the key-server stand-in and the TA stand-in.
 * The car is registered at the server as its maker would; every key comes through the SDK's jobs.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyJobsTest {

    /**
     * Two users, owner and friend, so one test can share a key from one account and receive it in
     * the other after signIn switches user.
     */
    private static final String OWNER = "owner-8001";
    private static final String OWNER_MOBILE = "13800008001";
    private static final String FRIEND = "friend-8002";
    private static final String FRIEND_MOBILE = "13900008002";

    private KeyServer keyServer;
    private Context context;
    private String vin;

    @Before
    public void setUp() throws Exception {
        keyServer = SdkHarness.startKeyServer();
        SdkHarness.phone();
        // The SDK keeps the process's first Application (ContextProvider), as on a phone; Robolectric
        // makes a new one per test, so the app's part here uses the one the SDK holds.
        context = ContextProvider.context();
        BluetoothAdapter.getDefaultAdapter().enable();
        shadowOf((Application) context).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // Base-36 nanoTime gives each test a vin the server has not seen yet; a nanoTime of 1295
        // would give "ZZ" and so "LQK8ZZ".
        vin = "LQK8" + Long.toString(System.nanoTime(), 36).toUpperCase();
        // The "QK"-prefixed values registered here line up with the BLE name prefix "QK" that
        // activateOwner sets.
        keyServer.state().addVehicle(vin, "C0:FF:EE:00:80:01", "QK" + vin, "QK_" + vin);
    }

    @After
    public void tearDown() {
        // The manager is used through static calls, so logging out here keeps this test's user
        // from still being signed in when the next test starts.
        QuaririaSecureKeyManager.logout();
        keyServer.stop();
    }

    /** initSecureKey as that user, then enableSecureKey without the car (activation type 1). */
    private String activateOwner() {
        signIn(OWNER, OWNER_MOBILE);
        // Activation type 1 and the BLE prefix are both set, and each must return 0, before
        // enableSecureKey runs.
        assertEquals(0, QuaririaSecureKeyManager.setVehicleActivationType(1));
        assertEquals(0, QuaririaSecureKeyManager.setBlePeripheralProperty(
                new BlePeripheralProperty.Builder().setBleNamePrefix("QK").build()));
        assertEquals(Integer.valueOf(0), call(cb -> QuaririaSecureKeyManager.enableSecureKey(
                new QuaririaVehicleProperty().setVin(vin), cb)));
        // The key id is taken from the key now stored on the phone, so tests can look up the same
        // key in the server's state.
        QuaririaSecureKey local = QuaririaSecureKeyManager.queryLocalKey(vin);
        assertNotNull(local);
        return local.getKeyId();
    }

    private void signIn(String userId, String mobile) {
        QuaririaSecureKeyManager.logout();
        // init must return 0 for the new user; renewMobileKeepsTheNewNumber shows that init fails
        // with 4002 when the mobile no longer matches.
        assertEquals(0, SdkHarness.init(context, keyServer.baseUrl(), userId, mobile));
    }

    /** Runs a callback job and waits: 0 on success, else the error code. */
    private static Integer call(Consumer<QuaririaCallback> job) {
        // The callback may run on another thread; the AtomicReference makes the stored result
        // visible to the thread waiting in await.
        AtomicReference<Integer> result = new AtomicReference<>();
        job.accept(new QuaririaCallback() {
            @Override
            public void onSuccess() {
                // Success is stored as 0 so that callers can compare success and error codes in
                // the same way.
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

    /** Runs a key-list job and waits: the list, or null with the error code in error. */
    private static List<QuaririaSecureKey> list(Consumer<QuaririaKeysCallback> job, AtomicReference<Integer> error) {
        AtomicReference<List<QuaririaSecureKey>> result = new AtomicReference<>();
        job.accept(new QuaririaKeysCallback() {
            @Override
            public void onSuccess(List<QuaririaSecureKey> keys, boolean more) {
                result.set(keys);
                // error is set to 0 on success because await watches error and not result.
                error.set(0);
            }

            @Override
            public void onError(QuaririaException e) {
                error.set(e.getErrorCode());
            }
        });
        // Waiting on error and not on result is needed: on failure result stays null, so a wait on
        // result would never end.
        SdkHarness.await(() -> null != error.get());
        return result.get();
    }

    private Integer enabledState() {
        AtomicReference<Integer> result = new AtomicReference<>();
        QuaririaSecureKeyManager.getSecureKeyEnabledState(vin, new QuaririaKeyEnabledStateCallback() {
            @Override
            public void onSuccess(int state) {
                result.set(state);
            }

            @Override
            public void onError(QuaririaException e) {
                // A failure is stored as a negative code so it cannot be taken for a state; after
                // logout 1010 becomes -1010, as unknownKeyIdsAndCallsBeforeInit expects.
                result.set(-e.getErrorCode());
            }
        });
        SdkHarness.await(() -> null != result.get());
        return result.get();
    }

    @Test
    public void activateStateCancelAndDelete() {
        String keyId = activateOwner();
        KeyServerState.Key issued = keyServer.state().key(keyId);
        // The server is expected to record the activated key as a master key, and the phone
        // reports that key with style 1.
        assertEquals(KeyServerState.STYLE_MASTER, issued.style);
        assertEquals(1, QuaririaSecureKeyManager.queryLocalKey(vin).getStyle());
        // State 0 is expected while the key is active on the server.
        assertEquals(Integer.valueOf(0), enabledState());

        AtomicReference<Integer> error = new AtomicReference<>();
        List<QuaririaSecureKey> owned = list(cb -> QuaririaSecureKeyManager.getOwnedSecureKeys(
                Collections.singletonList(vin), 1, 4, 1, cb), error);
        assertEquals(1, owned.size());
        assertEquals(keyId, owned.get(0).getKeyId());

        // Deleting from this phone leaves the server's key; cancelling ends it there too.
        assertEquals(0, QuaririaSecureKeyManager.deleteSecureKey(context, OWNER, vin));
        // The local key is gone, but the state stays 0 because the server's key still exists.
        assertNull(QuaririaSecureKeyManager.queryLocalKey(vin));
        assertEquals(Integer.valueOf(0), enabledState());
        // Enabling by vin brings the server's key back onto this phone without creating a new one.
        assertEquals(Integer.valueOf(0), call(cb -> QuaririaSecureKeyManager.enableSecureKey(vin, null, cb)));
        assertNotNull(QuaririaSecureKeyManager.queryLocalKey(vin));
        assertEquals(Integer.valueOf(0), call(cb -> QuaririaSecureKeyManager.disableSecureKey(vin, cb)));
        assertNull(QuaririaSecureKeyManager.queryLocalKey(vin));
        // After disableSecureKey the state becomes 1.
        assertEquals(Integer.valueOf(1), enabledState());
        // A second cancel gets 2017, the same code that unknown key ids get in
        // unknownKeyIdsAndCallsBeforeInit.
        assertEquals(Integer.valueOf(2017), call(cb -> QuaririaSecureKeyManager.disableSecureKey(vin, cb)));
        // list returns as soon as error is non-null, so the 0 left by the earlier list call must
        // be cleared or the next call would return at once.
        error.set(null);
        HashMap<String, Object> all = new HashMap<>();
        all.put("keyStatus", 127);
        // After the cancel, an owned-key query with keyStatus 127 is expected to return an empty
        // list, not null.
        assertEquals(0, list(cb -> QuaririaSecureKeyManager.getOwnedSecureKeys(all, cb), error).size());
    }

    @Test
    public void shareDownloadFreezeRevoke() {
        activateOwner();
        QuaririaSharedSecureKey share = new QuaririaSharedSecureKey();
        share.setVin(vin);
        share.setReceiverMobile(FRIEND_MOBILE);
        // The start time is a minute in the past, so the share is already valid when the friend
        // downloads it.
        share.setStartTimestamp(System.currentTimeMillis() - 60_000);
        share.setEndTimestamp(System.currentTimeMillis() + 3_600_000);
        assertEquals(Integer.valueOf(0), call(cb -> QuaririaSecureKeyManager.shareSecureKey(share, cb)));
        AtomicReference<Integer> error = new AtomicReference<>();
        List<QuaririaSecureKey> shared = list(cb -> QuaririaSecureKeyManager.getSharedSecureKeys(
                Collections.singletonList(vin), 2, 127, 1, cb), error);
        assertEquals(1, shared.size());
        String keyId = shared.get(0).getKeyId();
        assertEquals(FRIEND_MOBILE, shared.get(0).getReceiverMobile());

        // From here the friend is signed in; the owner's key stays on the server.
        signIn(FRIEND, FRIEND_MOBILE);
        error.set(null);
        HashMap<String, Object> received = new HashMap<>();
        received.put("keyStyle", 2);
        assertEquals(keyId, list(cb -> QuaririaSecureKeyManager.getOwnedSecureKeys(received, cb), error)
                .get(0).getKeyId());
        // A download that passes "1234" is expected to fail with 2005, while the plain download
        // below succeeds.
        assertEquals(Integer.valueOf(2005), call(cb -> QuaririaSecureKeyManager.downloadSharedSecureKey(keyId, "1234", cb)));
        assertEquals(Integer.valueOf(0), call(cb -> QuaririaSecureKeyManager.downloadSharedSecureKey(keyId, cb)));
        QuaririaSecureKey local = QuaririaSecureKeyManager.queryLocalKey(vin);
        assertEquals(keyId, local.getKeyId());
        // The downloaded share is stored on the phone with style 2, where the owner's key has
        // style 1.
        assertEquals(2, local.getStyle());

        signIn(OWNER, OWNER_MOBILE);
        assertEquals(Integer.valueOf(0), call(cb -> QuaririaSecureKeyManager.updateShareKeyFreezeState(
                keyId, FreezeSharedKeyState.FREEZE_SHARED_KEY, cb)));
        assertEquals(KeyServerState.KeyState.FROZEN, keyServer.state().key(keyId).state);
        signIn(FRIEND, FRIEND_MOBILE);
        // While the key is frozen, the friend's download fails with 2019, and the friend's attempt
        // to revoke fails with 1004.
        assertEquals(Integer.valueOf(2019), call(cb -> QuaririaSecureKeyManager.downloadSharedSecureKey(keyId, cb)));
        assertEquals(Integer.valueOf(1004), call(cb -> QuaririaSecureKeyManager.revokeSharedSecureKey(keyId, vin, cb)));

        signIn(OWNER, OWNER_MOBILE);
        assertEquals(Integer.valueOf(0), call(cb -> QuaririaSecureKeyManager.updateShareKeyFreezeState(
                keyId, FreezeSharedKeyState.UNFREEZE_SHARED_KEY, cb)));
        // Unfreezing returns the server key to ACTIVE, and only then does the owner revoke it.
        assertEquals(KeyServerState.KeyState.ACTIVE, keyServer.state().key(keyId).state);
        assertEquals(Integer.valueOf(0), call(cb -> QuaririaSecureKeyManager.revokeSharedSecureKey(keyId, vin, cb)));
        // Revoking an already revoked key is expected to fail with 2001.
        assertEquals(Integer.valueOf(2001), call(cb -> QuaririaSecureKeyManager.revokeSharedSecureKey(keyId, vin, cb)));
        error.set(null);
        HashMap<String, Object> revoked = new HashMap<>();
        revoked.put("vinList", Collections.singletonList(vin));
        revoked.put("keyStyle", 2);
        // 1 << 3 is 8; with that keyStatus and keyStyle 2 the shared-key query is expected to
        // return the revoked key.
        revoked.put("keyStatus", 1 << 3);
        assertEquals(keyId, list(cb -> QuaririaSecureKeyManager.getSharedSecureKeys(revoked, cb), error)
                .get(0).getKeyId());
    }

    @Test
    public void pkiDownloadOfAShareInstallsItsCertificates() throws Exception {
        // The current security type is read by reflection before enablePKISupport changes it, so
        // finally can write it back.
        Object securityType = field(QuaririaSdkConfig.class, "securityType").get(null);
        QuaririaSdkConfig.enablePKISupport();
        try {
            pkiDownload();
        } finally {
            // enablePKISupport is one-way and process-wide (an app is built for one security type):
            // put the AES TA back for the other tests in this sandbox.
            field(QuaririaSdkConfig.class, "securityType").set(null, securityType);
            // Both fields are written back in finally, so they are reset even when pkiDownload
            // fails an assertion.
            field(TAProxy.class, "ta").set(TAProxy.getInstance(), null);
        }
    }

    private static Field field(Class<?> owner, String name) throws Exception {
        // getDeclaredField finds only fields declared on owner itself; setAccessible lets get and
        // set reach private fields, and passing null works because the fields used here are
        // static.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private void pkiDownload() {
        activateOwner();
        QuaririaSharedSecureKey share = new QuaririaSharedSecureKey();
        share.setVin(vin);
        share.setReceiverMobile(FRIEND_MOBILE);
        share.setKpre(0x0A0B0C0D0E0FL);
        // No start time is set on this share, unlike in shareDownloadFreezeRevoke.
        share.setEndTimestamp(System.currentTimeMillis() + 3_600_000);
        assertEquals(Integer.valueOf(0), call(cb -> QuaririaSecureKeyManager.shareSecureKey(share, cb)));
        // The friend's key id is read from the server's state for the vin, matched by receiver
        // mobile, and not through a shared-key query.
        String keyId = keyServer.state().keysOfVin(vin).stream()
                .filter(k -> FRIEND_MOBILE.equals(k.receiverMobile)).findFirst().get().keyId;

        signIn(FRIEND, FRIEND_MOBILE);
        // This download overload takes an extra 2 and a null argument before the callback; the
        // test expects it to succeed once PKI support is on.
        assertEquals(Integer.valueOf(0), call(cb -> QuaririaSecureKeyManager.downloadSharedSecureKey(keyId, 2, null, cb)));
        // queryLocalKey finds a PKI key only when the phone holds the base, vehicle and device
        // certificates for the vin; style and validity come from the installed device certificate.
        QuaririaSecureKey local = QuaririaSecureKeyManager.queryLocalKey(vin);
        assertNotNull(local);
        assertEquals(2, local.getStyle());
        KeyServerState.Key key = keyServer.state().key(keyId);
        // End times are compared in whole seconds, so 5999 and 5000 milliseconds both count as 5.
        assertEquals(key.endTime / 1000, local.getEndTimestamp() / 1000);
        assertEquals(FRIEND, key.userId);
        // The server is expected to record the friend as the key's user and to hold a certificate
        // serial for it.
        assertNotNull(key.certSerial);
    }

    @Test
    public void renewMobileKeepsTheNewNumber() {
        signIn(OWNER, OWNER_MOBILE);
        // The renewal is expected to change the mobile stored on the server at once.
        assertEquals(Integer.valueOf(0), call(cb -> QuaririaSecureKeyManager.renewMobile("13700008003", "0000", cb)));
        assertEquals("13700008003", keyServer.state().user(OWNER).mobile);
        QuaririaSecureKeyManager.logout();
        // After the renewal, init with the old number fails with 4002 and init with the new number
        // succeeds.
        assertEquals(4002, SdkHarness.init(context, keyServer.baseUrl(), OWNER, OWNER_MOBILE));
        assertEquals(0, SdkHarness.init(context, keyServer.baseUrl(), OWNER, "13700008003"));
    }

    @Test
    public void unknownKeyIdsAndCallsBeforeInit() {
        signIn(OWNER, OWNER_MOBILE);
        // An id the server has never issued: download, revoke and freeze all fail with 2017.
        String unknown = "00112233445566778899AABBCCDDEEFF";
        assertEquals(Integer.valueOf(2017), call(cb -> QuaririaSecureKeyManager.downloadSharedSecureKey(unknown, cb)));
        assertEquals(Integer.valueOf(2017), call(cb -> QuaririaSecureKeyManager.revokeSharedSecureKey(unknown, vin, cb)));
        assertEquals(Integer.valueOf(2017), call(cb -> QuaririaSecureKeyManager.updateShareKeyFreezeState(
                unknown, FreezeSharedKeyState.FREEZE_SHARED_KEY, cb)));

        // After logout every callback job below is expected to fail with 1010.
        QuaririaSecureKeyManager.logout();
        AtomicReference<Integer> error = new AtomicReference<>();
        // onSuccess never runs here, so list returns null and the code arrives through error.
        assertNull(list(cb -> QuaririaSecureKeyManager.getOwnedSecureKeys(new HashMap<>(), cb), error));
        assertEquals(Integer.valueOf(1010), error.get());
        assertEquals(Integer.valueOf(-1010), enabledState());
        assertEquals(Integer.valueOf(1010), call(cb -> QuaririaSecureKeyManager.enableSecureKey(
                new QuaririaVehicleProperty().setVin(vin), cb)));
        assertEquals(Integer.valueOf(1010), call(cb -> QuaririaSecureKeyManager.disableSecureKey(vin, cb)));
        assertEquals(Integer.valueOf(1010), call(cb -> QuaririaSecureKeyManager.downloadSharedSecureKey(unknown, cb)));
        assertEquals(Integer.valueOf(1010), call(cb -> QuaririaSecureKeyManager.renewMobile("13700008004", null, cb)));
        // After logout, deleteSecureKey returns 1 and the phone still holds no key for the vin.
        assertEquals(1, QuaririaSecureKeyManager.deleteSecureKey(context, OWNER, vin));
        assertNull(QuaririaSecureKeyManager.queryLocalKey(vin));
    }
}
