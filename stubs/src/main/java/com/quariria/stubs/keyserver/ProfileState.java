// Part of the key-server stand-in (see KeyServer): the personal profiles the server keeps
// (KeyServerState.profiles), served by ProfileOperations. A profile is one user's personal settings
// for one car, a string of '0'/'1' characters, character n being setting bit n (as the SDK's
// PersonalBusiness reads it). A user has none for a car until one is set (op 42, or put by a test
// for what the user set earlier on another phone).
package com.quariria.stubs.keyserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ProfileState {

    private final Map<String, String> profiles = new ConcurrentHashMap<>();

    /** The user's profile bits for the car, or null while none is set. */
    public String profile(String userId, String vin) {
        return profiles.get(userId + "\n" + vin);
    }

    public void setProfile(String userId, String vin, String bits) {
        profiles.put(userId + "\n" + vin, bits);
    }
}
