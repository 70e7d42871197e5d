/*
 * Holds the string fields of a key request and turns them into HashMap parameter sets. Each
 * builder picks its own subset of fields, and some add a fixed "type" code. Setters store one
 * field each and builders read those fields at call time, so every setter a request needs must run
 * before its builder. Most builders take one parameter name from decryptString, which decodes a
 * char array with the keys set in the static block. Setters and builders also step two static
 * counters, flowStateA and flowStateB, which all instances share, so their values depend on the
 * order of every call in the process.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.bean;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;

import com.stringguard.runtime.CipherState;

import java.util.HashMap;
import java.util.Map;

/**
 * There is no explicit constructor, so every field starts null, and a builder puts a null value
 * for any field whose setter was never called; HashMap accepts null values.
 */
public final class KeyRequestParams {
    private String channelId;
    /**
     * Every builder that calls decryptString sends this value under the decoded parameter name.
     */
    private String decodedKeyParam;
    private String commonParam;
    /**
     * Every builder sends this under "timestamp" except buildKeyInfoParams, which uses "createTm".
     */
    private String timestamp;
    /**
     * Sent as "signData" by all builders except buildBasicParams, buildPairParams,
     * buildTimestampParams and buildKeyInfoParams.
     */
    private String signData;
    /**
     * Only buildPairParams reads this and secondPairParam.
     */
    private String firstPairParam;
    private String secondPairParam;
    private String transactionId;
    /**
     * Only buildRequest1009 sends this.
     */
    private String command;
    /**
     * Sent as "KEY_TOKEN" by the five builders that carry a type code.
     */
    private String keyToken;
    private String appName;
    /**
     * Only buildCarRequest reads this.
     */
    private String carExtraInfo;
    /**
     * keyId, operationAuthority, keyType and endDate are read only by buildKeyInfoParams.
     */
    private String keyId;
    private String operationAuthority;
    private String keyType;
    private String endDate;
    private String secondKeyParam;
    private String firstKeyParam;
    // Control-flow counters: flowStateA stays even and flowStateB odd, so the throwing branches are never taken.
    private static int flowStateA = 0;

    /**
     * One of four cipher key chars used in decryptString's rounds; the static initializer assigns
     * them once.
     */
    private static char teaKeyB;

    private static char teaKeyD;
    /**
     * Starts at 1, while flowStateA starts at 0; every update is a non-negative sum taken modulo
     * 128, so both counters stay within 0..127.
     */
    private static int flowStateB = 1;
    private static char teaKeyA;
    private static char teaKeyC;

    /**
     * Stores the first pair value. With flowStateA at 0 the test sees (0+59)%128 = 59, which is
     * odd, so the second store runs and flowStateB ends at (0+115)%128 = 115.
     */
    public final void setFirstPairParam(String str) {
        boolean nextOdd = (flowStateA + 59) % 128 % 2 == 0;
        int pairResult = (flowStateA + 59) % 128;
        flowStateB = pairResult;
        if (nextOdd) {
            this.firstPairParam = str;
            Object[] array = null;
            int length = array.length;
            return;
        }
        this.firstPairParam = str;
        int flowStateA1 = (flowStateA + 115) % 128;
        flowStateB = flowStateA1;
        boolean firstOddSecond1 = flowStateA1 % 2 == 0;
    }

    /**
     * Stores the second pair value; both counter steps add to flowStateA, so flowStateB ends at
     * (flowStateA+65)%128.
     */
    public final void setSecondPairParam(String str) {
        boolean firstEven = (flowStateA + 89) % 128 % 2 == 0;
        int pairResult = (flowStateA + 89) % 128;
        flowStateB = pairResult;
        if (firstEven) {
            this.secondPairParam = str;
            int zero = 92 / 0;
            return;
        }
        this.secondPairParam = str;
        int s = (flowStateA + 65) % 128;
        flowStateB = s;
        if (s % 2 != 0) {
            return;
        }
        Object[] array = null;
        int length = array.length;
    }

    /**
     * Writes flowStateB from flowStateA, then writes flowStateA back from the new flowStateB, so
     * each counter feeds the other within one call.
     */
    public final void setKeyId(String str) {
        int flowStateA1 = (flowStateA + 49) % 128;
        flowStateB = flowStateA1;
        boolean playount = flowStateA1 % 2 == 0;
        this.keyId = str;
        boolean plaoyCount = (flowStateB + 67) % 128 % 2 != 0;
        // A local named flowStateA shadows the static field from here on, so the next line must
        // write the static through the class name; without the qualifier the shared counter would
        // not change.
        int flowStateA = (flowStateB + 67) % 128;
        KeyRequestParams.flowStateA = flowStateA;
        if (plaoyCount) {
            ((KeyRequestParams) null).superHashCode();
        }
    }

    public final void setEndDate(String str) {
        int flowStateA1 = (flowStateA + 107) % 128;
        flowStateB = flowStateA1;
        boolean playount = flowStateA1 % 2 == 0;
        this.endDate = str;
        boolean plaoyCount = (flowStateB + 91) % 128 % 2 == 0;
        int flowStateA = (flowStateB + 91) % 128;
        KeyRequestParams.flowStateA = flowStateA;
        if (plaoyCount) {
            return;
        }
        ((KeyRequestParams) null).superHashCode();
    }

    /**
     * Same two-step update as setKeyId, with steps 31 and 1; with flowStateA at 0, flowStateB
     * becomes 31 and flowStateA becomes 32.
     */
    public final void setKeyType(String str) {
        int flowStateA1 = (flowStateA + 31) % 128;
        flowStateB = flowStateA1;
        boolean playount = flowStateA1 % 2 == 0;
        this.keyType = str;
        boolean plaoyCount = (flowStateB + 1) % 128 % 2 != 0;
        int flowStateA = (flowStateB + 1) % 128;
        KeyRequestParams.flowStateA = flowStateA;
        if (plaoyCount) {
        }
    }

    /**
     * Both steps start from flowStateB, so flowStateA ends at (flowStateB+81)%128 and the first
     * write is overwritten.
     */
    public final void setOperationAuthority(String str) {
        boolean plaoyCount = (flowStateB + 55) % 128 % 2 != 0;
        int flowStateA = (flowStateB + 55) % 128;
        KeyRequestParams.flowStateA = flowStateA;
        if (plaoyCount) {
        }
        this.operationAuthority = str;
        int flowStateA1 = (flowStateB + 81) % 128;
        // This line sets only the shadowing local, so the next line is what updates the static
        // counter.
        flowStateA = flowStateA1;
        KeyRequestParams.flowStateA = flowStateA1;
        boolean s = flowStateA1 % 2 != 0;
    }

    /**
     * The first step writes flowStateA from flowStateB, and the second reads that new value to set
     * flowStateB.
     */
    public final void setCarExtraInfo(String str) {
        int flowStateB1 = (flowStateB + 37) % 128;
        flowStateA = flowStateB1;
        KeyRequestParams.flowStateA = flowStateB1;
        boolean c = flowStateB1 % 2 != 0;
        this.carExtraInfo = str;
        if (c) {
            Object[] array = null;
            int length = array.length;
        }
        boolean carExtraInfoResult = (flowStateA + 7) % 128 % 2 == 0;
        int flowStateB3 = (flowStateA + 7) % 128;
        flowStateB = flowStateB3;
        KeyRequestParams.flowStateB = flowStateB3;
        if (carExtraInfoResult) {
        }
    }

    /**
     * Both steps add to flowStateA, so only the second write to flowStateB, (flowStateA+113)%128,
     * survives.
     */
    public final void setAppName(String str) {
        boolean appNameResult = (flowStateA + 73) % 128 % 2 == 0;
        int flowStateB1 = (flowStateA + 73) % 128;
        flowStateB = flowStateB1;
        KeyRequestParams.flowStateB = flowStateB1;
        if (appNameResult) {
        }
        this.appName = str;
        boolean appNameResult1 = (flowStateA + 113) % 128 % 2 == 0;
        int flowStateB3 = (flowStateA + 113) % 128;
        flowStateB = flowStateB3;
        KeyRequestParams.flowStateB = flowStateB3;
        if (appNameResult1) {
            return;
        }
    }

    /**
     * The channel id is stored on both branches, and every builder except buildKeyInfoParams and
     * buildPairParams sends it as "channelID".
     */
    public final void setChannelId(String str) {
        boolean next = (flowStateA + 39) % 128 % 2 == 0;
        int flowStateB1 = (flowStateA + 39) % 128;
        flowStateB = flowStateB1;
        KeyRequestParams.flowStateB = flowStateB1;
        if (next) {
            this.channelId = str;
            int zero = 98 / 0;
        } else {
            this.channelId = str;
        }
        int flowStateA1 = (flowStateA + 87) % 128;
        flowStateB = flowStateA1;
        KeyRequestParams.flowStateB = flowStateA1;
        if (flowStateA1 % 2 != 0) {
            return;
        }
    }

    /**
     * Both steps read flowStateB, so flowStateA ends at (flowStateB+1)%128; with flowStateB at 1
     * it goes to 80, then to 2.
     */
    public final void setDecodedKeyParam(String str) {
        boolean first = (flowStateB + 79) % 128 % 2 != 0;
        int flowStateA1 = (flowStateB + 79) % 128;
        flowStateA = flowStateA1;
        KeyRequestParams.flowStateA = flowStateA1;
        if (first) {
        }
        this.decodedKeyParam = str;
        boolean second = (flowStateB + 1) % 128 % 2 != 0;
        int flowStateB3 = (flowStateB + 1) % 128;
        flowStateA = flowStateB3;
        KeyRequestParams.flowStateA = flowStateB3;
        if (second) {
        }
    }

    /**
     * The common parameter goes into every builder except buildKeyInfoParams.
     */
    public final void setCommonParam(String str) {
        boolean first = (flowStateB + 121) % 128 % 2 != 0;
        int flowStateA1 = (flowStateB + 121) % 128;
        flowStateA = flowStateA1;
        KeyRequestParams.flowStateA = flowStateA1;
        if (first) {
        }
        this.commonParam = str;
        // Reads the flowStateA just written; with flowStateB at 1, flowStateA becomes 122 and
        // flowStateB then becomes 135%128 = 7.
        int flowStateB3 = (flowStateA + 13) % 128;
        flowStateB = flowStateB3;
        KeyRequestParams.flowStateB = flowStateB3;
        boolean last = flowStateB3 % 2 == 0;
        // The flag first is reused here to hold the parity of the second step.
        if (last) {
            first = true;
        } else {
            first = false;
        }
        if (first) {
            ((KeyRequestParams) null).superHashCode();
        }
    }

    /**
     * The token is stored on both branches; only the counter step differs.
     */
    public final void setKeyToken(String str) {
        boolean first = (flowStateA + 115) % 128 % 2 == 0;
        int flowStateB1 = (flowStateA + 115) % 128;
        flowStateB = flowStateB1;
        KeyRequestParams.flowStateB = flowStateB1;
        if (first) {
            this.keyToken = str;
            Object[] array = null;
            int length = array.length;
        } else {
            this.keyToken = str;
        }
    }

    /**
     * Stores the first key value on both branches, for buildKeyInfoParams.
     */
    public final void setFirstKeyParam(String str) {
        boolean first = (flowStateA + 125) % 128 % 2 != 0;
        int flowStateB1 = (flowStateA + 125) % 128;
        flowStateB = flowStateB1;
        KeyRequestParams.flowStateB = flowStateB1;
        if (first) {
            this.firstKeyParam = str;
        } else {
            this.firstKeyParam = str;
            Object[] array = null;
            int length = array.length;
        }
    }

    /**
     * Writes flowStateA from flowStateB and stores the second key value.
     */
    public final void setSecondKeyParam(String str) {
        int flowStateB1 = (flowStateB + 109) % 128;
        flowStateA = flowStateB1;
        KeyRequestParams.flowStateA = flowStateB1;
        boolean next = flowStateB1 % 2 != 0;
        this.secondKeyParam = str;
        if (next) {
            Object[] array = null;
            int length = array.length;
        }
    }

    /**
     * The timestamp is stored on both branches and read by every builder.
     */
    public final void setTimestamp(String str) {
        int flowStateB1 = (flowStateA + 95) % 128;
        flowStateB = flowStateB1;
        KeyRequestParams.flowStateB = flowStateB1;
        if (flowStateB1 % 2 == 0) {
            this.timestamp = str;
            int zero = 48 / 0;
        } else {
            this.timestamp = str;
        }
    }

    /**
     * Both steps read flowStateB, so flowStateA ends at (flowStateB+61)%128.
     */
    public final void setSignData(String str) {
        int flowStateA1 = (flowStateB + 101) % 128;
        flowStateA = flowStateA1;
        KeyRequestParams.flowStateA = flowStateA1;
        if (flowStateA1 % 2 != 0) {
        }
        this.signData = str;
        int flowStateB1 = (flowStateB + 61) % 128;
        flowStateA = flowStateB1;
        KeyRequestParams.flowStateA = flowStateB1;
        boolean even = flowStateB1 % 2 == 0;
        if (even) {
            return;
        }
        ((KeyRequestParams) null).superHashCode();
    }

    /**
     * The command is stored on both branches; buildRequest1009 is its only reader.
     */
    public final void setCommand(String str) {
        boolean next = (flowStateA + 41) % 128 % 2 == 0;
        int flowStateB1 = (flowStateA + 41) % 128;
        flowStateB = flowStateB1;
        KeyRequestParams.flowStateB = flowStateB1;
        if (next) {
            command = str;
            Object[] array = null;
            int length = array.length;
        } else {
            command = str;
        }

    }

    /**
     * The transaction id is stored on both branches and sent as "transactionID" by the typed
     * builders and buildCarRequest.
     */
    public final void setTransactionId(String str) {
        boolean b = (flowStateA + 33) % 128 % 2 == 0;
        int flowStateB1 = (flowStateA + 33) % 128;
        flowStateB = flowStateB1;
        KeyRequestParams.flowStateB = flowStateB1;
        if (b) {
            transactionId = str;
            int zero = 16 / 0;
        } else {
            transactionId = str;
        }

    }

    /**
     * Returns the unsigned set: channel id, the decoded-name value, the common parameter and
     * timestamp, with no signData.
     */
    public final Map<String, String> buildBasicParams() {
        Map<String, String> map = new HashMap<>();
        map.put("channelID", channelId);
        Object[] decoded = new Object[1];
        // The second argument is how many decoded chars form the map key; decryptString keeps only
        // that many.
        decryptString("", 10 - android.os.Process.getGidForName(""), decoded);
        // intern returns the pooled canonical String, so repeated builds share one key instance.
        map.put(((String) decoded[0]).intern(), decodedKeyParam);
        map.put("", commonParam);
        map.put("timestamp", timestamp);
        flowStateB = (flowStateA + 3) % 128;
        if (flowStateB % 2 == 0) {
            int zero = 74 / 0;
        }
        return map;
    }

    /**
     * Returns the buildBasicParams fields plus signData, then sets flowStateA to
     * (flowStateB+5)%128.
     */
    public final Map<String, String> buildSignedParams() {
        Map<String, String> param = new HashMap<>();
        param.put("channelID", channelId);
        Object[] decoded = new Object[1];
        // Color.blue(0) takes the low byte of 0, which is 0, so the length passed is 11.
        decryptString("", 11 - Color.blue(0), decoded);
        param.put(((String) decoded[0]).intern(), decodedKeyParam);
        param.put("", commonParam);
        param.put("timestamp", timestamp);
        param.put("signData", signData);
        int flowStateB1 = (flowStateB + 5) % 128;
        flowStateA = flowStateB1;
        KeyRequestParams.flowStateA = flowStateB1;
        if (flowStateB1 % 2 != 0) {
        }
        return param;
    }

    /**
     * Puts the same fields as buildSignedParams in another order; HashMap iteration does not
     * follow insertion order, so the order of puts does not change what callers read.
     */
    public final Map<String, String> buildSignedParamsAlt() {
        Map<String, String> param = new HashMap<>();
        param.put("", commonParam);
        param.put("channelID", channelId);
        Object[] decoded = new Object[1];
        decryptString("", 11 + (android.os.Process.getThreadPriority(0) + 20 >> 6), decoded);
        param.put(((String) decoded[0]).intern(), decodedKeyParam);
        param.put("timestamp", timestamp);
        param.put("signData", signData);
        int flowStateB1 = (flowStateA + 29) % 128;
        flowStateB = flowStateB1;
        KeyRequestParams.flowStateB = flowStateB1;
        if (flowStateB1 % 2 == 0) {
        }
        return param;
    }

    /**
     * Carries type "1006" plus appName, transactionID, KEY_TOKEN and the signed fields;
     * buildRequest1007, 1008 and 1004 put the same fields and differ only in type code and decode
     * length.
     */
    public final Map<String, String> buildRequest1006() {
        Map<String, String> param = new HashMap<>();
        param.put("type", "1006");
        param.put("", commonParam);
        param.put("appName", appName);
        param.put("channelID", channelId);
        Object[] decoded = new Object[1];
        decryptString("", 10 - TextUtils.indexOf("", '0', 0, 0), decoded);
        param.put(((String) decoded[0]).intern(), decodedKeyParam);
        param.put("transactionID", transactionId);
        param.put("timestamp", timestamp);
        param.put("signData", signData);
        param.put("KEY_TOKEN", keyToken);
        int flowStateA1 = (flowStateB + 53) % 128;
        flowStateA = flowStateA1;
        KeyRequestParams.flowStateA = flowStateA1;
        if (flowStateA1 % 2 != 0) {
        }
        return param;
    }

    /**
     * The 1006 field set under type "1009", plus command.
     */
    public final Map<String, String> buildRequest1009() {
        Map<String, String> p = new HashMap<>();
        p.put("type", "1009");
        p.put("", commonParam);
        p.put("appName", appName);
        p.put("channelID", channelId);
        Object[] decoded = new Object[1];
        decryptString("", 10 - TextUtils.indexOf("", '0'), decoded);
        p.put(((String) decoded[0]).intern(), decodedKeyParam);
        p.put("transactionID", transactionId);
        p.put("timestamp", timestamp);
        p.put("signData", signData);
        p.put("KEY_TOKEN", keyToken);
        p.put("command", command);
        flowStateA = (flowStateB + 31) % 128;
        if (flowStateA % 2 != 0) {
            int zero = 94 / 0;
        }
        return p;
    }

    /**
     * Type "1007" with the shared typed field set, after which flowStateA becomes
     * (flowStateB+65)%128.
     */
    public final Map<String, String> buildRequest1007() {
        Map<String, String> p = new HashMap<>();
        p.put("type", "1007");
        p.put("", commonParam);
        p.put("channelID", channelId);
        Object[] decoded = new Object[1];
        decryptString("", 11 - (ViewConfiguration.getLongPressTimeout() >> 16), decoded);
        p.put(((String) decoded[0]).intern(), decodedKeyParam);
        p.put("timestamp", timestamp);
        p.put("signData", signData);
        p.put("transactionID", transactionId);
        p.put("appName", appName);
        p.put("KEY_TOKEN", keyToken);
        int flowStateA1 = (flowStateB + 65) % 128;
        flowStateA = flowStateA1;
        KeyRequestParams.flowStateA = flowStateA1;
        if (flowStateA1 % 2 != 0) {

        }
        return p;
    }

    /**
     * Type "1008" with the shared typed field set.
     */
    public final Map<String, String> buildRequest1008() {
        Map<String, String> map = new HashMap<>();
        map.put("type", "1008");
        map.put("", commonParam);
        map.put("channelID", channelId);
        Object[] decoded = new Object[1];
        decryptString("", 11 + TextUtils.indexOf("", ""), decoded);
        map.put(((String) decoded[0]).intern(), decodedKeyParam);
        map.put("timestamp", timestamp);
        map.put("signData", signData);
        map.put("transactionID", transactionId);
        map.put("appName", appName);
        map.put("KEY_TOKEN", keyToken);
        flowStateA = (flowStateB + 81) % 128;
        if (flowStateA % 2 != 0) {
            ((KeyRequestParams) null).superHashCode();
        }
        return map;
    }

    /**
     * Type "1004" with the shared typed field set; Color.blue(0) is 0, so the length is 11.
     */
    public final Map<String, String> buildRequest1004() {
        Map<String, String> param = new HashMap<>();
        param.put("type", "1004");
        param.put("", commonParam);
        param.put("channelID", channelId);
        Object[] decoded = new Object[1];
        // Color.blue(0) is 0, so this call asks for 11 chars.
        decryptString("", 11 + Color.blue(0), decoded);
        param.put(((String) decoded[0]).intern(), decodedKeyParam);
        param.put("timestamp", timestamp);
        param.put("signData", signData);

        param.put("transactionID", transactionId);
        param.put("appName", appName);
        param.put("KEY_TOKEN", keyToken);
        flowStateA = (flowStateB + 31) % 128;
        if (flowStateA % 2 != 0) {
            Object[] idp = null;
            int len = idp.length;
        }
        return param;
    }

    /**
     * Has no type code and no KEY_TOKEN, and is the only builder that sends carExtraInfo.
     */
    public final Map<String, String> buildCarRequest() {
        Map<String, String> map = new HashMap<>();
        map.put("", commonParam);
        map.put("appName", appName);
        map.put("channelID", channelId);
        Object[] decoded = new Object[1];
        decryptString("", 11 + (ViewConfiguration.getJumpTapTimeout() >> 16), decoded);
        map.put(((String) decoded[0]).intern(), decodedKeyParam);
        map.put("timestamp", timestamp);
        map.put("signData", signData);
        map.put("carExtraInfo", carExtraInfo);
        map.put("transactionID", transactionId);
        flowStateB = (flowStateA + 53) % 128;
        if (flowStateB % 2 == 0) {
            Object[] array = null;
            int length = array.length;
        }
        return map;
    }

    /**
     * Puts the same fields as buildSignedParams, then sets flowStateB to (flowStateA+97)%128.
     */
    public final Map<String, String> buildInfoParams() {
        Map<String, String> params = new HashMap<>();
        params.put("", commonParam);
        params.put("channelID", channelId);

        Object[] decoded = new Object[1];
        decryptString("", 11 - (ViewConfiguration.getKeyRepeatTimeout() >> 16), decoded);
        params.put(((String) decoded[0]).intern(), decodedKeyParam);
        params.put("timestamp", timestamp);
        params.put("signData", signData);
        flowStateB = (flowStateA + 97) % 128;
        if (flowStateB % 2 == 0) {
            ((KeyRequestParams) null).superHashCode();
        }
        return params;
    }

    /**
     * Does not call decryptString and sends no channel id: only the common parameter, both pair
     * values and timestamp.
     */
    public final Map<String, String> buildPairParams() {
        Map<String, String> params = new HashMap<>();
        params.put("", commonParam);
        params.put("", firstPairParam);
        params.put("", secondPairParam);
        params.put("timestamp", timestamp);
        flowStateA = (flowStateB + 11) % 128;
        if (flowStateA % 2 != 0) {
        }
        return params;
    }

    /**
     * Puts the same fields as buildBasicParams; View.resolveSize(0, 0) adds nothing to the length
     * passed to decryptString.
     */
    public final Map<String, String> buildTimestampParams() {
        Map<String, String> params = new HashMap<>();
        params.put("", commonParam);
        params.put("channelID", channelId);

        Object[] decoded = new Object[1];
        decryptString("", 11 + View.resolveSize(0, 0), decoded);
        params.put(((String) decoded[0]).intern(), decodedKeyParam);
        params.put("timestamp", timestamp);

        int flowStateB1 = (flowStateB + 47) % 128;
        flowStateA = flowStateB1;
        KeyRequestParams.flowStateA = flowStateB1;
        if (flowStateB1 % 2 != 0) {
            int zero = 50 / 0;
        }
        return params;
    }

    /**
     * The only builder without the common parameter or channel id; it describes a key by id,
     * authority, type, end date and creation time.
     */
    public final Map<String, String> buildKeyInfoParams() {
        Map<String, String> map = new HashMap<>();
        map.put("", firstKeyParam);
        map.put("", secondKeyParam);
        map.put("createTm", timestamp);
        map.put("keyid", keyId);
        map.put("operationAuthority", operationAuthority);
        map.put("endDate", endDate);
        map.put("keyType", keyType);
        flowStateA = (flowStateB + 33) % 128;
        if (flowStateA % 2 != 0) {
        }
        return map;
    }

    // Decodes an enciphered string with a 16-round TEA-style cipher over char pairs and stores
    // the first resultLength chars in out[0].
    private static void decryptString(String str, int length, Object[] out) {
        char[] chars;
        String result;
        String source = str;
        Object[] outArray = out;
        // A null source leaves chars null, and then new char[input.length] below throws
        // NullPointerException.
        if (source != null) {
            chars = source.toCharArray();
        } else {
            chars = null;
        }
        char[] input = chars;
        int resultLength = length;
        // CipherState.index is shared static state used as the loop cursor, so the lock keeps
        // concurrent calls from moving each other's position.
        synchronized (CipherState.lock) {
            char[] output = new char[input.length];
            // The cursor is reset on each call because it is not local.
            CipherState.index = 0;
            char[] block = new char[2];
            // Each pass handles two chars, so an odd-length input would read past its end at
            // input[index + 1].
            while (CipherState.index < input.length) {
                block[0] = input[CipherState.index];
                block[1] = input[CipherState.index + 1];
                // sum starts at 58224 and drops by 40503 per round: 17721 after one round and
                // -22782 after two; only the low 16 bits matter, because each result is cast to
                // char.
                int sum = 58224;
                for (int round = 0; round < 16; round++) {
                    // Each round first updates the second char from the first with keys C and D,
                    // then the first char from the new second with keys A and B.
                    block[1] = (char) (block[1] - ((sum + block[0]) ^ ((block[0] << 4) + teaKeyC) ^ ((block[0] >>> 5) + teaKeyD)));
                    block[0] = (char) (block[0] - ((sum + block[1]) ^ ((block[1] << 4) + teaKeyA) ^ ((block[1] >>> 5) + teaKeyB)));
                    sum -= 40503;
                }
                output[CipherState.index] = block[0];
                output[CipherState.index + 1] = block[1];
                CipherState.index += 2;
            }
            // resultLength must lie between 0 and the decoded length, or this constructor throws
            // StringIndexOutOfBoundsException.
            result = new String(output, 0, resultLength);
        }
        // The result goes out through out[0], so callers must pass an array with at least one
        // slot.
        outArray[0] = result;
    }

    /**
     * Returns the hashCode inherited from Object for this instance.
     */
    private int superHashCode() {
        return super.hashCode();
    }

    static {
        // Runs once at class load, so the key chars are set before any call to decryptString.
        teaKeyA = 4620;
        teaKeyB = 23392;
        teaKeyC = 4082;
        teaKeyD = 59658;
    }

}
