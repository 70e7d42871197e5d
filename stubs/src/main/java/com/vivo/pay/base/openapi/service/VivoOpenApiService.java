// Stand-in for the vivo wallet app's car-key service (com.vivo.wallet's
// com.vivo.pay.base.openapi.service.VivoOpenApiService, bound with the action
// "com.vivo.openapi.carkey.RemoteService"), which serves IRemoteVivoOpenApi. There is no wallet back
// end or secure element behind it: it keeps the phone's car-key cards in memory for this process
// (one store shared by every instance: the wallet's own storage), one card per cardCode, each
// holding the keys put on it.
// What it checks: the phone has an embedded secure element (PackageManager feature
// "android.hardware.se.omapi.ese"), every change is signed (signData), and the key server's token
// names the key added or deleted ("add.<keyId>.<nonce>" or "delete.<keyId>.<nonce>", see the
// key-server stand-in's NfcState); deleteCard removes the whole card.
// Replies are the wallet's JSON {"resultCode":n,"resultMsg":"..","data":..}: 0 done, 1000 no such
// card, 1001 bad parameters, 1007 the phone cannot hold car keys, 1046 the card is there already,
// 1406 the card is issued (issue-state query).
package com.vivo.pay.base.openapi.service;

import static com.quariria.stubs.wallet.WalletReplies.data;
import static com.quariria.stubs.wallet.WalletReplies.hex;
import static com.quariria.stubs.wallet.WalletReplies.keyOf;
import static com.quariria.stubs.wallet.WalletReplies.reply;
import static com.quariria.stubs.wallet.WalletReplies.unsigned;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.vivo.openapi.IRemoteVivoOpenApi;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class VivoOpenApiService extends Service {

    private static final String FEATURE_ESE = "android.hardware.se.omapi.ese";
    private static final String WALLET_VERSION = "22510";

    private static final Object LOCK = new Object();
    /** cardCode -> key id -> reader id. */
    private static final Map<String, Map<String, String>> CARDS = new HashMap<>();
    private static String cplc;

    private final IRemoteVivoOpenApi.Stub binder = new IRemoteVivoOpenApi.Stub() {
        @Override
        public String getCplc() {
            synchronized (LOCK) {
                if (null == cplc) {
                    cplc = hex(42);
                }
                return reply(0, "success", data("cplc", cplc, "walletVersionCode", WALLET_VERSION));
            }
        }

        @Override
        public String getIssueCardServiceStatus(Map map) {
            synchronized (LOCK) {
                if (!getPackageManager().hasSystemFeature(FEATURE_ESE)) {
                    return reply(1007, "this phone cannot hold car keys", null);
                }
                if (CARDS.containsKey(cardCode(map))) {
                    return reply(1406, "the card is issued", null);
                }
                return reply(0, "success", null);
            }
        }

        @Override
        public String issueCard(Map map) {
            synchronized (LOCK) {
                String keyId = keyOf(map.get("token"), "add");
                if (null == keyId || null == cardCode(map) || unsigned(map)) {
                    return reply(1001, "bad parameters", null);
                }
                if (CARDS.containsKey(cardCode(map))) {
                    return reply(1046, "the card is there already", null);
                }
                Map<String, String> keys = new LinkedHashMap<>();
                keys.put(keyId, hex(8));
                CARDS.put(cardCode(map), keys);
                return reply(0, "success", null);
            }
        }

        @Override
        public String getUpdateServiceStatus(Map map) {
            return cardState(map);
        }

        @Override
        public String update(Map map) {
            synchronized (LOCK) {
                Map<String, String> keys = CARDS.get(cardCode(map));
                String added = keyOf(map.get("token"), "add");
                String deleted = keyOf(map.get("token"), "delete");
                if ((null == added && null == deleted) || unsigned(map)) {
                    return reply(1001, "bad parameters", null);
                }
                if (null == keys) {
                    return reply(1000, "no such card", null);
                }
                if (null != added) {
                    keys.put(added, hex(8));
                } else if (null == keys.remove(deleted)) {
                    return reply(1001, "the token names no key of this card", null);
                }
                return reply(0, "success", null);
            }
        }

        @Override
        public String getCardInfo(Map map) {
            synchronized (LOCK) {
                Map<String, String> keys = CARDS.get(cardCode(map));
                if (null == keys) {
                    return reply(1000, "no such card", null);
                }
                JSONArray list = new JSONArray();
                for (Map.Entry<String, String> key : keys.entrySet()) {
                    list.put(data("cardId", key.getKey(), "readerId", key.getValue(), "keyType", "1"));
                }
                String eseResult = data("carkeyList", list, "readerIdList", String.join(",", keys.values())).toString();
                return reply(0, "success", data("eseResult", eseResult, "resultCode", "0"));
            }
        }

        @Override
        public String getDeleteServiceStatus(Map map) {
            return cardState(map);
        }

        @Override
        public String deleteCard(Map map) {
            synchronized (LOCK) {
                if (unsigned(map)) {
                    return reply(1001, "bad parameters", null);
                }
                if (null == CARDS.remove(cardCode(map))) {
                    return reply(1000, "no such card", null);
                }
                return reply(0, "success", null);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private static String cardState(Map map) {
        synchronized (LOCK) {
            return CARDS.containsKey(cardCode(map)) ? reply(0, "success", null) : reply(1000, "no such card", null);
        }
    }

    private static String cardCode(Map map) {
        Object cardCode = null == map ? null : map.get("cardCode");
        return null == cardCode || cardCode.toString().isEmpty() ? null : cardCode.toString();
    }
}
