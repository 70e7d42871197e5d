// Part of the key-server stand-in (see KeyServer): the operations a connect to the car sends.
//   31  KeyReLoadRequest         downloads the caller's key of the car again into the phone's TA
//                                (its master key, else the share it holds), as KeyOperations sends
//                                keys to a phone
//   33  KeyStateRequest          the state of the caller's key of the car (KeyStatusBean: status
//                                0 cancelled, 1 not yet valid, 2 in use, 3 revoked, 4 expired,
//                                5 frozen; keyId; type = style; needUpdate)
//   37  GetVehicleInfoRequest    the car's BLE identity (VehicleInfoBean)
//   80  RTCRequest               the platform's time for the car: rtcTime = hex of the car's random
//                                (when sent) followed by the time "yyyyMMddHHmmss" (ASCII), which
//                                the car accepts with its own random (see Vehicle)
//   96  GetVehicleModelRequest   the car's model name
package com.quariria.stubs.keyserver;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class VehicleOperations {

    private VehicleOperations() {
    }

    static void registerAll(KeyServer server) {
        server.register("31", VehicleOperations::reload);
        server.register("33", VehicleOperations::keyState);
        server.register("37", VehicleOperations::vehicleInfo);
        server.register("80", VehicleOperations::rtc);
        server.register("96", VehicleOperations::model);
    }

    private static KeyServer.Reply noToken() {
        return KeyServer.Reply.error(KeyServer.NO_PERMISSION, "no valid SDK token");
    }

    /** The caller's key of the car: its master key, else a share it holds, else its activation key. */
    static KeyServerState.Key keyOf(KeyServerState state, String vin, KeyServerState.User user) {
        KeyServerState.Key found = null;
        for (KeyServerState.Key key : state.keysOfVin(vin)) {
            if (!user.userId.equals(key.userId) || key.state == KeyServerState.KeyState.CANCELLED) {
                continue;
            }
            if (null == found || rank(key) < rank(found)
                    || (rank(key) == rank(found) && key.createTime > found.createTime)) {
                found = key;
            }
        }
        return found;
    }

    private static int rank(KeyServerState.Key key) {
        switch (key.style) {
            case KeyServerState.STYLE_MASTER:
                return 0;
            case KeyServerState.STYLE_ACTIVATION:
                return 2;
            default:
                return 1;
        }
    }

    /** op 33: vin. */
    static KeyServer.Reply keyState(KeyServer.Call call) throws Exception {
        KeyServerState.User user = call.tokenUser();
        if (null == user) {
            return noToken();
        }
        KeyServerState.Key key = keyOf(call.state, call.parameters.optString("vin"), user);
        if (null == key) {
            return KeyServer.Reply.error(KeyOperations.KEY_NON_EXISTENT, "no key of the vehicle");
        }
        return KeyServer.Reply.ok(new JSONObject()
                .put("status", KeyOperations.status(key))
                .put("keyId", key.keyId)
                .put("type", key.style)
                .put("needUpdate", 0));
    }

    /** op 31: vin, deviceId, taUUID, teeUUID (+ system, model, brand). */
    static KeyServer.Reply reload(KeyServer.Call call) throws Exception {
        KeyServerState.User user = call.tokenUser();
        if (null == user) {
            return noToken();
        }
        String vin = call.parameters.optString("vin");
        KeyServerState.Key key = keyOf(call.state, vin, user);
        if (null == key || key.style == KeyServerState.STYLE_ACTIVATION) {
            return KeyServer.Reply.error(KeyOperations.KEY_NON_EXISTENT, "no key of the vehicle");
        }
        if (key.state == KeyServerState.KeyState.REVOKED) {
            return KeyServer.Reply.error(KeyOperations.KEY_HAS_REVOKED, "the key is revoked");
        }
        if (key.state == KeyServerState.KeyState.FROZEN) {
            return KeyServer.Reply.error(KeyOperations.KEY_FROZEN_DISALLOW_REDOWNLOAD, "the key is frozen");
        }
        if (System.currentTimeMillis() > key.endTime) {
            return KeyServer.Reply.error(KeyOperations.KEY_TIMEOUT, "the key has expired");
        }
        KeyServerState.Device device = KeyOperations.device(user, call.parameters);
        if (null == device) {
            return KeyServer.Reply.error(KeyServer.TEE_ID_NOT_MATCH, "the phone's TA does not match");
        }
        key.deviceId = device.deviceId;
        return KeyServer.Reply.ok(KeyOperations.keyForPhone(key, call.state.vehicle(vin), user, device));
    }

    /** op 37: vin. */
    static KeyServer.Reply vehicleInfo(KeyServer.Call call) throws Exception {
        if (null == call.tokenUser()) {
            return noToken();
        }
        KeyServerState.Vehicle vehicle = call.state.vehicle(call.parameters.optString("vin"));
        if (null == vehicle) {
            return KeyServer.Reply.error(KeyServer.INVALID_INPUT, "unknown vin");
        }
        return KeyServer.Reply.ok(new JSONObject()
                .put("bleId", vehicle.bleId)
                .put("bleMac", vehicle.bleMac)
                .put("bleSn", vehicle.bleSn)
                .put("keyFactor", vehicle.keyFactor)
                .put("factoryNo", vehicle.factoryNo));
    }

    /** op 80: vin, randomStr (the car's random, hex), sbmTime (the car's time), flag. */
    static KeyServer.Reply rtc(KeyServer.Call call) throws Exception {
        if (null == call.tokenUser()) {
            return noToken();
        }
        if (null == call.state.vehicle(call.parameters.optString("vin"))) {
            return KeyServer.Reply.error(KeyServer.INVALID_INPUT, "unknown vin");
        }
        String random = call.parameters.optString("randomStr");
        if (!random.isEmpty() && null == KeyOperations.unhex(random)) {
            return KeyServer.Reply.error(KeyServer.INVALID_INPUT, "bad random");
        }
        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        return KeyServer.Reply.ok(new JSONObject()
                .put("rtcTime", random.toUpperCase(Locale.ROOT)
                        + KeyServerState.hex(time.getBytes(StandardCharsets.US_ASCII)))
                .put("needUpdate", 0));
    }

    /** op 96: vin. */
    static KeyServer.Reply model(KeyServer.Call call) throws Exception {
        KeyServerState.Vehicle vehicle = call.state.vehicle(call.parameters.optString("vin"));
        if (null == vehicle) {
            return KeyServer.Reply.error(KeyServer.INVALID_INPUT, "unknown vin");
        }
        return KeyServer.Reply.ok(new JSONObject().put("vin", vehicle.vin).put("vehicleModel", vehicle.model));
    }
}
