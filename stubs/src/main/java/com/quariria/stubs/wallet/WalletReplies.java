// Part of the wallet-app stand-ins (Xiaomi CardOpenService, vivo VivoOpenApiService, OPPO
// WalletKeyService): what they share to read the key server's tokens and to write their JSON replies.
package com.quariria.stubs.wallet;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Map;

public final class WalletReplies {

    private static final SecureRandom RANDOM = new SecureRandom();

    private WalletReplies() {
    }

    /** The key id a server token ("operation.keyId.nonce") names for that operation, or null. */
    public static String keyOf(Object token, String operation) {
        String[] parts = null == token ? new String[0] : token.toString().split("\\.");
        return parts.length == 3 && parts[0].equals(operation) ? parts[1] : null;
    }

    /** Whether the request carries no server signature. */
    public static boolean unsigned(Map map) {
        Object sign = map.get("signData");
        return null == sign || sign.toString().isEmpty();
    }

    /** A JSON object of name/value pairs. */
    public static JSONObject data(Object... pairs) {
        JSONObject data = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                data.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return data;
    }

    /** The wallet's reply {"resultCode":n,"resultMsg":"..","data":{..}}. */
    public static String reply(int code, String message, JSONObject data) {
        try {
            JSONObject reply = new JSONObject().put("resultCode", code).put("resultMsg", message);
            if (null != data) {
                reply.put("data", data);
            }
            return reply.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** That many random bytes in upper-case hex (a CPLC, a card or reader id). */
    public static String hex(int bytes) {
        byte[] raw = new byte[bytes];
        RANDOM.nextBytes(raw);
        StringBuilder hex = new StringBuilder();
        for (byte b : raw) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
