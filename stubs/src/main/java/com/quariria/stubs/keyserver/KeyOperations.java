// Part of the key-server stand-in (see KeyServer): the operations of the key jobs, answered from the
// vehicles and keys in KeyServerState (see its top for the key record and the activation proof).
//   01  ActRequest               issues an activation key (style 3) of a registered car to the
//                                caller's phone (AES path)
//   02  ActAuthRequest           checks the car's bind result, answers the signature for the car
//   03  ActVerifyRequest         checks the car's verify result (activeType 1), or binds the car
//                                without it (activeType 2), and issues the owner's master key
//   04  StateCheckRequest        1 when the caller holds a usable master key of the car, else 0
//   05  KeyCancelRequest         cancels the caller's key of the car (it is gone from every list)
//   10  KeyShareRequest          the owner shares the car with a mobile number
//   11  KeyRevokeRequest         the sharer revokes a share
//   15  FreezeOrThawSharedKey    the sharer freezes (1) or thaws (0) a share
//   20  KeyLoadRequest           the receiver downloads a share into the phone's TA
//   34  RepAccountRequest        changes the caller's mobile number
//   97  OwnedKeyQueryRequest     keys the caller holds (its own and those shared with it)
//   98  SharedKeyQueryRequest    keys the caller has shared
// PKI keys (certificates from KeyServerState.ca, see CertificateAuthority):
//   60  DownloadRootOEMCert      the ROOT, VEHICLE-OEM and DEVICE-OEM certificates asked for
//   61  ApplyIssueSERootCert     the phone's SE-ROOT certificate for its CSR
//   62  ApplyIssueKeyCert        activation with the car: the car's CSR (its registered key) and the
//                                phone's; issues the owner's master key with the VEHICLE and DEVICE
//                                certificates
//   64  DownloadKeyCert          DEVICE certificate for the phone's CSR, whose common name names
//                                the key: DIGK.OWNR.<id>.<vin>.<tail> (the caller's master key) or
//                                DIGK.FRND.<id>.<vin>.<kpre> (a share with that kpre), with the
//                                car's VEHICLE certificate; a share becomes the caller's
//   13  DownloadKpre             the kpre of the caller's share of a car
//   14  DownloadSharedKeyKpre    vin and kpre of a share (the PKI download's first step)
//   65  QueryCert                status of DEVICE certificates by serial number
//   06  UploadVehicleInfo        what the SDK read from the car after a PKI activation
// A key for a phone travels as the SDK stores it (DKTAHelper.storeDigitalKey): vckInfo (the key's
// 147 bytes: validity at 38 and 54 as "yyyyMMdd'T'HHmmss'Z'" in the phone's time zone, mobile at
// 119, style at 130, key id at 131; then TLV 0 = BLE MAC), encKey (the 15-byte WrappedKeyHeader
// followed by K wrapped for the phone's TA with TKeyStoreExtension.wrapAESKey under the public
// key the phone reported as teeUUID) and df (SHA-256 of vckInfo), all hex.
package com.quariria.stubs.keyserver;

import android.text.TextUtils;

import com.quariria.security.operator.keystore.TKeyStoreExtension;

import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class KeyOperations {

    /** QuaririaErrorCode values the key operations answer with. */
    static final int VEHICLE_IS_BOUND = 1020;
    static final int VEHICLE_IS_NOT_BOUND = 1021;
    static final int KEY_ACTIVATION_FAILED = 1026;
    static final int KEY_REPEAT_SHARE = 2000;
    static final int KEY_HAS_REVOKED = 2001;
    static final int KEY_TIMEOUT = 2002;
    static final int AUTH_CODE_ERROR = 2005;
    static final int ERROR_END_TIME_CURRENT = 2008;
    static final int SHARE_TO_SELF = 2010;
    static final int KEY_NON_EXISTENT = 2017;
    static final int KEY_FROZEN_DISALLOW_REDOWNLOAD = 2019;
    static final int ACCOUNT_REPEATED_MOBILE_NO = 4008;

    /** How long the server's keys last: an activation key a day, a master key five years. */
    static final long ACTIVATION_KEY_LIFETIME_MS = 24L * 60 * 60 * 1000;
    static final long MASTER_KEY_LIFETIME_MS = 5L * 365 * 24 * 60 * 60 * 1000;

    /** The auth code a share carries unless the platform set another (what the SDK's keyId-only form sends). */
    static final String DEFAULT_AUTH_CODE = "0000";

    private static final int VCK_INFO_LENGTH = 147;
    private static final byte[] WRAP_MAGIC = "QKWRAP".getBytes(StandardCharsets.US_ASCII);

    private KeyOperations() {
    }

    static void registerAll(KeyServer server) {
        server.register("01", KeyOperations::activate);
        server.register("02", KeyOperations::activateAuth);
        server.register("03", KeyOperations::activateVerify);
        server.register("04", KeyOperations::stateCheck);
        server.register("05", KeyOperations::cancel);
        server.register("10", KeyOperations::share);
        server.register("11", KeyOperations::revoke);
        server.register("15", KeyOperations::freezeOrThaw);
        server.register("20", KeyOperations::load);
        server.register("34", KeyOperations::replaceMobile);
        server.register("97", call -> keyList(call, true));
        server.register("98", call -> keyList(call, false));
        server.register("60", KeyOperations::platformCerts);
        server.register("61", KeyOperations::seRootCert);
        server.register("62", KeyOperations::activateWithCerts);
        server.register("64", KeyOperations::keyCerts);
        server.register("13", KeyOperations::kpre);
        server.register("14", KeyOperations::sharedKpre);
        server.register("65", KeyOperations::certState);
        server.register("06", KeyOperations::uploadVehicleInfo);
    }

    private static KeyServer.Reply noToken() {
        return KeyServer.Reply.error(KeyServer.NO_PERMISSION, "no valid SDK token");
    }

    /** Why the user may not activate this car (unknown, or bound to someone else), or null. */
    private static KeyServer.Reply refuseActivation(KeyServerState.Vehicle vehicle, KeyServerState.User user) {
        if (null == vehicle) {
            return KeyServer.Reply.error(KeyServer.INVALID_INPUT, "unknown vin");
        }
        if (null != vehicle.ownerUserId && !vehicle.ownerUserId.equals(user.userId)) {
            return KeyServer.Reply.error(VEHICLE_IS_BOUND, "the vehicle is bound to another user");
        }
        return null;
    }

    /** op 01: vin, ven, deviceId, taUUID, teeUUID (+ system, model, brand). */
    static KeyServer.Reply activate(KeyServer.Call call) throws Exception {
        KeyServerState.User user = call.tokenUser();
        if (null == user) {
            return noToken();
        }
        KeyServerState.Vehicle vehicle = call.state.vehicle(call.parameters.optString("vin"));
        KeyServer.Reply refused = refuseActivation(vehicle, user);
        if (null != refused) {
            return refused;
        }
        KeyServerState.Device device = device(user, call.parameters);
        if (null == device) {
            return KeyServer.Reply.error(KeyServer.TEE_ID_NOT_MATCH, "the phone's TA does not match");
        }
        long now = now();
        for (KeyServerState.Key old : call.state.keysOfVin(vehicle.vin)) {
            if (old.style == KeyServerState.STYLE_ACTIVATION && user.userId.equals(old.userId)) {
                old.state = KeyServerState.KeyState.CANCELLED;
            }
        }
        KeyServerState.Key key = call.state.issueKey(vehicle.vin, user.userId, KeyServerState.STYLE_ACTIVATION,
                now, now + ACTIVATION_KEY_LIFETIME_MS);
        key.deviceId = device.deviceId;
        return KeyServer.Reply.ok(keyForPhone(key, vehicle, user, device).put("usrid", user.userId));
    }

    /** op 02: vin, data = the car's bind result (hex). */
    static KeyServer.Reply activateAuth(KeyServer.Call call) throws Exception {
        KeyServerState.User user = call.tokenUser();
        if (null == user) {
            return noToken();
        }
        String vin = call.parameters.optString("vin");
        KeyServerState.Key key = activationKey(call.state, vin, user);
        byte[] data = unhex(call.parameters.optString("data"));
        if (null != data && data.length == 1 + 16 + 32) {
            data = Arrays.copyOfRange(data, 1, data.length);
        }
        if (null == key || null == data || data.length != 16 + 32) {
            return KeyServer.Reply.error(KEY_ACTIVATION_FAILED, "no activation under way");
        }
        byte[] rc = Arrays.copyOf(data, 16);
        byte[] expected = KeyServerState.activationMac(key.k, "BIND", vin.getBytes(StandardCharsets.UTF_8),
                KeyServerState.phoneField(user.mobile), rc);
        if (!MessageDigest.isEqual(expected, Arrays.copyOfRange(data, 16, data.length))) {
            return KeyServer.Reply.error(KEY_ACTIVATION_FAILED, "the car's bind result does not verify");
        }
        key.challenge = rc;
        return KeyServer.Reply.ok(new JSONObject().put("signature",
                KeyServerState.hex(KeyServerState.activationMac(key.k, "SIGN", rc))));
    }

    /** op 03: vin, data, deviceId, taUUID, teeUUID, activeType ("1" with the car, "2" without). */
    static KeyServer.Reply activateVerify(KeyServer.Call call) throws Exception {
        KeyServerState.User user = call.tokenUser();
        if (null == user) {
            return noToken();
        }
        JSONObject p = call.parameters;
        KeyServerState.Vehicle vehicle = call.state.vehicle(p.optString("vin"));
        KeyServer.Reply refused = refuseActivation(vehicle, user);
        if (null != refused) {
            return refused;
        }
        KeyServerState.Device device = device(user, p);
        if (null == device) {
            return KeyServer.Reply.error(KeyServer.TEE_ID_NOT_MATCH, "the phone's TA does not match");
        }
        if (!"2".equals(p.optString("activeType"))) {
            KeyServerState.Key activation = activationKey(call.state, vehicle.vin, user);
            byte[] data = unhex(p.optString("data"));
            if (null != data && data.length == 1 + 32) {
                data = Arrays.copyOfRange(data, 1, data.length);
            }
            if (null == activation || null == activation.challenge || null == data
                    || !MessageDigest.isEqual(data, KeyServerState.activationMac(activation.k, "DONE", activation.challenge))) {
                return KeyServer.Reply.error(KEY_ACTIVATION_FAILED, "the car's verify result does not verify");
            }
            activation.state = KeyServerState.KeyState.CANCELLED;
        }
        for (KeyServerState.Key old : call.state.keysOfVin(vehicle.vin)) {
            if (old.style == KeyServerState.STYLE_MASTER && old.state != KeyServerState.KeyState.CANCELLED) {
                old.state = KeyServerState.KeyState.CANCELLED;
            }
        }
        long now = now();
        KeyServerState.Key key = call.state.issueKey(vehicle.vin, user.userId, KeyServerState.STYLE_MASTER,
                now, now + MASTER_KEY_LIFETIME_MS);
        key.deviceId = device.deviceId;
        key.state = KeyServerState.KeyState.ACTIVE;
        vehicle.ownerUserId = user.userId;
        return KeyServer.Reply.ok(keyForPhone(key, vehicle, user, device));
    }

    /** op 04: vin. */
    static KeyServer.Reply stateCheck(KeyServer.Call call) throws Exception {
        KeyServerState.User user = call.tokenUser();
        if (null == user) {
            return noToken();
        }
        boolean active = false;
        for (KeyServerState.Key key : call.state.keysOfVin(call.parameters.optString("vin"))) {
            active |= key.style == KeyServerState.STYLE_MASTER && user.userId.equals(key.userId)
                    && key.state == KeyServerState.KeyState.ACTIVE && key.usable(now());
        }
        return KeyServer.Reply.ok(new JSONObject().put("status", active ? 1 : 0));
    }

    /** op 05: vin. */
    static KeyServer.Reply cancel(KeyServer.Call call) throws Exception {
        KeyServerState.User user = call.tokenUser();
        if (null == user) {
            return noToken();
        }
        boolean cancelled = false;
        for (KeyServerState.Key key : call.state.keysOfVin(call.parameters.optString("vin"))) {
            if (user.userId.equals(key.userId) && key.state != KeyServerState.KeyState.CANCELLED) {
                key.state = KeyServerState.KeyState.CANCELLED;
                cancelled = true;
            }
        }
        if (!cancelled) {
            return KeyServer.Reply.error(KEY_NON_EXISTENT, "no key of this vehicle");
        }
        return KeyServer.Reply.ok(new JSONObject().put("status", 1));
    }

    /** op 10: vin, recMobileNo, style, kpre, startDate, endDate, parkingLat, parkingLng, ext. */
    static KeyServer.Reply share(KeyServer.Call call) throws Exception {
        KeyServerState.User user = call.tokenUser();
        if (null == user) {
            return noToken();
        }
        JSONObject p = call.parameters;
        String vin = p.optString("vin");
        String receiver = p.optString("recMobileNo");
        long start = p.optLong("startDate");
        long end = p.optLong("endDate");
        int style = p.optInt("style", KeyServerState.STYLE_SHARED);
        if (null == masterKey(call.state, vin, user)) {
            return KeyServer.Reply.error(VEHICLE_IS_NOT_BOUND, "only the owner of the vehicle shares it");
        }
        if (receiver.equals(user.mobile)) {
            return KeyServer.Reply.error(SHARE_TO_SELF, "a key cannot be shared with oneself");
        }
        if (end <= now()) {
            return KeyServer.Reply.error(ERROR_END_TIME_CURRENT, "the share ends in the past");
        }
        for (KeyServerState.Key other : call.state.keysOfVin(vin)) {
            if (receiver.equals(other.receiverMobile) && user.userId.equals(other.sharerUserId)
                    && live(other) && other.endTime > now()) {
                return KeyServer.Reply.error(KEY_REPEAT_SHARE, "the vehicle is already shared with this number");
            }
        }
        KeyServerState.Key key = call.state.issueKey(vin, null, style, start, end);
        key.sharerUserId = user.userId;
        key.receiverMobile = receiver;
        key.authCode = DEFAULT_AUTH_CODE;
        String kpre = p.optString("kpre");
        key.kpre = TextUtils.isEmpty(kpre) ? null : kpre;
        for (String name : new String[]{"parkingLat", "parkingLng", "ext"}) {
            if (!p.isNull(name) && p.has(name)) {
                key.attributes.put(name, p.optString(name));
            }
        }
        return KeyServer.Reply.ok(bean(call.state, key));
    }

    /** op 11: keyId (publicData: vin, keyId). */
    static KeyServer.Reply revoke(KeyServer.Call call) throws Exception {
        KeyServerState.User user = call.tokenUser();
        if (null == user) {
            return noToken();
        }
        KeyServerState.Key key = call.state.key(call.parameters.optString("keyId"));
        KeyServer.Reply refused = sharerOnly(key, user);
        if (null != refused) {
            return refused;
        }
        if (key.state == KeyServerState.KeyState.REVOKED) {
            return KeyServer.Reply.error(KEY_HAS_REVOKED, "the key is already revoked");
        }
        key.state = KeyServerState.KeyState.REVOKED;
        return KeyServer.Reply.ok(new JSONObject().put("keyId", key.keyId).put("result", true));
    }

    /** op 15: keyId, isFreezeType (1 freeze, 0 thaw). */
    static KeyServer.Reply freezeOrThaw(KeyServer.Call call) throws Exception {
        KeyServerState.User user = call.tokenUser();
        if (null == user) {
            return noToken();
        }
        KeyServerState.Key key = call.state.key(call.parameters.optString("keyId"));
        KeyServer.Reply refused = sharerOnly(key, user);
        if (null != refused) {
            return refused;
        }
        if (key.state == KeyServerState.KeyState.REVOKED) {
            return KeyServer.Reply.error(KEY_HAS_REVOKED, "the key is revoked");
        }
        if (1 == call.parameters.optInt("isFreezeType")) {
            key.state = KeyServerState.KeyState.FROZEN;
        } else if (key.state == KeyServerState.KeyState.FROZEN) {
            key.state = null == key.userId ? KeyServerState.KeyState.ISSUED : KeyServerState.KeyState.ACTIVE;
        }
        return KeyServer.Reply.ok(new JSONObject().put("keyId", key.keyId).put("status", status(key)));
    }

    /** op 20: keyId, deviceId, taUUID, teeUUID (+ system, model, brand); publicData: keyId, authCode. */
    static KeyServer.Reply load(KeyServer.Call call) throws Exception {
        KeyServerState.User user = call.tokenUser();
        if (null == user) {
            return noToken();
        }
        KeyServerState.Key key = call.state.key(call.parameters.optString("keyId"));
        if (null != key && null != key.sharerUserId && !user.mobile.equals(key.receiverMobile)) {
            return KeyServer.Reply.error(KeyServer.NO_PERMISSION, "the key was shared with another number");
        }
        KeyServer.Reply refused = refusedShare(key);
        if (null != refused) {
            return refused;
        }
        if (!call.publicData.optString("authCode").equals(key.authCode)) {
            return KeyServer.Reply.error(AUTH_CODE_ERROR, "wrong auth code");
        }
        KeyServerState.Device device = device(user, call.parameters);
        if (null == device) {
            return KeyServer.Reply.error(KeyServer.TEE_ID_NOT_MATCH, "the phone's TA does not match");
        }
        key.userId = user.userId;
        key.deviceId = device.deviceId;
        key.state = KeyServerState.KeyState.ACTIVE;
        KeyServerState.Vehicle vehicle = call.state.vehicle(key.vin);
        return KeyServer.Reply.ok(keyForPhone(key, vehicle, user, device).put("usrid", user.userId));
    }

    /** op 34: mobileNo, captchaNo (the stand-in sends no SMS, so any code is taken). */
    static KeyServer.Reply replaceMobile(KeyServer.Call call) throws Exception {
        KeyServerState.User user = call.tokenUser();
        if (null == user) {
            return noToken();
        }
        String mobile = call.parameters.optString("mobileNo");
        if (TextUtils.isEmpty(mobile)) {
            return KeyServer.Reply.error(KeyServer.INVALID_INPUT, "mobileNo is required");
        }
        KeyServerState.User other = call.state.userOfMobile(mobile);
        if (null != other && other != user) {
            return KeyServer.Reply.error(ACCOUNT_REPEATED_MOBILE_NO, "the number belongs to another account");
        }
        user.mobile = mobile;
        return KeyServer.Reply.ok(new JSONObject().put("status", 1));
    }

    /**
     * ops 97 / 98: vinList, styleList, statusList, pageNo, pageSize, pageFlag (+ startTime, endTime
     * in the map form). Owned: the keys the caller holds, its own and those shared with its number;
     * shared: the keys the caller has shared. Cancelled keys are gone from both.
     */
    static KeyServer.Reply keyList(KeyServer.Call call, boolean owned) throws Exception {
        KeyServerState.User user = call.tokenUser();
        if (null == user) {
            return noToken();
        }
        JSONObject p = call.parameters;
        Set<String> vins = strings(p.optJSONArray("vinList"));
        Set<String> styles = strings(p.optJSONArray("styleList"));
        Set<String> statuses = strings(p.optJSONArray("statusList"));
        long from = p.optLong("startTime");
        long to = p.optLong("endTime");
        List<KeyServerState.Key> found = new ArrayList<>();
        for (KeyServerState.Key key : call.state.allKeys()) {
            boolean mine = owned
                    ? (null == key.sharerUserId ? user.userId.equals(key.userId)
                            : user.userId.equals(key.userId) || (null == key.userId && user.mobile.equals(key.receiverMobile)))
                    : user.userId.equals(key.sharerUserId);
            if (!mine || key.state == KeyServerState.KeyState.CANCELLED || key.style == KeyServerState.STYLE_ACTIVATION
                    || (!vins.isEmpty() && !vins.contains(key.vin))
                    || (!styles.isEmpty() && !styles.contains(String.valueOf(key.style)))
                    || (!statuses.isEmpty() && !statuses.contains(String.valueOf(status(key))))
                    || (from > 0 && key.endTime < from) || (to > 0 && key.startTime > to)) {
                continue;
            }
            found.add(key);
        }
        found.sort((a, b) -> Long.compare(a.createTime, b.createTime));
        int pageNo = Math.max(1, p.optInt("pageNo", 1));
        int pageSize = Math.max(1, p.optInt("pageSize", 10));
        boolean paged = p.optBoolean("pageFlag", false);
        int first = paged ? Math.min(found.size(), (pageNo - 1) * pageSize) : 0;
        int last = paged ? Math.min(found.size(), first + pageSize) : found.size();
        JSONArray result = new JSONArray();
        for (KeyServerState.Key key : found.subList(first, last)) {
            result.put(bean(call.state, key));
        }
        return KeyServer.Reply.ok(new JSONObject().put("result", result).put("pageNo", pageNo)
                .put("pageSize", paged ? pageSize : found.size()).put("totalCount", found.size()));
    }

    // ---- PKI ----

    /** op 60: certTypes (1 ROOT, 2 VEHICLE-OEM, 3 DEVICE-OEM). */
    static KeyServer.Reply platformCerts(KeyServer.Call call) throws Exception {
        JSONArray types = call.parameters.optJSONArray("certTypes");
        JSONArray certs = new JSONArray();
        for (int i = 0; null != types && i < types.length(); i++) {
            X509Certificate cert = call.state.ca.platform(types.optInt(i));
            if (null == cert) {
                return KeyServer.Reply.error(KeyServer.INVALID_INPUT, "unknown certificate type " + types.opt(i));
            }
            certs.put(certItem(types.optInt(i), cert));
        }
        return KeyServer.Reply.ok(certs);
    }

    /** op 61: csr (Base64 DER) of the phone's SE-ROOT key. */
    static KeyServer.Reply seRootCert(KeyServer.Call call) throws Exception {
        if (null == call.tokenUser()) {
            return noToken();
        }
        long now = now();
        X509Certificate cert = call.state.ca.issue(CertificateAuthority.SE_ROOT,
                base64(call.parameters.optString("csr")), now, now + MASTER_KEY_LIFETIME_MS);
        if (null == cert) {
            return KeyServer.Reply.error(KeyServer.INVALID_INPUT, "the CSR does not verify");
        }
        return KeyServer.Reply.ok(certItem(CertificateAuthority.SE_ROOT, cert));
    }

    /** op 62: vinNo, dkCsr (the phone's DEVICE CSR), vCsr (the car's CSR), Base64 DER. */
    static KeyServer.Reply activateWithCerts(KeyServer.Call call) throws Exception {
        KeyServerState.User user = call.tokenUser();
        if (null == user) {
            return noToken();
        }
        JSONObject p = call.parameters;
        KeyServerState.Vehicle vehicle = call.state.vehicle(p.optString("vinNo"));
        KeyServer.Reply refused = refuseActivation(vehicle, user);
        if (null != refused) {
            return refused;
        }
        long now = now();
        byte[] vehicleCsr = base64(p.optString("vCsr"));
        X509Certificate vehicleCert = call.state.ca.issue(CertificateAuthority.VEHICLE, vehicleCsr, now,
                now + MASTER_KEY_LIFETIME_MS);
        if (null == vehicleCert || !vehicleCert.getPublicKey().equals(vehicle.keyPair.getPublic())) {
            return KeyServer.Reply.error(KEY_ACTIVATION_FAILED, "the CSR is not the car's");
        }
        KeyServerState.Key key = call.state.issueKey(vehicle.vin, user.userId, KeyServerState.STYLE_MASTER,
                now, now + MASTER_KEY_LIFETIME_MS);
        X509Certificate deviceCert = call.state.ca.issue(CertificateAuthority.DEVICE, base64(p.optString("dkCsr")),
                key.startTime, key.endTime);
        if (null == deviceCert) {
            key.state = KeyServerState.KeyState.CANCELLED;
            return KeyServer.Reply.error(KeyServer.INVALID_INPUT, "the phone's CSR does not verify");
        }
        for (KeyServerState.Key old : call.state.keysOfVin(vehicle.vin)) {
            if (old != key && old.style == KeyServerState.STYLE_MASTER) {
                old.state = KeyServerState.KeyState.CANCELLED;
            }
        }
        key.state = KeyServerState.KeyState.ACTIVE;
        key.certSerial = CertificateAuthority.serial(deviceCert);
        vehicle.certificate = vehicleCert;
        vehicle.ownerUserId = user.userId;
        return KeyServer.Reply.ok(new JSONArray()
                .put(certItem(CertificateAuthority.VEHICLE, vehicleCert))
                .put(certItem(CertificateAuthority.DEVICE, deviceCert)));
    }

    /** op 64: vinNo, dkCsr (Base64 DER); the CSR's common name names the key (see the top). */
    static KeyServer.Reply keyCerts(KeyServer.Call call) throws Exception {
        KeyServerState.User user = call.tokenUser();
        if (null == user) {
            return noToken();
        }
        KeyServerState.Vehicle vehicle = call.state.vehicle(call.parameters.optString("vinNo"));
        if (null == vehicle) {
            return KeyServer.Reply.error(KeyServer.INVALID_INPUT, "unknown vin");
        }
        byte[] csr = base64(call.parameters.optString("dkCsr"));
        String[] name = commonName(csr).split("\\.");
        if (name.length < 5 || !"DIGK".equals(name[0])) {
            return KeyServer.Reply.error(KeyServer.INVALID_INPUT, "the CSR names no key");
        }
        KeyServerState.Key key;
        if ("OWNR".equals(name[1])) {
            key = masterKey(call.state, vehicle.vin, user);
            if (null == key) {
                return KeyServer.Reply.error(VEHICLE_IS_NOT_BOUND, "the caller holds no master key of the car");
            }
        } else {
            key = shareOf(call.state, vehicle.vin, user, name[name.length - 1]);
            KeyServer.Reply refused = refusedShare(key);
            if (null != refused) {
                return refused;
            }
        }
        X509Certificate deviceCert = call.state.ca.issue(CertificateAuthority.DEVICE, csr, key.startTime, key.endTime);
        if (null == deviceCert) {
            return KeyServer.Reply.error(KeyServer.INVALID_INPUT, "the CSR does not verify");
        }
        if (null != key.sharerUserId) {
            key.userId = user.userId;
            key.state = KeyServerState.KeyState.ACTIVE;
        }
        key.certSerial = CertificateAuthority.serial(deviceCert);
        return KeyServer.Reply.ok(new JSONArray()
                .put(certItem(CertificateAuthority.DEVICE, deviceCert))
                .put(certItem(CertificateAuthority.VEHICLE, vehicleCertificate(call.state, vehicle))));
    }

    /** op 13: vin. */
    static KeyServer.Reply kpre(KeyServer.Call call) throws Exception {
        KeyServerState.User user = call.tokenUser();
        if (null == user) {
            return noToken();
        }
        KeyServerState.Key key = shareOf(call.state, call.parameters.optString("vin"), user, null);
        if (null == key) {
            return KeyServer.Reply.error(KEY_NON_EXISTENT, "no share of this car for the caller");
        }
        return KeyServer.Reply.ok(new JSONObject().put("kpre", null == key.kpre ? "" : key.kpre));
    }

    /** op 14: keyId. */
    static KeyServer.Reply sharedKpre(KeyServer.Call call) throws Exception {
        KeyServerState.User user = call.tokenUser();
        if (null == user) {
            return noToken();
        }
        KeyServerState.Key key = call.state.key(call.parameters.optString("keyId"));
        if (null != key && null != key.sharerUserId && !user.mobile.equals(key.receiverMobile)) {
            return KeyServer.Reply.error(KeyServer.NO_PERMISSION, "the key was shared with another number");
        }
        KeyServer.Reply refused = refusedShare(key);
        if (null != refused) {
            return refused;
        }
        return KeyServer.Reply.ok(new JSONObject().put("vin", key.vin).put("kpre", null == key.kpre ? "" : key.kpre)
                .put("vckLength", VCK_INFO_LENGTH));
    }

    /** op 65: snList (serial numbers of DEVICE certificates). */
    static KeyServer.Reply certState(KeyServer.Call call) throws Exception {
        if (null == call.tokenUser()) {
            return noToken();
        }
        JSONArray serials = call.parameters.optJSONArray("snList");
        JSONArray states = new JSONArray();
        for (int i = 0; null != serials && i < serials.length(); i++) {
            String serial = serials.optString(i);
            int status = 3;
            for (KeyServerState.Key key : call.state.allKeys()) {
                if (serial.equalsIgnoreCase(key.certSerial)) {
                    status = key.state == KeyServerState.KeyState.FROZEN ? 4
                            : !live(key) ? 3 : key.endTime < now() ? 2 : 1;
                }
            }
            states.put(new JSONObject().put("serialNumber", serial).put("status", status));
        }
        return KeyServer.Reply.ok(states);
    }

    /** op 06: vehicleInfo (Base64 of what the car sent); kept on the caller's newest owned car. */
    static KeyServer.Reply uploadVehicleInfo(KeyServer.Call call) throws Exception {
        KeyServerState.User user = call.tokenUser();
        if (null == user) {
            return noToken();
        }
        KeyServerState.Key newest = null;
        for (KeyServerState.Key key : call.state.allKeys()) {
            if (key.style == KeyServerState.STYLE_MASTER && user.userId.equals(key.userId)
                    && key.state == KeyServerState.KeyState.ACTIVE
                    && (null == newest || key.createTime >= newest.createTime)) {
                newest = key;
            }
        }
        if (null == newest) {
            return KeyServer.Reply.error(VEHICLE_IS_NOT_BOUND, "the caller owns no car");
        }
        call.state.vehicle(newest.vin).uploadedInfo = call.parameters.optString("vehicleInfo");
        return KeyServer.Reply.ok(new JSONObject().put("status", 1));
    }

    /** The share of the car for the caller (held, or sent to its number), with that kpre when given. */
    private static KeyServerState.Key shareOf(KeyServerState state, String vin, KeyServerState.User user, String kpre) {
        KeyServerState.Key found = null;
        for (KeyServerState.Key key : state.keysOfVin(vin)) {
            if (null != key.sharerUserId && key.state != KeyServerState.KeyState.CANCELLED
                    && (user.userId.equals(key.userId) || (null == key.userId && user.mobile.equals(key.receiverMobile)))
                    && (null == kpre || kpre.equalsIgnoreCase(key.kpre))
                    && (null == found || key.createTime > found.createTime)) {
                found = key;
            }
        }
        return found;
    }

    /** Why a share cannot be downloaded now, or null. */
    private static KeyServer.Reply refusedShare(KeyServerState.Key key) {
        if (null == key || null == key.sharerUserId || key.state == KeyServerState.KeyState.CANCELLED) {
            return KeyServer.Reply.error(KEY_NON_EXISTENT, "no such shared key");
        }
        if (key.state == KeyServerState.KeyState.REVOKED) {
            return KeyServer.Reply.error(KEY_HAS_REVOKED, "the key is revoked");
        }
        if (key.state == KeyServerState.KeyState.FROZEN) {
            return KeyServer.Reply.error(KEY_FROZEN_DISALLOW_REDOWNLOAD, "the key is frozen");
        }
        if (key.endTime < now()) {
            return KeyServer.Reply.error(KEY_TIMEOUT, "the key has expired");
        }
        return null;
    }

    /** The car's VEHICLE certificate, issued for its own key on first need. */
    private static X509Certificate vehicleCertificate(KeyServerState state, KeyServerState.Vehicle vehicle)
            throws Exception {
        synchronized (vehicle) {
            if (null == vehicle.certificate) {
                long now = now();
                vehicle.certificate = state.ca.issue(CertificateAuthority.VEHICLE,
                        new X500Name("CN=" + vehicle.vin + ",O=Quariria Vehicle"), vehicle.keyPair.getPublic(),
                        now, now + MASTER_KEY_LIFETIME_MS);
            }
            return vehicle.certificate;
        }
    }

    private static JSONObject certItem(int type, X509Certificate cert) throws Exception {
        return new JSONObject().put("certType", type).put("certContent", CertificateAuthority.pem(cert));
    }

    private static String commonName(byte[] csr) {
        try {
            RDN[] names = CertificationRequest.getInstance(csr).getCertificationRequestInfo().getSubject()
                    .getRDNs(BCStyle.CN);
            return names.length == 0 ? "" : names[0].getFirst().getValue().toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static byte[] base64(String text) {
        try {
            return Base64.getMimeDecoder().decode(null == text ? "" : text);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    // ---- helpers ----

    private static long now() {
        return System.currentTimeMillis();
    }

    private static boolean live(KeyServerState.Key key) {
        return key.state != KeyServerState.KeyState.CANCELLED && key.state != KeyServerState.KeyState.REVOKED;
    }

    /** The server's key status as the SDK reads it (DigitalKeyManager / getKeyStatusList): 0..6. */
    static int status(KeyServerState.Key key) {
        long now = now();
        switch (key.state) {
            case CANCELLED:
                return 0;
            case REVOKED:
                return 3;
            case FROZEN:
                return 5;
            default:
                if (now < key.startTime) {
                    return 1;
                }
                return now > key.endTime ? 4 : 2;
        }
    }

    private static KeyServer.Reply sharerOnly(KeyServerState.Key key, KeyServerState.User user) {
        if (null == key || null == key.sharerUserId || key.state == KeyServerState.KeyState.CANCELLED) {
            return KeyServer.Reply.error(KEY_NON_EXISTENT, "no such shared key");
        }
        if (!user.userId.equals(key.sharerUserId)) {
            return KeyServer.Reply.error(KeyServer.NO_PERMISSION, "the key was shared by another user");
        }
        return null;
    }

    /** The caller's activation key of the car still under way, or null. */
    private static KeyServerState.Key activationKey(KeyServerState state, String vin, KeyServerState.User user) {
        for (KeyServerState.Key key : state.keysOfVin(vin)) {
            if (key.style == KeyServerState.STYLE_ACTIVATION && user.userId.equals(key.userId)
                    && key.state == KeyServerState.KeyState.ISSUED && key.usable(now())) {
                return key;
            }
        }
        return null;
    }

    /** The caller's active master key of the car, or null. */
    private static KeyServerState.Key masterKey(KeyServerState state, String vin, KeyServerState.User user) {
        for (KeyServerState.Key key : state.keysOfVin(vin)) {
            if (key.style == KeyServerState.STYLE_MASTER && user.userId.equals(key.userId)
                    && key.state == KeyServerState.KeyState.ACTIVE && key.usable(now())) {
                return key;
            }
        }
        return null;
    }

    /** The caller's phone named by deviceId, when the TA identity it reports is the one op 00 recorded. */
    static KeyServerState.Device device(KeyServerState.User user, JSONObject p) {
        KeyServerState.Device device = user.devices.get(p.optString("deviceId"));
        if (null == device || null == device.teeUUID
                || !strip(device.teeUUID).equals(strip(p.optString("teeUUID")))) {
            return null;
        }
        return device;
    }

    private static String strip(String s) {
        return null == s ? "" : s.replaceAll("\\s", "");
    }

    private static Set<String> strings(JSONArray array) {
        Set<String> set = new HashSet<>();
        if (null != array) {
            for (int i = 0; i < array.length(); i++) {
                set.add(array.optString(i));
            }
        }
        return set;
    }

    /** A key as the lists and the share answer carry it (VirtualkeyBean). */
    private static JSONObject bean(KeyServerState state, KeyServerState.Key key) throws Exception {
        String ownerId = null == key.sharerUserId ? key.userId : key.sharerUserId;
        KeyServerState.User owner = state.user(ownerId);
        JSONObject bean = new JSONObject()
                .put("keyId", key.keyId)
                .put("vin", key.vin)
                .put("style", key.style)
                .put("status", status(key))
                .put("startDate", key.startTime)
                .put("endDate", key.endTime)
                .put("createDate", key.createTime)
                .put("ownerUserId", ownerId)
                .put("ownerMobileNo", null == owner ? "" : owner.mobile);
        if (null != key.receiverMobile) {
            bean.put("recMobileNo", key.receiverMobile);
        }
        if (null != key.kpre) {
            bean.put("kpre", key.kpre);
        }
        for (String name : new String[]{"parkingLat", "parkingLng", "ext"}) {
            if (key.attributes.containsKey(name)) {
                bean.put(name, key.attributes.get(name));
            }
        }
        return bean;
    }

    /** The key as the phone stores it: keyId, vin, vckInfo, encKey, df. */
    static JSONObject keyForPhone(KeyServerState.Key key, KeyServerState.Vehicle vehicle,
                                          KeyServerState.User user, KeyServerState.Device device) throws Exception {
        byte[] vckInfo = vckInfo(key, vehicle, user.mobile);
        PublicKey wrapping = KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.getMimeDecoder().decode(device.teeUUID)));
        byte[] wrapped = TKeyStoreExtension.wrapAESKey(wrapping, key.k);
        if (null == wrapped) {
            throw new IllegalStateException("cannot wrap the key for the phone");
        }
        ByteBuffer encKey = ByteBuffer.allocate(15 + wrapped.length)
                .put(WRAP_MAGIC).put((byte) 1).put((byte) 0).put((byte) 0).put((byte) 32)
                .putShort((short) (key.k.length * 8)).put((byte) 0x01).putShort((short) wrapped.length)
                .put(wrapped);
        return new JSONObject()
                .put("keyId", key.keyId)
                .put("vin", key.vin)
                .put("vckInfo", KeyServerState.hex(vckInfo))
                .put("encKey", KeyServerState.hex(encKey.array()))
                .put("df", KeyServerState.hex(MessageDigest.getInstance("SHA-256").digest(vckInfo)));
    }

    private static byte[] vckInfo(KeyServerState.Key key, KeyServerState.Vehicle vehicle, String mobile) {
        byte[] mac = unhex(null == vehicle ? "" : vehicle.bleMac.replace(":", ""));
        boolean hasMac = null != mac && mac.length == 6;
        byte[] info = new byte[VCK_INFO_LENGTH + (hasMac ? 8 : 0)];
        byte[] vin = key.vin.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(vin, 0, info, 0, Math.min(vin.length, 38));
        System.arraycopy(time(key.startTime), 0, info, 38, 16);
        System.arraycopy(time(key.endTime), 0, info, 54, 16);
        System.arraycopy(KeyServerState.phoneField(mobile), 0, info, 119, 11);
        info[130] = (byte) key.style;
        System.arraycopy(unhex(key.keyId), 0, info, 131, 16);
        if (hasMac) {
            info[VCK_INFO_LENGTH] = 0;
            info[VCK_INFO_LENGTH + 1] = 6;
            System.arraycopy(mac, 0, info, VCK_INFO_LENGTH + 2, 6);
        }
        return info;
    }

    /** 16 ASCII bytes "yyyyMMdd'T'HHmmss'Z'", in the time zone the phone reads them in. */
    private static byte[] time(long ms) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        return format.format(new Date(ms)).getBytes(StandardCharsets.US_ASCII);
    }

    static byte[] unhex(String hex) {
        if (null == hex || hex.isEmpty() || hex.length() % 2 != 0) {
            return null;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            out[i] = (byte) (hi << 4 | lo);
        }
        return out;
    }
}
