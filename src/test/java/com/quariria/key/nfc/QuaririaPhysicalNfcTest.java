/*
 * Checks the physical NFC card calls of QuaririaPhysicalNfc against a KeyServer started for each
 * test, whose state holds two cards for one VIN. Each test runs a call through QuaririaNfcTest.run
 * and checks the code in the NfcApiResponse, then reads or sets the server-side card object
 * directly. tearDown logs out before stopping the server.
 */
package com.quariria.key.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quariria.key.QuaririaSecureKeyManager;
import com.quariria.key.nfc.callback.response.NfcApiResponse;
import com.quariria.key.nfc.pyhsical.QuaririaPhysicalNfc;
import com.quariria.key.testing.SdkHarness;
import com.quariria.stubs.keyserver.KeyServer;
import com.quariria.stubs.keyserver.NfcState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 52-54: the car's physical NFC key cards, listed and reported lost at the key-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QuaririaPhysicalNfcTest {

    private static final String VIN = "LQRCARDS000000052";

    private KeyServer keyServer;
    /**
     * The card object the server state stores; setting its lost flag here changes what the server
     * acts on.
     */
    private NfcState.PhysicalCard first;
    private final QuaririaPhysicalNfc cards = new QuaririaPhysicalNfc();

    @Before
    public void setUp() throws Exception {
        keyServer = SdkHarness.startKeyServer();
        assertEquals(0, SdkHarness.init(SdkHarness.phone(), keyServer.baseUrl(), "user-5200", "13800005200"));
        first = keyServer.state().nfc.addPhysicalCard(VIN, "NFC-CARD-0001");
        keyServer.state().nfc.addPhysicalCard(VIN, "NFC-CARD-0002");
    }

    @After
    public void tearDown() {
        QuaririaSecureKeyManager.logout();
        keyServer.stop();
    }

    @Test
    public void listsTheCardsOfTheCar() {
        NfcApiResponse response = QuaririaNfcTest.run(cards::queryNfcKeyList, VIN);
        assertEquals(0, response.getCode());
        assertEquals(2, response.getPhysicalCardLists().size());
        // The list keeps the order in which the cards were added, so index 1 is the second card.
        assertEquals("NFC-CARD-0002", response.getPhysicalCardLists().get(1).getCardNo());
    }

    @Test
    public void reportsACardLostOnce() {
        assertEquals(0, QuaririaNfcTest.run(cards::reportLossPhysicalKey, first.cardNo).getCode());
        assertTrue(first.lost);
        // Reporting a card that is already lost fails with 20000 instead of 0.
        assertEquals(20000, QuaririaNfcTest.run(cards::reportLossPhysicalKey, first.cardNo).getCode());
    }

    @Test
    public void cancelsOnlyAReportedLoss() {
        assertEquals(20000, QuaririaNfcTest.run(cards::cancelReportLossPhysicalKey, first.cardNo).getCode());
        // Setting the flag in the server state makes the card lost without a report call, so only
        // the cancel is under test.
        first.lost = true;
        assertEquals(0, QuaririaNfcTest.run(cards::cancelReportLossPhysicalKey, first.cardNo).getCode());
        assertFalse(first.lost);
    }
}
