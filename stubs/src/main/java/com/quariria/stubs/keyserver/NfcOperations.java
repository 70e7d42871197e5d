// Part of the key-server stand-in (see KeyServer): the NFC operations (QuaririaNfc and
// QuaririaPhysicalNfc), answered from NfcState. Every one needs the caller's SDK token.
//   70  GetPassDataRequest     vin, deviceId: the Huawei pass of the vin's key on that wallet (the
//                              key is issued, pending, when there is none)
//   71  VerifyRegisterResult   the wallet's register answer {"responseBody":{userDeviceId,
//                              passTypeIdentifier, serialNumber}}: checked against the key, answered
//                              with the body the wallet confirms {"requestBody":{...}}
//   72  GetSignRequest         keyId: the server's signature of a key id it issued
//   85  GetSimCardInfoRequest  mobileNo: the operator's SIM card of that number
//   86  QuerySimNfcOperationResult vin, type, deviceId (SIM card id): "1" done, "2" failed
//   87  GetCardKeyListRequest  vin: the car's physical key cards
//   88/89 report / cancel the loss of a physical card (cardNo)
//   90  GetNfcKeyInfoRequest   vin, deviceId: status "0" an active key is there, "1" none
//   91  GetPersonalizeRequest  a wallet's key: token "add.<keyId>.<nonce>" for the wallet, and for
//                              Huawei (walletObject: the wallet's personalize answer, checked) the
//                              personalize body the wallet confirms;
//       GetPersonalizeForSimRequest (brand "SIM"): the server puts the key on the SIM card itself
//   92  GetDeleteTokenRequest  vin, deviceId: token "delete.<keyId>.<nonce>" and the key id;
//       DeleteSimNfcKeyRequest (brand "SIM"): the server removes the key from the SIM card itself
//   93  QuerySignDataRequest   planText, brandType: the server's signature of the text
//   94  GetBusinessIDRequest   vin, deviceId (CPLC): the key id (issued, pending, when there is none)
//   111 QueryHasSimCardRequest mobileNo: "1" when the car-key applet was opened on that SIM, else "0"
//   112 NFCOperationRequest    vin, operationType (1 add, 2 delete), deviceId, status (0 done):
//                              a wallet's add makes its key active, a delete removes it; a failed
//                              add drops the pending key
package com.quariria.stubs.keyserver;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class NfcOperations {

    /** The SDK's codes for a key that is there already / not there (NfcErrorCode). */
    static final int NFC_KEY_IS_EXIST = 20004;
    static final int NFC_KEY_NOT_ENABLED = 20008;

    private NfcOperations() {
    }

    static void registerAll(KeyServer server) {
        server.register("70", call -> withUser(call, NfcOperations::passData));
        server.register("71", call -> withUser(call, NfcOperations::verifyRegister));
        server.register("72", call -> withUser(call, NfcOperations::signKeyId));
        server.register("85", call -> withUser(call, NfcOperations::simCardInfo));
        server.register("86", call -> withUser(call, NfcOperations::simOperationResult));
        server.register("87", call -> withUser(call, NfcOperations::cardList));
        server.register("88", call -> withUser(call, (c, user) -> reportLoss(c, true)));
        server.register("89", call -> withUser(call, (c, user) -> reportLoss(c, false)));
        server.register("90", call -> withUser(call, NfcOperations::keyInfo));
        server.register("91", call -> withUser(call, NfcOperations::personalize));
        server.register("92", call -> withUser(call, NfcOperations::delete));
        server.register("93", call -> withUser(call, NfcOperations::signData));
        server.register("94", call -> withUser(call, NfcOperations::businessId));
        server.register("111", call -> withUser(call, NfcOperations::hasSimCard));
        server.register("112", call -> withUser(call, NfcOperations::operationResult));
    }

    private interface UserOperation {
        KeyServer.Reply handle(KeyServer.Call call, KeyServerState.User user) throws Exception;
    }

    private static KeyServer.Reply withUser(KeyServer.Call call, UserOperation operation) throws Exception {
        KeyServerState.User user = call.tokenUser();
        if (null == user) {
            return KeyServer.Reply.error(KeyServer.NO_PERMISSION, "no valid SDK token");
        }
        return operation.handle(call, user);
    }

    private static NfcState nfc(KeyServer.Call call) {
        return call.state.nfc;
    }

    private static boolean missing(String... values) {
        for (String value : values) {
            if (TextUtils.isEmpty(value)) {
                return true;
            }
        }
        return false;
    }

    /** op 70. */
    static KeyServer.Reply passData(KeyServer.Call call, KeyServerState.User user) throws Exception {
        String vin = call.parameters.optString("vin");
        String deviceId = call.parameters.optString("deviceId");
        if (missing(vin, deviceId)) {
            return KeyServer.Reply.error(KeyServer.INVALID_INPUT, "vin and deviceId are required");
        }
        NfcState.NfcKey key = nfc(call).keyFor(vin, deviceId, user.userId);
        JSONObject pass = new JSONObject()
                .put("passTypeIdentifier", nfc(call).huaweiPassType)
                .put("serialNumber", key.keyId)
                .put("vin", vin);
        return KeyServer.Reply.ok(new JSONObject()
                .put("vin", vin)
                .put("userId", user.userId)
                .put("keyId", key.keyId)
                .put("previousKeyList", new JSONArray())
                .put("passStr", pass.toString()));
    }

    /** op 71: the parameters are the wallet's register answer itself. */
    static KeyServer.Reply verifyRegister(KeyServer.Call call, KeyServerState.User user) throws Exception {
        JSONObject body = call.parameters.optJSONObject("responseBody");
        NfcState.NfcKey key = null == body ? null : nfc(call).keyById(body.optString("serialNumber"));
        if (null == key || !key.deviceId.equals(body.optString("userDeviceId"))
                || !nfc(call).huaweiPassType.equals(body.optString("passTypeIdentifier"))) {
            return KeyServer.Reply.error(KeyServer.INVALID_INPUT, "register answer names no pass of this server");
        }
        return KeyServer.Reply.ok(new JSONObject().put("requestBody", new JSONObject()
                .put("passTypeIdentifier", nfc(call).huaweiPassType)
                .put("serialNumber", key.keyId)
                .put("registerSign", nfc(call).sign("REGISTER" + key.keyId))));
    }

    /** op 72. */
    static KeyServer.Reply signKeyId(KeyServer.Call call, KeyServerState.User user) throws Exception {
        String keyId = call.parameters.optString("keyId");
        if (null == nfc(call).keyById(keyId)) {
            return KeyServer.Reply.error(KeyServer.INVALID_INPUT, "no such key");
        }
        return KeyServer.Reply.ok(new JSONObject().put("sign", nfc(call).sign(keyId)));
    }

    /** op 85. */
    static KeyServer.Reply simCardInfo(KeyServer.Call call, KeyServerState.User user) throws Exception {
        String mobileNo = call.parameters.optString("mobileNo");
        NfcState.SimCard card = nfc(call).simCard(mobileNo);
        if (null == card) {
            return KeyServer.Reply.error(KeyServer.INVALID_INPUT, "the operator knows no SIM card of that number");
        }
        return KeyServer.Reply.ok(new JSONObject()
                .put("ability", card.nfcCapable ? "1" : "0")
                .put("isMatch", mobileNo.equals(user.mobile) ? "0" : "1")
                .put("phone", card.mobileNo)
                .put("simCardId", card.simCardId));
    }

    /** op 86. */
    static KeyServer.Reply simOperationResult(KeyServer.Call call, KeyServerState.User user) throws Exception {
        NfcState.SimCard card = nfc(call).simCardById(call.parameters.optString("deviceId"));
        String result = null == card ? null
                : card.operations.get(call.parameters.optString("vin") + " " + call.parameters.optString("type"));
        return KeyServer.Reply.ok(new JSONObject().put("result", null == result ? "2" : result));
    }

    /** op 87. */
    static KeyServer.Reply cardList(KeyServer.Call call, KeyServerState.User user) throws Exception {
        JSONArray cards = new JSONArray();
        for (NfcState.PhysicalCard card : nfc(call).physicalCardsOf(call.parameters.optString("vin"))) {
            cards.put(new JSONObject().put("cardNo", card.cardNo).put("lost", card.lost));
        }
        return KeyServer.Reply.ok(cards);
    }

    /** ops 88 (lost) and 89 (found again). */
    static KeyServer.Reply reportLoss(KeyServer.Call call, boolean lost) throws Exception {
        NfcState.PhysicalCard card = nfc(call).physicalCard(call.parameters.optString("cardNo"));
        if (null == card) {
            return KeyServer.Reply.error(KeyServer.INVALID_INPUT, "no such card");
        }
        if (card.lost == lost) {
            return KeyServer.Reply.error(KeyServer.INVALID_INPUT, lost ? "the card is reported lost already"
                    : "the card is not reported lost");
        }
        card.lost = lost;
        return KeyServer.Reply.ok(new JSONObject().put("cardNo", card.cardNo).put("lost", card.lost));
    }

    /** op 90. */
    static KeyServer.Reply keyInfo(KeyServer.Call call, KeyServerState.User user) throws Exception {
        NfcState.NfcKey key = nfc(call).key(call.parameters.optString("vin"), call.parameters.optString("deviceId"));
        JSONObject info = new JSONObject();
        if (null != key && key.active) {
            info.put("status", "0").put("cardNo", key.keyId).put("createTime",
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(key.createTime)));
        } else {
            info.put("status", "1");
        }
        return KeyServer.Reply.ok(info);
    }

    /** op 91. */
    static KeyServer.Reply personalize(KeyServer.Call call, KeyServerState.User user) throws Exception {
        JSONObject p = call.parameters;
        String vin = p.optString("vin");
        String deviceId = p.optString("deviceId");
        if (missing(vin, deviceId)) {
            return KeyServer.Reply.error(KeyServer.INVALID_INPUT, "vin and deviceId are required");
        }
        if ("SIM".equals(p.optString("brand")) && !missing(p.optString("mobileNo"))) {
            return personalizeSim(call, user, vin, deviceId);
        }
        NfcState.NfcKey key = nfc(call).key(vin, deviceId);
        String keyId = p.optString("keyId");
        if (TextUtils.isEmpty(keyId) && null == key) {
            key = nfc(call).keyFor(vin, deviceId, user.userId);
        }
        if (null == key || (!TextUtils.isEmpty(keyId) && !key.keyId.equals(keyId))) {
            return KeyServer.Reply.error(KeyServer.INVALID_INPUT, "no such key for this device");
        }
        if (key.active) {
            return KeyServer.Reply.error(NFC_KEY_IS_EXIST, "the key is in this wallet already");
        }
        key.brand = p.optString("brand");
        JSONObject answer = new JSONObject().put("token", nfc(call).token("add", key.keyId));
        String walletObject = p.optString("walletObject");
        if (!TextUtils.isEmpty(walletObject)) {
            // Huawei: the wallet's personalize answer names the pass, the phone and the SDK token.
            JSONObject body = new JSONObject(walletObject).optJSONObject("responseBody");
            if (null == body || !key.keyId.equals(body.optString("serialNumber"))
                    || !deviceId.equals(body.optString("userDeviceId"))
                    || !call.header("Authorization").equals(body.optString("token"))) {
                return KeyServer.Reply.error(KeyServer.INVALID_INPUT, "personalize answer does not match the key");
            }
            JSONObject requestBody = new JSONObject()
                    .put("serialNumber", key.keyId)
                    .put("passTypeIdentifier", body.optString("passTypeIdentifier"))
                    .put("encryptAppletPersonalizeFields", nfc(call).randomBase64(48))
                    .put("encryptSessionKey", nfc(call).randomBase64(16));
            answer.put("walletObject", new JSONObject()
                    .put("requestBody", requestBody)
                    .put("signature", nfc(call).sign(requestBody.toString()))
                    .put("confirmCode", 0));
        }
        return KeyServer.Reply.ok(answer);
    }

    /** op 91 for a SIM card: the server puts the key on the card over the air. */
    private static KeyServer.Reply personalizeSim(KeyServer.Call call, KeyServerState.User user, String vin,
                                                  String simCardId) throws Exception {
        NfcState.SimCard card = nfc(call).simCard(call.parameters.optString("mobileNo"));
        if (null == card || !card.simCardId.equals(simCardId) || !card.nfcCapable) {
            return KeyServer.Reply.error(KeyServer.INVALID_INPUT, "no NFC-capable SIM card of that number and id");
        }
        NfcState.NfcKey key = nfc(call).keyFor(vin, simCardId, user.userId);
        if (key.active) {
            return KeyServer.Reply.error(NFC_KEY_IS_EXIST, "the key is on this SIM card already");
        }
        card.appletOpened = true;
        key.brand = "SIM";
        key.active = true;
        card.operations.put(vin + " 1", "1");
        return KeyServer.Reply.ok(new JSONObject().put("keyId", key.keyId));
    }

    /** op 92. */
    static KeyServer.Reply delete(KeyServer.Call call, KeyServerState.User user) throws Exception {
        JSONObject p = call.parameters;
        NfcState.NfcKey key = nfc(call).key(p.optString("vin"), p.optString("deviceId"));
        if (null == key || !key.active) {
            return KeyServer.Reply.error(NFC_KEY_NOT_ENABLED, "no NFC key of this vin on this device");
        }
        if ("SIM".equals(p.optString("brand")) && !missing(p.optString("mobileNo"))) {
            NfcState.SimCard card = nfc(call).simCard(p.optString("mobileNo"));
            if (null == card || !card.simCardId.equals(key.deviceId)) {
                return KeyServer.Reply.error(KeyServer.INVALID_INPUT, "no SIM card of that number and id");
            }
            nfc(call).remove(key);
            card.operations.put(key.vin + " 2", "1");
            return KeyServer.Reply.ok(new JSONObject().put("keyId", key.keyId));
        }
        return KeyServer.Reply.ok(new JSONObject()
                .put("token", nfc(call).token("delete", key.keyId))
                .put("keyId", key.keyId));
    }

    /** op 93. */
    static KeyServer.Reply signData(KeyServer.Call call, KeyServerState.User user) throws Exception {
        String planText = call.parameters.optString("planText");
        if (missing(planText)) {
            return KeyServer.Reply.error(KeyServer.INVALID_INPUT, "nothing to sign");
        }
        return KeyServer.Reply.ok(new JSONObject().put("sign", nfc(call).sign(planText)));
    }

    /** op 94. */
    static KeyServer.Reply businessId(KeyServer.Call call, KeyServerState.User user) throws Exception {
        String vin = call.parameters.optString("vin");
        String deviceId = call.parameters.optString("deviceId");
        if (missing(vin, deviceId)) {
            return KeyServer.Reply.error(KeyServer.INVALID_INPUT, "vin and deviceId are required");
        }
        return KeyServer.Reply.ok(new JSONObject().put("keyId", nfc(call).keyFor(vin, deviceId, user.userId).keyId));
    }

    /** op 111: the answer is the bare "1" or "0". */
    static KeyServer.Reply hasSimCard(KeyServer.Call call, KeyServerState.User user) {
        NfcState.SimCard card = nfc(call).simCard(call.parameters.optString("mobileNo"));
        if (null == card) {
            return KeyServer.Reply.error(KeyServer.INVALID_INPUT, "the operator knows no SIM card of that number");
        }
        return KeyServer.Reply.ok(card.appletOpened ? "1" : "0");
    }

    /** op 112. */
    static KeyServer.Reply operationResult(KeyServer.Call call, KeyServerState.User user) throws Exception {
        JSONObject p = call.parameters;
        NfcState.NfcKey key = nfc(call).key(p.optString("vin"), p.optString("deviceId"));
        int operationType = p.optInt("operationType");
        boolean done = 0 == p.optInt("status", 1);
        // A SIM card's key was put on or taken off by the server itself (ops 91 and 92).
        if (null != key && !"SIM".equals(key.brand)) {
            if (1 == operationType && done) {
                key.active = true;
                key.brand = p.optString("brand");
            } else if ((1 == operationType && !key.active) || (2 == operationType && done)) {
                nfc(call).remove(key);
            }
        }
        return KeyServer.Reply.ok(new JSONObject().put("vin", p.optString("vin")).put("operationType", operationType));
    }
}
