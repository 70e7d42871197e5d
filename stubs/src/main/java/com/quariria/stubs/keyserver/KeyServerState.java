// Part of the key-server stand-in (see KeyServer): what the server knows, kept in memory for the
// life of one KeyServer. Apps registered with the platform, users with their phones (device id and
// the TA identity the SDK reports: TA UUID and TEE UUID, the Base64 public key of the TA's wrapping
// key pair, with which keys are later wrapped for that phone), and the SDK tokens issued to them.
package com.quariria.stubs.keyserver;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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
