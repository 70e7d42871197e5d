// Stand-in for the OPPO wallet app's car-key service (package com.finshell.wallet, bound with the
// action AIDLOperater.SERVICE_ACTION), which serves the binder protocol of the AIDLOperater
// stand-in: descriptor AIDLOperater.DESCRIPTOR, one transaction per call, a Map in and the wallet's
// JSON reply {"resultCode":n,"resultMsg":"..","data":"<the call's own JSON, as a string>"} out.
// There is no wallet back end or secure element behind it: it keeps the phone's car-key cards in
// memory for this process (one store shared by every instance: the wallet's own storage), one card
// per applet AID, each holding the ids of the keys put on it, and the wallet account's login.
// What it checks: the phone has an embedded secure element (PackageManager feature
// "android.hardware.se.omapi.ese"), calls are signed (signData), changes run inside the transaction
// begun last, and the key server's token (KEY_TOKEN) names the key added or deleted
// ("add.<keyId>.<nonce>" or "delete.<keyId>.<nonce>", see the key-server stand-in's NfcState).
// executeTransaction by "type": 1006 issue the card with its first key, 1007 add a key, 1008 delete
// a key, 1004 delete the card, 1009 run the APDU commands of "command" (CommandInfo JSON) on the
// card: SELECT (00A40400) answers "*9000" when the card of that AID is there (the checker matched,
// no data) and "6A82" otherwise, which ends the run; read key ids (80CC) answers "9F1E<keyId>"...
// followed by "9000". The 1009 data is {"succeed":bool,"results":[{"result":".."}]}.
// Codes: 0 done, 10001 bad parameters, 10006 not logged in, 10099 no such card, transaction or key,
// 263011 the phone cannot hold car keys.
package com.finshell.wallet.key;

import static com.quariria.stubs.wallet.WalletReplies.data;
import static com.quariria.stubs.wallet.WalletReplies.hex;
import static com.quariria.stubs.wallet.WalletReplies.keyOf;
import static com.quariria.stubs.wallet.WalletReplies.unsigned;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WalletKeyService extends Service {

    private static final String FEATURE_ESE = "android.hardware.se.omapi.ese";

    private static final Object LOCK = new Object();
    /** applet AID -> key ids on that card. */
    private static final Map<String, List<String>> CARDS = new HashMap<>();
    private static String cplc;
    private static String transactionId;
    private static boolean loggedIn;

    private final Binder binder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < AIDLOperater.TRANSACTION_GET_CPLC || code > AIDLOperater.TRANSACTION_REQUEST_LOGIN) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(AIDLOperater.DESCRIPTOR);
            Map map = data.readHashMap(getClass().getClassLoader());
            String result;
            synchronized (LOCK) {
                result = handle(code, null == map ? new HashMap() : map);
            }
            reply.writeNoException();
            reply.writeString(result);
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private String handle(int code, Map map) {
        boolean ese = getPackageManager().hasSystemFeature(FEATURE_ESE);
        switch (code) {
            case AIDLOperater.TRANSACTION_GET_CPLC:
                if (null == cplc) {
                    cplc = hex(42);
                }
                return reply(0, data("cplc", cplc));
            case AIDLOperater.TRANSACTION_SUPPORT_ESE:
                return reply(0, data("isSupport", ese ? 1 : 0));
            case AIDLOperater.TRANSACTION_CHECK_CONDITION:
                if (unsigned(map)) {
                    return reply(10001, null);
                }
                return reply(ese ? 0 : 263011, null);
            case AIDLOperater.TRANSACTION_GET_LOGIN_STATUS:
                return reply(0, data("result", loggedIn));
            case AIDLOperater.TRANSACTION_REQUEST_LOGIN:
                loggedIn = true;
                return reply(0, data("result", true));
            case AIDLOperater.TRANSACTION_BEGIN_TRANSACTION:
                if (unsigned(map)) {
                    return reply(10001, null);
                }
                if (!loggedIn) {
                    return reply(10006, null);
                }
                transactionId = hex(8);
                return reply(0, data("transactionID", transactionId));
            case AIDLOperater.TRANSACTION_EXECUTE_TRANSACTION:
                return execute(map);
            case AIDLOperater.TRANSACTION_COMPLETE_TRANSACTION:
                if (null == transactionId || !transactionId.equals(map.get("transactionID"))) {
                    return reply(10099, null);
                }
                transactionId = null;
                return reply(0, null);
            default:
                return reply(10001, null);
        }
    }

    private String execute(Map map) {
        if (null == transactionId || !transactionId.equals(map.get("transactionID")) || unsigned(map)) {
            return reply(10099, null);
        }
        String aid = String.valueOf(map.get("aid"));
        List<String> keys = CARDS.get(aid);
        String type = String.valueOf(map.get("type"));
        if ("1009".equals(type)) {
            return runCommands(String.valueOf(map.get("command")));
        }
        String added = keyOf(map.get("KEY_TOKEN"), "add");
        String deleted = keyOf(map.get("KEY_TOKEN"), "delete");
        if ("1006".equals(type) && null != added && null == keys) {
            keys = new ArrayList<>();
            keys.add(added);
            CARDS.put(aid, keys);
        } else if ("1007".equals(type) && null != added && null != keys && !keys.contains(added)) {
            keys.add(added);
        } else if ("1008".equals(type) && null != deleted && null != keys && keys.remove(deleted)) {
            return reply(0, null);
        } else if ("1004".equals(type) && null != deleted && null != keys && keys.contains(deleted)) {
            CARDS.remove(aid);
        } else {
            return reply(10099, null);
        }
        return reply(0, null);
    }

    /** Runs the APDU commands on the card the SELECT names. */
    private String runCommands(String commandInfo) {
        JSONArray results = new JSONArray();
        boolean succeed = true;
        try {
            JSONArray commands = new JSONObject(commandInfo).getJSONArray("commands");
            List<String> selected = null;
            for (int i = 0; i < commands.length(); i++) {
                String apdu = commands.getJSONObject(i).optString("command");
                String answer;
                if (apdu.startsWith("00A40400")) {
                    int length = Integer.parseInt(apdu.substring(8, 10), 16);
                    selected = CARDS.get(apdu.substring(10, 10 + 2 * length));
                    answer = null == selected ? "6A82" : "*9000";
                } else if (apdu.startsWith("80CC") && null != selected) {
                    StringBuilder ids = new StringBuilder();
                    for (String key : selected) {
                        ids.append("9F1E").append(key);
                    }
                    answer = ids.append("9000").toString();
                } else {
                    answer = "6D00";
                }
                results.put(new JSONObject().put("result", answer));
                if (!answer.endsWith("9000")) {
                    succeed = false;
                    break;
                }
            }
            return reply(0, new JSONObject().put("succeed", succeed).put("results", results));
        } catch (JSONException | RuntimeException e) {
            return reply(10001, null);
        }
    }

    private static String reply(int code, JSONObject data) {
        try {
            JSONObject reply = new JSONObject().put("resultCode", code).put("resultMsg", 0 == code ? "success" : "failed");
            if (null != data) {
                reply.put("data", data.toString());
            }
            return reply.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
