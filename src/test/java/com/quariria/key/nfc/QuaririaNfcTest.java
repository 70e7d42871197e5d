/*
 * Exercises QuaririaNfc against wallet apps installed for a chosen phone maker and against a SIM
 * card registered with the key server. setUp starts the server, initialises the SDK for MOBILE,
 * marks the phone as having a secure element and sets the maker to "unknown". It keeps what
 * WalletApps.maker returned so tearDown can pass it to WalletApps.restore. Each test picks a
 * maker, installs the matching wallet, and calls canAddKey, addKey, getKeyInfo and deleteKey
 * through run. Each result is checked by response code and, where possible, by querying the
 * wallet's own API to show the card appeared and then went.
 */
package com.quariria.key.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.IBinder;

import com.miui.tsmclient.open.IMiTransitOpenService;
import com.hw.passsdk.WalletPassApi;
import com.quariria.key.QuaririaSecureKeyManager;
import com.quariria.key.nfc.callback.QuaririaNfcCallback;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.testing.SdkHarness;
import com.quariria.key.testing.WalletApps;
import com.quariria.stubs.keyserver.KeyServer;
import com.quariria.stubs.keyserver.NfcState;
import com.vivo.openapi.IRemoteVivoOpenApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

/**
 * Jobs 48-51: NFC keys through QuaririaNfc, in the phone wallet the maker picks (sdkConfig.json
 * nfcConfig) and on the SIM card (keyType "1"), against the key-server and wallet-app stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class QuaririaNfcTest {

    private static final String MOBILE = "13800004812";

    private KeyServer keyServer;
    private Context context;
    /**
     * Saved once in setUp. The maker calls inside the tests discard their return value, so
     * restoring this value undoes every change made to the maker.
     */
    private String[] maker;

    @Before
    public void setUp() throws Exception {
        keyServer = SdkHarness.startKeyServer();
        context = SdkHarness.phone();
        assertEquals(0, SdkHarness.init(context, keyServer.baseUrl(), "user-4812", MOBILE));
        // On by default; walletOfAPhoneWithoutSecureElementCannotAdd turns it off and expects
        // 20113.
        WalletApps.secureElement(true);
        maker = WalletApps.maker("unknown", "unknown");
    }

    @After
    public void tearDown() {
        WalletApps.restore(maker);
        QuaririaSecureKeyManager.logout();
        keyServer.stop();
    }

    @Test
    public void huaweiWalletTakesTheKeyAndGivesItBack() {
        WalletApps.maker("HUAWEI", "HUAWEI");
        WalletApps.installHuaweiWallet();
        QuaririaNfc nfc = new QuaririaNfc();
        Map<String, String> car = car("LQRHUAWEI00000049");
        // Pass type used to query the wallet directly, with the card number from getKeyInfo as the
        // pass id.
        String passType = "hwpass.com.quariria.carkey";

        assertEquals(0, run(nfc::canAddKey, car).getCode());
        assertFalse(run(nfc::getKeyInfo, car).getKeyInfo().hasNFCCard());
        assertEquals(0, run(nfc::addKey, car).getCode());
        // The card number read back after adding is the id the wallet stored the pass under.
        String keyId = run(nfc::getKeyInfo, car).getKeyInfo().getCardNo();
        // Status "2" after adding. A second addKey for the same car gives 20004.
        assertEquals("2", new WalletPassApi(context).queryPassStatus(passType, keyId).getPassStatus().getStatus());
        assertEquals(20004, run(nfc::addKey, car).getCode());

        assertEquals(0, run(nfc::deleteKey, car).getCode());
        // Status "-1" once deleted. A second deleteKey gives 20008.
        assertEquals("-1", new WalletPassApi(context).queryPassStatus(passType, keyId).getPassStatus().getStatus());
        assertFalse(run(nfc::getKeyInfo, car).getKeyInfo().hasNFCCard());
        assertEquals(20008, run(nfc::deleteKey, car).getCode());
    }

    @Test
    public void xiaomiWalletIssuesTheKeyCardAndDeletesIt() throws Exception {
        WalletApps.maker("Xiaomi", "Xiaomi");
        // asInterface wraps the binder that installing the wallet returned, so the test can call
        // queryCardInfo on it.
        IMiTransitOpenService wallet = IMiTransitOpenService.Stub.asInterface(WalletApps.installXiaomiWallet());
        QuaririaNfc nfc = new QuaririaNfc();
        Map<String, String> car = car("LQRXIAOMI00000049");
        Map<String, String> card = new HashMap<>();
        card.put("keyCardType", "CAR_KEY");
        card.put("productId", "quariria-carkey");

        assertEquals(0, run(nfc::addKey, car).getCode());
        assertTrue(run(nfc::getKeyInfo, car).getKeyInfo().hasNFCCard());
        // One key item after adding. After deleting, the same query answers with resultCode 2003
        // instead of data.
        assertEquals(1, new JSONObject(wallet.queryCardInfo(card)).getJSONObject("data").getInt("keyItemCount"));

        assertEquals(0, run(nfc::deleteKey, car).getCode());
        assertEquals(2003, new JSONObject(wallet.queryCardInfo(card)).getInt("resultCode"));
        assertFalse(run(nfc::getKeyInfo, car).getKeyInfo().hasNFCCard());
    }

    @Test
    public void vivoWalletIssuesTheKeyCardAndDeletesIt() throws Exception {
        WalletApps.maker("vivo", "vivo");
        IRemoteVivoOpenApi wallet = IRemoteVivoOpenApi.Stub.asInterface(WalletApps.installVivoWallet());
        QuaririaNfc nfc = new QuaririaNfc();
        Map<String, String> car = car("LQRVIVO0000000049");
        Map<String, String> card = new HashMap<>();
        card.put("cardCode", "QUARIRIA_CARKEY");

        assertEquals(0, run(nfc::addKey, car).getCode());
        assertTrue(run(nfc::getKeyInfo, car).getKeyInfo().hasNFCCard());
        // resultCode 0 while the card exists and 1000 once it is deleted.
        assertEquals(0, new JSONObject(wallet.getCardInfo(card)).getInt("resultCode"));

        assertEquals(0, run(nfc::deleteKey, car).getCode());
        assertEquals(1000, new JSONObject(wallet.getCardInfo(card)).getInt("resultCode"));
        assertFalse(run(nfc::getKeyInfo, car).getKeyInfo().hasNFCCard());
    }

    @Test
    public void oppoWalletIssuesTheKeyCardAndDeletesIt() {
        WalletApps.maker("OPPO", "OPPO");
        WalletApps.installOppoWallet();
        QuaririaNfc nfc = new QuaririaNfc();
        Map<String, String> car = car("LQROPPO0000000049");

        assertEquals(0, run(nfc::canAddKey, car).getCode());
        assertEquals(0, run(nfc::addKey, car).getCode());
        assertTrue(run(nfc::getKeyInfo, car).getKeyInfo().hasNFCCard());
        // a second car's key goes on the same card and stays there when the first car's goes
        Map<String, String> other = car("LQROPPO0000000050");
        assertEquals(0, run(nfc::addKey, other).getCode());
        // Deleting the first car's key leaves the other's. The final deleteKey on the other car
        // still succeeds, which shows that key stayed.
        assertEquals(0, run(nfc::deleteKey, car).getCode());
        assertFalse(run(nfc::getKeyInfo, car).getKeyInfo().hasNFCCard());
        assertEquals(0, run(nfc::deleteKey, other).getCode());
    }

    @Test
    public void simCardKeyIsPutOnAndTakenOffByTheOperator() {
        // SIM card registered for MOBILE; appletOpened is expected to be set once addKey has run.
        NfcState.SimCard sim = keyServer.state().nfc.addSimCard(MOBILE, "89860048120000000049", true);
        QuaririaNfc nfc = new QuaririaNfc();
        Map<String, String> car = car("LQRSIMCARD0000049");
        car.put("keyType", "1");
        // Must match the number the SIM card was registered for.
        car.put("mobileNo", MOBILE);

        assertEquals(0, run(nfc::canAddKey, car).getCode());
        assertEquals(0, run(nfc::addKey, car).getCode());
        assertTrue(sim.appletOpened);
        assertTrue(run(nfc::getKeyInfo, car).getKeyInfo().hasNFCCard());

        assertEquals(0, run(nfc::deleteKey, car).getCode());
        assertFalse(run(nfc::getKeyInfo, car).getKeyInfo().hasNFCCard());
    }

    @Test
    public void phoneOfAnotherMakerHasNoWallet() {
        WalletApps.maker("samsung", "samsung");
        // A maker without a wallet gives 20113, the same code as a phone without a secure element.
        assertEquals(20113, run(new QuaririaNfc()::addKey, car("LQRSAMSUNG0000048")).getCode());
    }

    @Test
    public void walletOfAPhoneWithoutSecureElementCannotAdd() {
        WalletApps.maker("Xiaomi", "Xiaomi");
        WalletApps.installXiaomiWallet();
        WalletApps.secureElement(false);
        assertEquals(20113, run(new QuaririaNfc()::canAddKey, car("LQRXIAOMI00000048")).getCode());
    }

    private static Map<String, String> car(String vin) {
        // Only the VIN; the SIM test adds keyType and mobileNo to the returned map.
        Map<String, String> info = new HashMap<>();
        info.put("vin", vin);
        return info;
    }

    /**
     * job is a method reference taking the argument and a callback. result::set serves as that
     * callback, and the call then waits until a response has been stored and returns it.
     */
    static <T> NfcApiResponse run(BiConsumer<T, QuaririaNfcCallback> job, T argument) {
        AtomicReference<NfcApiResponse> result = new AtomicReference<>();
        job.accept(argument, result::set);
        SdkHarness.await(() -> null != result.get());
        return result.get();
    }
}
