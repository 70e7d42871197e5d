// Stand-in for the Xiaomi wallet app's card service (package com.miui.tsmclient, bound with the action
// "com.miui.tsmclient.action.CARD_OPEN_SERVICE"), which serves IMiTransitOpenService. There is no
// wallet back end or secure element behind it: it keeps the phone's car-key cards in memory for this
// process (one store shared by every instance: the wallet's own storage), one card per
// keyCardType/productId, each holding the ids of the keys put on it.
// What it checks: the phone has an embedded secure element (PackageManager feature
// "android.hardware.se.omapi.ese"), the wallet account is logged in (login) before a card changes,
// and the key server's token names the change ("add.<keyId>.<nonce>" or "delete.<keyId>.<nonce>",
// see the key-server stand-in's NfcState).
// Replies are the wallet's JSON {"resultCode":n,"resultMsg":"..","data":{..}}: 0 done, 1 bad
// parameters, 5 not logged in, 8 commands rejected, 2003 no such card, 80002 the phone cannot hold
// car keys.
package com.miui.tsmclient;

import static com.quariria.stubs.wallet.WalletReplies.data;
import static com.quariria.stubs.wallet.WalletReplies.hex;
import static com.quariria.stubs.wallet.WalletReplies.keyOf;
import static com.quariria.stubs.wallet.WalletReplies.reply;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.miui.tsmclient.open.IMiTransitOpenService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardOpenService extends Service {

    private static final String FEATURE_ESE = "android.hardware.se.omapi.ese";

    private static final Object LOCK = new Object();
    /** keyCardType/productId -> the card. */
    private static final Map<String, Card> CARDS = new HashMap<>();
    private static String cplc;
    private static boolean loggedIn;

    private static final class Card {
        final String aid;
        final List<String> keyIds = new ArrayList<>();

        Card(String aid) {
            this.aid = aid;
        }
    }

    private final IMiTransitOpenService.Stub binder = new IMiTransitOpenService.Stub() {
        @Override
        public String getServiceStatus(Map map) {
            if (missing(map, "keyCardType", "productId", "spId")) {
                return reply(1, "bad parameters", null);
            }
            if (!getPackageManager().hasSystemFeature(FEATURE_ESE)) {
                return reply(80002, "this phone cannot hold car keys", null);
            }
            return reply(0, "success", null);
        }

        @Override
        public String getSeid(Map map) {
            synchronized (LOCK) {
                if (null == cplc) {
                    cplc = hex(42);
                }
                return reply(0, "success", data("cplc", cplc, "seid", cplc.substring(0, 20), "userId", "mi-account"));
            }
        }

        @Override
        public String issueCard(Map map) {
            synchronized (LOCK) {
                String keyId = keyOf(map.get("token"), "add");
                if (null == keyId || missing(map, "keyCardType", "productId")) {
                    return reply(1, "bad parameters", null);
                }
                if (!loggedIn) {
                    return reply(5, "not logged in", null);
                }
                if (CARDS.containsKey(cardOf(map))) {
                    return reply(8, "the card is there already", null);
                }
                Card card = new Card(hex(8));
                card.keyIds.add(keyId);
                CARDS.put(cardOf(map), card);
                return reply(0, "success", null);
            }
        }

        @Override
        public String deleteCard(Map map) {
            synchronized (LOCK) {
                String keyId = keyOf(map.get("token"), "delete");
                Card card = CARDS.get(cardOf(map));
                if (null == keyId) {
                    return reply(1, "bad parameters", null);
                }
                if (!loggedIn) {
                    return reply(5, "not logged in", null);
                }
                if (null == card || !card.aid.equals(map.get("aid"))) {
                    return reply(2003, "no such card", null);
                }
                if (!card.keyIds.contains(keyId)) {
                    return reply(8, "the token names no key of this card", null);
                }
                CARDS.remove(cardOf(map));
                return reply(0, "success", null);
            }
        }

        @Override
        public String executeCommands(Map map) {
            synchronized (LOCK) {
                Card card = CARDS.get(cardOf(map));
                if (!loggedIn) {
                    return reply(5, "not logged in", null);
                }
                if (null == card) {
                    return reply(2003, "no such card", null);
                }
                String added = keyOf(map.get("token"), "add");
                String deleted = keyOf(map.get("token"), "delete");
                if (null != added && !card.keyIds.contains(added)) {
                    card.keyIds.add(added);
                } else if (null == deleted || !card.keyIds.remove(deleted)) {
                    return reply(8, "commands rejected", null);
                }
                return reply(0, "success", null);
            }
        }

        @Override
        public String queryCardInfo(Map map) {
            synchronized (LOCK) {
                Card card = CARDS.get(cardOf(map));
                if (null == card) {
                    return reply(2003, "no such card", null);
                }
                return reply(0, "success", data("aid", card.aid, "keyItemCount", card.keyIds.size()));
            }
        }

        @Override
        public String login(Map map) {
            synchronized (LOCK) {
                loggedIn = true;
                return reply(0, "success", null);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private static boolean missing(Map map, String... keys) {
        for (String key : keys) {
            Object value = map.get(key);
            if (null == value || value.toString().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static String cardOf(Map map) {
        return map.get("keyCardType") + "/" + map.get("productId");
    }
}
