// Part of the key-server stand-in (see KeyServer): the operations the SDK's initSecureKey sends.
//   00  TokenRequest        issues the SDK token (Authorization header) to a user of a registered
//                           app on one phone, and records the phone's TA identity
//   102 ServerVersionRequest the server's version
//   110 GetStrategyRequest  the analytics strategy of a registered app; the collect URLs are
//                           given only when the app has a collector (App.analyticsBaseUrl, on this
//                           machine): without them the SDK starts no analytics, and never calls
//                           its built-in default host
package com.quariria.stubs.keyserver;

import android.text.TextUtils;

import org.json.JSONObject;

final class InitOperations {

    /** Paths of the analytics collector (the SDK's DMConstant defaults use the same ones). */
    static final String COLLECT_PATH = "/vendor-analysis/apis/v3/collect";
    static final String STRATEGY_PATH = "/vendor-analysis/apis/v3/uploadStrategy";

    private InitOperations() {
    }

    static void registerAll(KeyServer server) {
        server.register("00", InitOperations::token);
        server.register("102", InitOperations::serverVersion);
        server.register("110", InitOperations::strategy);
    }

    /** op 00: parameters userid, mobileNo, deviceId, taUUID, teeUUID, sign, system, model, brand. */
    static KeyServer.Reply token(KeyServer.Call call) {
        JSONObject p = call.parameters;
        String userId = p.optString("userid");
        String mobile = p.optString("mobileNo");
        String deviceId = p.optString("deviceId");
        String appId = call.header("AppId");
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(mobile) || TextUtils.isEmpty(deviceId)) {
            return KeyServer.Reply.error(KeyServer.INVALID_INPUT, "userid, mobileNo and deviceId are required");
        }
        if (null == call.state.app(appId)) {
            return KeyServer.Reply.error(KeyServer.NO_PERMISSION, "app " + appId + " is not registered");
        }
        KeyServerState.User user = call.state.addUser(userId, appId, mobile);
        if (!user.appId.equals(appId)) {
            return KeyServer.Reply.error(KeyServer.NO_PERMISSION, "user belongs to another app");
        }
        if (!user.mobile.equals(mobile)) {
            return KeyServer.Reply.error(KeyServer.MOBILE_NUMBER_CHANGED, "mobile number changed");
        }
        String teeUUID = p.optString("teeUUID");
        KeyServerState.Device known = user.devices.get(deviceId);
        if (TextUtils.isEmpty(teeUUID) || (null != known && !teeUUID.equals(known.teeUUID))) {
            return KeyServer.Reply.error(KeyServer.TEE_ID_NOT_MATCH, "the phone's TA does not match");
        }
        KeyServerState.Device device = null == known ? new KeyServerState.Device(deviceId) : known;
        device.taUUID = p.optString("taUUID");
        device.teeUUID = teeUUID;
        device.system = p.optString("system");
        device.model = p.optString("model");
        device.brand = p.optString("brand");
        user.devices.put(deviceId, device);
        KeyServerState.Token token = call.state.issueToken(user, deviceId);
        return KeyServer.Reply.ok(null).header("Authorization", token.value);
    }

    /** op 102: no parameters. */
    static KeyServer.Reply serverVersion(KeyServer.Call call) throws Exception {
        return KeyServer.Reply.ok(new JSONObject().put("cloudMiVersion", KeyServerState.SERVER_VERSION));
    }

    /** op 110: parameter appId. Sent before the first token, so it needs none. */
    static KeyServer.Reply strategy(KeyServer.Call call) throws Exception {
        KeyServerState.App app = call.state.app(call.parameters.optString("appId"));
        if (null == app) {
            return KeyServer.Reply.error(KeyServer.NO_PERMISSION, "app is not registered");
        }
        JSONObject strategy = new JSONObject()
                .put("appId", app.appId)
                .put("env", app.env)
                .put("baseCollectSwitch", app.baseCollectSwitch)
                .put("vehicleStatusCollectSwitch", app.vehicleStatusCollectSwitch)
                .put("logCollectSwitch", app.logCollectSwitch)
                .put("vehicleStatusCollectStep", app.vehicleStatusCollectStep)
                .put("vehicleLogSwitch", app.vehicleLogSwitch)
                .put("vehicleLogLevel", app.vehicleLogLevel);
        if (!TextUtils.isEmpty(app.analyticsBaseUrl)) {
            strategy.put("baseCollectUrl", app.analyticsBaseUrl + COLLECT_PATH)
                    .put("vehicleStatusCollectUrl", app.analyticsBaseUrl + COLLECT_PATH)
                    .put("uploadStrategyUrl", app.analyticsBaseUrl + STRATEGY_PATH);
        }
        return KeyServer.Reply.ok(strategy);
    }
}
