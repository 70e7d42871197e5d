// Part of the key-server stand-in (see KeyServer): what the server knows, kept in memory for the
// life of one KeyServer. Apps registered with the platform, users with their phones (device id and
// the TA identity the SDK reports: TA UUID and TEE UUID, the Base64 public key of the TA's wrapping
// key pair, with which keys are later wrapped for that phone), and the SDK tokens issued to them.
//
// Vehicles and keys (KeyOperations): a vehicle is registered per vin by its maker (a test puts it
// in with addVehicle: vin, BLE id / MAC / name as the SDK looks them up, and later its owner); every
// key the server issues is a Key record: key id (32 upper-case hex characters, the 16 bytes at
// offset 131 of the vckInfo the phone stores), vin, holder and sharer, the 16-byte AES vehicle key
// K, validity, kpre and state. How a car stand-in reads K: the phone's requestAuth sends the 16
// key-id bytes of its vckInfo; the car calls keyById(bytes) (or key(hexKeyId)) and, when the key's
// vin is its own and usable(now) holds, uses key.k; keysOfVin(vin) lists every key of a car.
// Activation of an AES key (ops 01-03 with the car's bind exchange), K being the activation key's
// (style 3) that op 01 put into the phone's TA, Rc 16 random bytes of the car, phone the 11 bytes
// BleBindActivateRequest carries, MAC = activationMac (HMAC-SHA256 under K):
//   car's bind result (after the 6 bytes action/result/reason/..)  Rc || MAC(K, "BIND", vin, phone, Rc)
//   op 02 answers the signature the SDK writes with BleBindVerifyRequest: MAC(K, "SIGN", Rc)
//   car's verify result, which the SDK sends with op 03:            MAC(K, "DONE", Rc)
// op 03 then issues the owner's master key (style 1), which the car finds with keyById as above.
// Under GATT version 1 (the car stand-in's) the SDK sends the car's whole answer, the action byte
// (F5 bind, F6 verify) in front; ops 02 and 03 drop it.
// PKI cars: Vehicle.keyPair is the car's own key pair (made by addVehicle as the maker puts it in);
// the car's CSR (op 62) must carry its public key, and its VEHICLE certificate (Vehicle.certificate)
// and the phones' DEVICE certificates come from the CertificateAuthority `ca`.
package com.quariria.stubs.keyserver;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class KeyServerState {

    /** An SDK token lasts as long as the SDK trusts a cached one (InitBusiness.offlineVerify). */
    public static final long TOKEN_LIFETIME_MS = 30L * 24 * 60 * 60 * 1000;

    /** The version the server reports for op 102 (ServerVersionRequest). */
    public static final String SERVER_VERSION = "3.0.0";

    public static final class App {
        public final String appId;
        /** Analytics strategy (op 110). */
        public int baseCollectSwitch = 1;
        public int vehicleStatusCollectSwitch = 1;
        public int logCollectSwitch = 0;
        public int vehicleStatusCollectStep = 10;
        public int vehicleLogSwitch = 0;
        public int vehicleLogLevel = 3;
        public int env = 0;
        /**
         * Base URL of the app's analytics collector on this machine; null while the app has none
         * (then op 110 gives no collect URLs and the SDK starts no analytics).
         */
        public String analyticsBaseUrl;

        App(String appId) {
            this.appId = appId;
        }
    }

    public static final class Device {
        public final String deviceId;
        public String taUUID;
        public String teeUUID;
        public String system;
        public String model;
        public String brand;

        Device(String deviceId) {
            this.deviceId = deviceId;
        }
    }

    public static final class User {
        public final String userId;
        public final String appId;
        public String mobile;
        public final Map<String, Device> devices = new ConcurrentHashMap<>();

        User(String userId, String appId, String mobile) {
            this.userId = userId;
            this.appId = appId;
            this.mobile = mobile;
        }
    }

    public static final class Token {
        public final String value;
        public final String userId;
        public final String deviceId;
        public final long expiresAt;

        Token(String value, String userId, String deviceId, long expiresAt) {
            this.value = value;
            this.userId = userId;
            this.deviceId = deviceId;
            this.expiresAt = expiresAt;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, App> apps = new ConcurrentHashMap<>();
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, Token> tokens = new ConcurrentHashMap<>();
    /** NFC keys, SIM cards and physical key cards (NfcState, NfcOperations). */
    public final NfcState nfc = new NfcState();
    /** Personal profiles (ProfileState, ProfileOperations). */
    public final ProfileState profiles = new ProfileState();
    /** Calibration data and virtual-key codes (CalibrationState, CalibrationOperations). */
    public final CalibrationState calibration = new CalibrationState();
    private final Map<String, Vehicle> vehicles = new ConcurrentHashMap<>();
    private final Map<String, Key> keys = new ConcurrentHashMap<>();

    // ---- vehicles and keys ----

    /** A car registered at the platform by its maker. */
    public static final class Vehicle {
        public final String vin;
        public String ven = "";
        /** BLE identity the SDK looks the car up by (op 37 VehicleInfoBean: bleId, bleMac, bleSn). */
        public String bleId = "";
        public String bleMac = "";
        public String bleName = "";
        public String bleSn = "";
        public String keyFactor = "";
        public String factoryNo = "";
        /** The model name the platform reports for the car (op 96). */
        public String model = "";
        /** The user whose master key is active on the car, or null before activation. */
        public volatile String ownerUserId;
        /** The car's own EC key pair, as its maker put it in (PKI: the car's CSR carries its public key). */
        public volatile KeyPair keyPair;
        /** The car's VEHICLE certificate (PKI), once issued. */
        public volatile X509Certificate certificate;
        /** What the SDK uploaded about the car after a PKI activation (op 06), Base64. */
        public volatile String uploadedInfo;

        Vehicle(String vin) {
            this.vin = vin;
        }
    }

    /** Life of a key on the server. */
    public enum KeyState { ISSUED, ACTIVE, FROZEN, REVOKED, CANCELLED }

    /** Key styles as the SDK reads them (vckInfo byte 130). */
    public static final int STYLE_MASTER = 1;
    public static final int STYLE_SHARED = 2;
    public static final int STYLE_ACTIVATION = 3;
    public static final int STYLE_TEMPORARY_SHARED = 4;

    /** A key the server issued: the owner's (activation, then master) key or a shared one. */
    public static final class Key {
        /** 32 upper-case hex characters: the 16 bytes at vckInfo offset 131. */
        public final String keyId;
        public final String vin;
        /** The user who holds the key (the owner, or the receiver of a share). */
        public volatile String userId;
        /** For a shared key: the receiver's mobile number and the sharer. */
        public volatile String receiverMobile;
        public volatile String sharerUserId;
        /** The 16-byte AES vehicle key that the car and the phone's TA both hold. */
        public final byte[] k;
        public volatile int style;
        /** Validity, ms since the epoch. */
        public volatile long startTime;
        public volatile long endTime;
        /** The PKI share's pre-key (ops 13/14), hex; null for AES keys. */
        public volatile String kpre;
        public volatile String authCode;
        public volatile KeyState state = KeyState.ISSUED;
        /** Activation keys: the car's random Rc that op 02 accepted, awaited by op 03. */
        public volatile byte[] challenge;
        /** Shares: the phone (device id) the receiver downloaded the key to, or null. */
        public volatile String deviceId;
        public final long createTime = System.currentTimeMillis();
        /** PKI: serial number (lower-case hex) of the DEVICE certificate issued for this key, or null. */
        public volatile String certSerial;
        /** Data of the share as the app gave it (permissions, name...), kept for the lists. */
        public final Map<String, Object> attributes = new ConcurrentHashMap<>();

        Key(String keyId, String vin, String userId, byte[] k, int style, long startTime, long endTime) {
            this.keyId = keyId;
            this.vin = vin;
            this.userId = userId;
            this.k = k;
            this.style = style;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        /** Whether the car may open a session with this key at time now. */
        public boolean usable(long now) {
            return (state == KeyState.ACTIVE || state == KeyState.ISSUED) && startTime <= now && now <= endTime;
        }
    }

    /** The platform's certificate authority (PKI keys). */
    public final CertificateAuthority ca = CertificateAuthority.platform();

    /** Registers a car (what its maker does at the platform). */
    public Vehicle addVehicle(String vin, String bleMac, String bleId, String bleName) {
        Vehicle vehicle = vehicles.computeIfAbsent(vin, Vehicle::new);
        if (null == vehicle.keyPair) {
            try {
                vehicle.keyPair = CertificateAuthority.newKeyPair();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        vehicle.bleMac = null == bleMac ? "" : bleMac;
        vehicle.bleId = null == bleId ? "" : bleId;
        vehicle.bleName = null == bleName ? "" : bleName;
        return vehicle;
    }

    public Vehicle vehicle(String vin) {
        return null == vin ? null : vehicles.get(vin);
    }

    /** Issues a new key with a fresh id and a fresh K. */
    public Key issueKey(String vin, String userId, int style, long startTime, long endTime) {
        byte[] id = new byte[16];
        byte[] k = new byte[16];
        random.nextBytes(id);
        random.nextBytes(k);
        Key key = new Key(hex(id), vin, userId, k, style, startTime, endTime);
        keys.put(key.keyId, key);
        return key;
    }

    /** The key of that id (hex, any case), or null. */
    public Key key(String keyId) {
        return null == keyId ? null : keys.get(keyId.toUpperCase(Locale.ROOT));
    }

    /** The key whose 16 id bytes these are (what the car receives in the phone's auth request). */
    public Key keyById(byte[] keyIdBytes) {
        return null == keyIdBytes ? null : keys.get(hex(keyIdBytes));
    }

    /** Every key of a car, in no particular order. */
    public List<Key> keysOfVin(String vin) {
        List<Key> list = new ArrayList<>();
        for (Key key : keys.values()) {
            if (key.vin.equals(vin)) {
                list.add(key);
            }
        }
        return list;
    }

    /** Every key, in no particular order. */
    public List<Key> allKeys() {
        return new ArrayList<>(keys.values());
    }

    /** Hex of bytes, upper case (as the SDK's ByteTools.hexBytes2String). */
    public static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02X", b));
        }
        return out.toString();
    }

    /** Activation proof (see the top): HMAC-SHA256 under k of the label and the parts in order. */
    public static byte[] activationMac(byte[] k, String label, byte[]... parts) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(k, "HmacSHA256"));
            mac.update(label.getBytes(StandardCharsets.UTF_8));
            for (byte[] part : parts) {
                mac.update(part);
            }
            return mac.doFinal();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The 11 phone bytes BleBindActivateRequest sends: the UTF-8 number, cut or zero-padded. */
    public static byte[] phoneField(String mobile) {
        byte[] field = new byte[11];
        if (null != mobile) {
            byte[] raw = mobile.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(raw, 0, field, 0, Math.min(raw.length, field.length));
        }
        return field;
    }

    /** A user of that mobile number, or null. */
    public User userOfMobile(String mobile) {
        for (User user : users.values()) {
            if (user.mobile.equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    // ---- apps, users and tokens ----

    /** Registers an app with the platform (what the app's maker does before shipping it). */
    public App registerApp(String appId) {
        return apps.computeIfAbsent(appId, App::new);
    }

    public App app(String appId) {
        return null == appId ? null : apps.get(appId);
    }

    public User user(String userId) {
        return null == userId ? null : users.get(userId);
    }

    public User addUser(String userId, String appId, String mobile) {
        return users.computeIfAbsent(userId, id -> new User(id, appId, mobile));
    }

    /** Issues a new token for the user on that device; the device's earlier tokens end. */
    public Token issueToken(User user, String deviceId) {
        tokens.values().removeIf(t -> t.userId.equals(user.userId) && t.deviceId.equals(deviceId));
        byte[] raw = new byte[16];
        random.nextBytes(raw);
        StringBuilder value = new StringBuilder();
        for (byte b : raw) {
            value.append(String.format("%02x", b));
        }
        Token token = new Token(value.toString(), user.userId, deviceId,
                System.currentTimeMillis() + TOKEN_LIFETIME_MS);
        tokens.put(token.value, token);
        return token;
    }

    /** The user a live token belongs to, or null for an unknown or expired token. */
    public User userOfToken(String value) {
        Token token = null == value ? null : tokens.get(value);
        if (null == token) {
            return null;
        }
        if (token.expiresAt < System.currentTimeMillis()) {
            tokens.remove(value);
            return null;
        }
        return users.get(token.userId);
    }
}
