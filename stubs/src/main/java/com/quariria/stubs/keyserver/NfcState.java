// Part of the key-server stand-in (see KeyServer): what the server knows of NFC keys, kept in memory
// for the life of one KeyServer (KeyServerState.nfc), served by NfcOperations.
//   - NFC keys the server issued into a phone's wallet or SIM card, one per vin and device (the
//     wallet's device id or CPLC, or the SIM card id): pending while the phone sets it up, active
//     once the phone reports it done (op 112), gone once deleted.
//   - The operator's SIM cards, by mobile number (the mobile operator registers them: a test puts
//     them in with addSimCard), and the over-the-air operations the server ran on them.
//   - The physical NFC key cards delivered with a car (its maker registers them: addPhysicalCard),
//     and whether each is reported lost.
// Tokens and signatures the server hands to the phone's wallet name what they stand for in plain
// text ("<operation>.<key id>.<nonce>"), as the wallet stand-ins read them: there is no secure
// element and no wallet back end here.
package com.quariria.stubs.keyserver;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class NfcState {

    /** The Huawei pass type the platform registered for its car keys (sdkConfig.json huaweiProperty.passType). */
    public volatile String huaweiPassType = "hwpass.com.quariria.carkey";

    public static final class NfcKey {
        public final String vin;
        /** The wallet's device id or CPLC, or the SIM card id. */
        public final String deviceId;
        public final String keyId;
        public final String userId;
        public final long createTime;
        /** The phone's brand as the SDK reports it, "SIM" for a SIM card. */
        public volatile String brand;
        public volatile boolean active;

        NfcKey(String vin, String deviceId, String keyId, String userId, long createTime) {
            this.vin = vin;
            this.deviceId = deviceId;
            this.keyId = keyId;
            this.userId = userId;
            this.createTime = createTime;
        }
    }

    public static final class SimCard {
        public final String mobileNo;
        public final String simCardId;
        /** Whether the card can hold the car-key applet. */
        public volatile boolean nfcCapable;
        /** Whether the car-key applet was opened on the card (it stays once opened). */
        public volatile boolean appletOpened;
        /** Last over-the-air operation per "vin type" (type "1" add, "2" delete): "1" done, "2" failed. */
        final Map<String, String> operations = new ConcurrentHashMap<>();

        SimCard(String mobileNo, String simCardId, boolean nfcCapable) {
            this.mobileNo = mobileNo;
            this.simCardId = simCardId;
            this.nfcCapable = nfcCapable;
        }
    }

    public static final class PhysicalCard {
        public final String vin;
        public final String cardNo;
        public volatile boolean lost;

        PhysicalCard(String vin, String cardNo) {
            this.vin = vin;
            this.cardNo = cardNo;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final byte[] signingKey = new byte[32];
    private final Map<String, NfcKey> keys = new ConcurrentHashMap<>();
    private final Map<String, SimCard> simCards = new ConcurrentHashMap<>();
    private final Map<String, PhysicalCard> physicalCards = new ConcurrentHashMap<>();

    NfcState() {
        random.nextBytes(signingKey);
    }

    /** The operator registers a SIM card issued for a mobile number. */
    public SimCard addSimCard(String mobileNo, String simCardId, boolean nfcCapable) {
        SimCard card = new SimCard(mobileNo, simCardId, nfcCapable);
        simCards.put(mobileNo, card);
        return card;
    }

    public SimCard simCard(String mobileNo) {
        return null == mobileNo ? null : simCards.get(mobileNo);
    }

    public SimCard simCardById(String simCardId) {
        for (SimCard card : simCards.values()) {
            if (card.simCardId.equals(simCardId)) {
                return card;
            }
        }
        return null;
    }

    /** The maker registers a physical key card delivered with a car. */
    public PhysicalCard addPhysicalCard(String vin, String cardNo) {
        PhysicalCard card = new PhysicalCard(vin, cardNo);
        physicalCards.put(cardNo, card);
        return card;
    }

    public PhysicalCard physicalCard(String cardNo) {
        return null == cardNo ? null : physicalCards.get(cardNo);
    }

    public List<PhysicalCard> physicalCardsOf(String vin) {
        List<PhysicalCard> cards = new ArrayList<>();
        for (PhysicalCard card : physicalCards.values()) {
            if (card.vin.equals(vin)) {
                cards.add(card);
            }
        }
        cards.sort((a, b) -> a.cardNo.compareTo(b.cardNo));
        return cards;
    }

    /** The NFC key of a vin on one device (pending or active), or null. */
    public NfcKey key(String vin, String deviceId) {
        return null == vin || null == deviceId ? null : keys.get(vin + "\n" + deviceId);
    }

    public NfcKey keyById(String keyId) {
        for (NfcKey key : keys.values()) {
            if (key.keyId.equals(keyId)) {
                return key;
            }
        }
        return null;
    }

    /** The key of the vin on the device, issued now (pending) when there is none. */
    NfcKey keyFor(String vin, String deviceId, String userId) {
        return keys.computeIfAbsent(vin + "\n" + deviceId,
                k -> new NfcKey(vin, deviceId, newId(), userId, System.currentTimeMillis()));
    }

    void remove(NfcKey key) {
        keys.remove(key.vin + "\n" + key.deviceId, key);
    }

    /** A token naming what the wallet is to do with a key: "<operation>.<key id>.<nonce>". */
    String token(String operation, String keyId) {
        return operation + "." + keyId + "." + newId();
    }

    /** The server's signature (HMAC-SHA256 under its own key, Base64) of a text. */
    String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signingKey, "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String randomBase64(int bytes) {
        byte[] raw = new byte[bytes];
        random.nextBytes(raw);
        return Base64.getEncoder().encodeToString(raw);
    }

    private String newId() {
        byte[] raw = new byte[8];
        random.nextBytes(raw);
        StringBuilder id = new StringBuilder();
        for (byte b : raw) {
            id.append(String.format("%02X", b));
        }
        return id.toString();
    }
}
