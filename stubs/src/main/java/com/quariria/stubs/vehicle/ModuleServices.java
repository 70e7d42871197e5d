// Part of the vehicle stand-in (see Vehicle): the key module's services besides the body commands,
// which Vehicle hands the frames they come in: BLE positioning calibration, the personal profile,
// and the module's debug logs. The car speaks GATT version 1: an answer's clear payload is
// command | 0x01 | result, result 0xF3 done, 0x3F refused.
// Sealed commands (messages 0x04 / 0x06, type | length | value):
//   0x54 login information: phone(11) | user type << 4 | permission (1) | brand(16) | model(24) |
//        calibration parameters (the rest but 4) | sense-login token(4, ASCII). Kept (login()); the
//        token is checked against the code the platform's virtual-key service issued for the
//        session's key (KeyServerState.calibration): a token that is not that code is refused.
//   0x51 multi-anchor calibration: done when the car holds calibration parameters from a login
//        (one with the right token when the platform issued a code for the key), else refused
//   0x52 personal profile: the profile bytes, bit n of the profile being bit n % 8 of byte n / 8;
//        kept (profile())
//   0x58 / 0x59 single-module steps 1 and 2 (the phone 5 m in front of the driver's door, then
//        10 cm outside it): the car measures the phone's RSSI there; 0x60 step 3 (10 cm inside):
//        done only after steps 1 and 2, the payload then carries the three readings (signed bytes)
//        after the result; 0x63 cancels
// Message 0x07 (sealed, version 1 only), calibration debug: 03 01 00 on, 04 01 00 off. While on,
//   each single-module step sends the step's reading to the phone as message 0x12 (sealed):
//   command | rssi.
// Message 0x01 (plain), BLE debug: flag(1 on, 2 off) | 01 | level. Turning it on sends a log line
//   to the phone as message 0x11 (plain): type 1 (BLE log) | length | ASCII text.
package com.quariria.stubs.vehicle;

import com.quariria.stubs.keyserver.KeyServerState;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class ModuleServices {

    static final int RESULT_DONE = 0xF3;
    static final int RESULT_REFUSED = 0x3F;

    /** What the car learnt from the phone's login information (message command 0x54). */
    public static final class Login {
        public final String phone;
        public final int userType;
        public final String brand;
        public final String model;
        public final byte[] calibration;
        public final String token;
        /** Whether the token is the code the platform issued for the session's key. */
        public final boolean senseLoginVerified;

        Login(String phone, int userType, String brand, String model, byte[] calibration, String token,
              boolean senseLoginVerified) {
            this.phone = phone;
            this.userType = userType;
            this.brand = brand;
            this.model = model;
            this.calibration = calibration;
            this.token = token;
            this.senseLoginVerified = senseLoginVerified;
        }
    }

    /** The phone's RSSI the car measures at the three single-module positions (dBm). */
    public volatile int rssiAt5m = -72;
    public volatile int rssiOutside = -41;
    public volatile int rssiInside = -47;

    private final Vehicle car;
    private final KeyServerState platform;
    private volatile Login login;
    private volatile byte[] profile;
    private volatile int multiCalibrations;
    private final int[] readings = new int[3];
    private int stepsDone;
    private volatile boolean calibrateDebug;
    private volatile int bleDebugLevel = -1;

    ModuleServices(Vehicle car, KeyServerState platform) {
        this.car = car;
        this.platform = platform;
    }

    public Login login() {
        return login;
    }

    /** The profile the phone last wrote, as its bit string (character n = bit n), or null. */
    public String profile() {
        byte[] bytes = profile;
        if (null == bytes) {
            return null;
        }
        StringBuilder bits = new StringBuilder();
        for (int i = 0; i < bytes.length * 8; i++) {
            bits.append((bytes[i / 8] >> (i % 8) & 1) == 1 ? '1' : '0');
        }
        return bits.toString();
    }

    public int multiCalibrations() {
        return multiCalibrations;
    }

    public boolean isCalibrateDebug() {
        return calibrateDebug;
    }

    /** The BLE debug level while the debug log is on, else -1. */
    public int bleDebugLevel() {
        return bleDebugLevel;
    }

    /** A sealed command: the clear answer, or null when it is not one of these services'. */
    byte[] command(int type, byte[] value) throws Exception {
        switch (type) {
            case 0x54:
                login(value);
                return result(type, login.senseLoginVerified || null == issuedCode() ? RESULT_DONE : RESULT_REFUSED);
            case 0x51:
                if (null == login || login.calibration.length == 0 || !login.senseLoginVerified && null != issuedCode()) {
                    return result(type, RESULT_REFUSED);
                }
                multiCalibrations++;
                return result(type, RESULT_DONE);
            case 0x52:
                profile = value.clone();
                return result(type, RESULT_DONE);
            case 0x58:
                return step(type, 0, rssiAt5m);
            case 0x59:
                return step(type, 1, rssiOutside);
            case 0x60: {
                if (stepsDone != 0b011) {
                    return result(type, RESULT_REFUSED);
                }
                byte[] answer = step(type, 2, rssiInside);
                stepsDone = 0;
                return concat(answer, new byte[]{(byte) readings[0], (byte) readings[1], (byte) readings[2]});
            }
            case 0x63:
                stepsDone = 0;
                return result(type, RESULT_DONE);
            default:
                return null;
        }
    }

    /** Message 0x07 (clear bytes): the calibration debug switch. */
    byte[] calibrateDebugSwitch(byte[] clear) {
        int type = clear.length > 0 ? clear[0] & 0xFF : 0;
        if (type != 0x03 && type != 0x04) {
            return result(type, RESULT_REFUSED);
        }
        calibrateDebug = type == 0x03;
        return result(type, RESULT_DONE);
    }

    /** Message 0x01: the BLE debug switch; the log line it sends when turned on comes after the answer. */
    byte[] bleDebugSwitch(byte[] body) {
        int flag = body.length > 0 ? body[0] & 0xFF : 0;
        int level = body.length > 2 ? body[2] : 0;
        if (flag == 0x01) {
            bleDebugLevel = level;
        } else if (flag == 0x02) {
            bleDebugLevel = -1;
        } else {
            return result(flag, RESULT_REFUSED);
        }
        return result(flag, RESULT_DONE);
    }

    /** The log line the car sends after the BLE debug switch, or null while the log is off. */
    byte[] bleDebugLine() {
        if (bleDebugLevel < 0) {
            return null;
        }
        byte[] text = ("BLE debug on, level " + bleDebugLevel).getBytes(StandardCharsets.US_ASCII);
        return concat(new byte[]{0x01, (byte) text.length}, text);
    }

    private byte[] step(int type, int index, int rssi) throws Exception {
        readings[index] = rssi;
        stepsDone |= 1 << index;
        if (calibrateDebug) {
            car.pushSealed(0x12, new byte[]{(byte) type, (byte) rssi});
        }
        return result(type, RESULT_DONE);
    }

    private void login(byte[] v) {
        int calibrationLength = Math.max(0, v.length - 56);
        String token = text(v, 52 + calibrationLength, 4);
        String code = issuedCode();
        login = new Login(text(v, 0, 11), v.length > 11 ? (v[11] & 0xFF) >> 4 : 0, text(v, 12, 16), text(v, 28, 24),
                Arrays.copyOfRange(v, Math.min(v.length, 52), Math.min(v.length, 52 + calibrationLength)),
                token, null != code && code.equals(token));
    }

    /** The code the platform issued for the session's key, or null. */
    private String issuedCode() {
        return platform.calibration.virtualCode(car.sessionKeyId());
    }

    private static String text(byte[] v, int from, int length) {
        if (from >= v.length) {
            return "";
        }
        byte[] field = Arrays.copyOfRange(v, from, Math.min(v.length, from + length));
        int end = 0;
        while (end < field.length && field[end] != 0) {
            end++;
        }
        return new String(field, 0, end, StandardCharsets.UTF_8);
    }

    private static byte[] result(int type, int result) {
        return new byte[]{(byte) type, 0x01, (byte) result};
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
