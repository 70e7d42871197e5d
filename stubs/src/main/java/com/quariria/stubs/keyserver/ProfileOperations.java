// Part of the key-server stand-in (see KeyServer): the personal-profile operations, answered from
// ProfileState. The caller (SDK token) must hold a usable key of a registered car.
//   43  PersonalProfileGetRequest  vin -> {"parameter":"<bits>"}, {} while the user has set none
//   42  PersonalProfileSetRequest  vin, parameter (the whole bit string) -> the stored profile
//                                  {"parameter":"<bits>"}
package com.quariria.stubs.keyserver;

import org.json.JSONObject;

final class ProfileOperations {

    private ProfileOperations() {
    }

    static void registerAll(KeyServer server) {
        server.register("43", ProfileOperations::get);
        server.register("42", ProfileOperations::set);
    }

    /** op 43: vin. */
    static KeyServer.Reply get(KeyServer.Call call) throws Exception {
        KeyServerState.User user = call.tokenUser();
        String vin = call.parameters.optString("vin");
        KeyServer.Reply refused = check(call, user, vin);
        if (null != refused) {
            return refused;
        }
        String bits = call.state.profiles.profile(user.userId, vin);
        return KeyServer.Reply.ok(null == bits ? new JSONObject() : new JSONObject().put("parameter", bits));
    }

    /** op 42: vin, parameter. */
    static KeyServer.Reply set(KeyServer.Call call) throws Exception {
        KeyServerState.User user = call.tokenUser();
        String vin = call.parameters.optString("vin");
        KeyServer.Reply refused = check(call, user, vin);
        if (null != refused) {
            return refused;
        }
        String bits = call.parameters.optString("parameter");
        if (!bits.matches("[01]+")) {
            return KeyServer.Reply.error(KeyServer.INVALID_INPUT, "parameter must be a string of 0 and 1");
        }
        call.state.profiles.setProfile(user.userId, vin, bits);
        return KeyServer.Reply.ok(new JSONObject().put("parameter", bits));
    }

    /** Null when the user may read and set profiles of the car, else the error reply. */
    static KeyServer.Reply check(KeyServer.Call call, KeyServerState.User user, String vin) {
        if (null == user) {
            return KeyServer.Reply.error(KeyServer.NO_PERMISSION, "no valid SDK token");
        }
        if (null == call.state.vehicle(vin)) {
            return KeyServer.Reply.error(KeyServer.INVALID_INPUT, "unknown vin");
        }
        long now = System.currentTimeMillis();
        for (KeyServerState.Key key : call.state.keysOfVin(vin)) {
            if (user.userId.equals(key.userId) && key.usable(now)) {
                return null;
            }
        }
        return KeyServer.Reply.error(KeyServer.NO_PERMISSION, "the user holds no key of the car");
    }
}
