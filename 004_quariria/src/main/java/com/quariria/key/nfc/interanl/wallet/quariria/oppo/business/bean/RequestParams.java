/*
 * Holds the string fields of one request and turns them into HashMaps of named parameters for
 * different request kinds. Setters store one field each, and each build method creates a new map
 * and copies a fixed subset of those fields into it, so the setters a kind reads must run before
 * its builder. Some builders also add a literal type code. Most builders get one map key at run
 * time from decodeString, which runs under CipherState.lock using that class's shared index and
 * current fields. Every setter and builder also advances the static flowCounter and flowState
 * pair, which all instances share, and the parity of those counters selects between branches.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.bean;

import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.shared.crypto.CipherState;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求参数
 */
public final class RequestParams {
    private String appName;
    private String channelId;
    private String encryptedData;
    private String label;
    private String timestamp;
    private String serialNumber;
    private String extraCode;
    private String signData;
    private String command;
    private String transactionId;
    private String keyToken;
    private String keyInfo;
    private String keyName;
    private String carExtraInfo;
    private String keyId;
    private String endDate;
    private String keyType;
    private String operationAuthority;
    /**
     * Static values XORed into each decoded char in decodeString; they get their values in the
     * static initializer below.
     */
    private static long seedLong;
    private static int seedInt;
    private static char seedChar;
    // 控制流计数器
    private static int flowCounter = 0;
    /**
     * Paired with flowCounter and starts at 1. Both counters are only ever assigned a non-negative
     * sum taken modulo 128, so after the first update each stays within 0 to 127, and the small
     * constants added to them cannot overflow.
     */
    private static int flowState = 1;

    static {
        seedChar = '\0';
        // seedInt and seedChar stay 0, so in decodeString only seedLong changes the XOR beyond the
        // input and key chars.
        seedLong = 8109862084958631027L;
        seedInt = 0;
    }

    /**
     * Stores the serial number in either parity branch, so the field is set whatever the counters
     * hold. From the initial counters, first = 0 + 33 = 33, which makes flowState 33 and, being
     * odd, picks case 1. Then second = 34 sets flowCounter to 34, which is even, so the second
     * switch takes the plain return.
     */
    public final void setSerialNumber(String serialNumber) {
        int zero = 2 % 2;
        int first = flowCounter + 33;
        flowState = first % 128;
        switch (first % 2 == 0 ? 0 : 1) {
            case 1:
                this.serialNumber = serialNumber;
                break;
            default:
                this.serialNumber = serialNumber;
                try {
                    ((RequestParams) null).superHashCode();
                    break;
                } catch (Throwable e) {
                    throw e;
                }
        }
        int second = flowState + 1;
        flowCounter = second % 128;
        switch (second % 2 != 0 ? 30 : 43) {
            case 30:
                try {
                    ((RequestParams) null).superHashCode();
                    return;
                } catch (Throwable e) {
                    throw e;
                }
            default:
                return;
        }
    }

    /**
     * Reads flowState and writes flowCounter, the reverse of setSerialNumber. From flowState 1,
     * first = 86, which is even and selects case 1, the plain assignment; the second step then
     * gives flowState (86 + 109) % 128 = 67.
     */
    public final void setExtraCode(String extraCode) {
        int zero = 2 % 2;
        int first = flowState + 85;
        flowCounter = first % 128;
        switch (first % 2 != 0 ? 0 : 1) {
            case 1:
                this.extraCode = extraCode;
                break;
            default:
                this.extraCode = extraCode;
                try {
                    int length = ((Object[]) null).length;
                    break;
                } catch (Throwable e) {
                    throw e;
                }
        }
        int second = flowCounter + 109;
        flowState = second % 128;
        if (second % 2 == 0) {
        }
    }

    /**
     * The assignment does not depend on the counters; only flowState and then flowCounter are
     * updated around it.
     */
    public final void setKeyId(String keyId) {
        int zero = 2 % 2;
        int first = flowCounter + 29;
        flowState = first % 128;
        if (first % 2 == 0) {
        }
        this.keyId = keyId;
        int second = flowState + 11;
        flowCounter = second % 128;
        if (second % 2 != 0) {
        }
    }

    /**
     * Both switch cases store endDate, and only flowCounter changes, to (flowState + 113) % 128;
     * for example, flowState 1 gives 114.
     */
    public final void setEndDate(String endDate) {
        int zero = 2 % 2;
        int first = flowState + 113;
        flowCounter = first % 128;
        switch (first % 2 != 0 ? 0 : 1) {
            case 0:
                this.endDate = endDate;
                try {
                    ((RequestParams) null).superHashCode();
                    break;
                } catch (Throwable e) {
                    throw e;
                }
            default:
                this.endDate = endDate;
                break;
        }
    }

    /**
     * Stores keyType unconditionally. flowCounter becomes (flowState + 55) % 128 and flowState
     * then becomes that plus 91, modulo 128, so from flowState 1 the pair ends at 56 and 19.
     */
    public final void setKeyType(String keyType) {
        int zero = 2 % 2;
        int first = flowState + 55;
        flowCounter = first % 128;
        if (first % 2 != 0) {
        }
        this.keyType = keyType;
        int second = flowCounter + 91;
        flowState = second % 128;
        if (second % 2 == 0) {
        }
    }

    /**
     * Both counter steps read flowCounter and write flowState, so the second overwrites the first
     * and flowCounter is left unchanged. From flowCounter 0, flowState ends at 41, an odd value
     * that selects the default return.
     */
    public final void setOperationAuthority(String operationAuthority) {
        int zero = 2 % 2;
        int first = flowCounter + 21;
        flowState = first % 128;
        if (first % 2 == 0) {
        }
        this.operationAuthority = operationAuthority;
        int second = flowCounter + 41;
        flowState = second % 128;
        switch (second % 2 == 0 ? 1 : 0) {
            case 1:
                try {
                    int length = ((Object[]) null).length;
                    return;
                } catch (Throwable e) {
                    throw e;
                }
            default:
                return;
        }
    }

    /**
     * Stores the value between the two counter steps. From flowState 1, flowCounter becomes 112
     * and flowState becomes 121.
     */
    public final void setCarExtraInfo(String carExtraInfo) {
        int zero = 2 % 2;
        int first = flowState + 111;
        flowCounter = first % 128;
        if (first % 2 != 0) {
        }
        this.carExtraInfo = carExtraInfo;
        int second = flowCounter + 9;
        flowState = second % 128;
        if (second % 2 == 0) {
        }
    }

    /**
     * As in setOperationAuthority, both steps derive flowState from flowCounter, so only the +51
     * result remains. flowCounter 0 leaves flowState at 51, which is odd, maps to 53 and takes the
     * plain return.
     */
    public final void setAppName(String appName) {
        int zero = 2 % 2;
        int first = flowCounter + 85;
        flowState = first % 128;
        if (first % 2 == 0) {
        }
        this.appName = appName;
        int second = flowCounter + 51;
        flowState = second % 128;
        switch (second % 2 == 0 ? 99 : 53) {
            case 99:
                try {
                    int length = ((Object[]) null).length;
                    return;
                } catch (Throwable e) {
                    throw e;
                }
            default:
                return;
        }
    }

    /**
     * Each case stores channelId. flowState becomes (flowCounter + 83) % 128, and from flowCounter
     * 0 the odd value 83 selects case 69.
     */
    public final void setChannelId(String channelId) {
        int zero = 2 % 2;
        int first = flowCounter + 83;
        flowState = first % 128;
        switch (first % 2 == 0 ? 5 : 69) {
            case 69:
                this.channelId = channelId;
                break;
            default:
                this.channelId = channelId;
                try {
                    ((RequestParams) null).superHashCode();
                    break;
                } catch (Throwable e) {
                    throw e;
                }
        }
    }

    /**
     * Most builders later store this value under the key that decodeString yields. From
     * flowCounter 0, first = 29 is odd and selects case 0; the second step then sets flowCounter
     * to (29 + 69) % 128 = 98.
     */
    public final void setEncryptedData(String encryptedData) {
        int zero = 2 % 2;
        int first = flowCounter + 29;
        flowState = first % 128;
        switch (first % 2 == 0 ? 1 : 0) {
            case 0:
                this.encryptedData = encryptedData;
                break;
            default:
                this.encryptedData = encryptedData;
                try {
                    int length = ((Object[]) null).length;
                    break;
                } catch (Throwable e) {
                    throw e;
                }
        }
        int second = flowState + 69;
        flowCounter = second % 128;
        if (second % 2 != 0) {
        }
    }

    /**
     * Every builder except buildKeyParams reads label. flowCounter becomes (flowState + 107) %
     * 128; from flowState 1 that is 108, which is even and selects case 0.
     */
    public final void setLabel(String label) {
        int zero = 2 % 2;
        int first = flowState + 107;
        flowCounter = first % 128;
        switch (first % 2 != 0 ? 1 : 0) {
            case 0:
                this.label = label;
                break;
            default:
                this.label = label;
                try {
                    ((RequestParams) null).superHashCode();
                    break;
                } catch (Throwable e) {
                    throw e;
                }
        }
    }

    /**
     * Read under KEY_TOKEN by the app, command, transaction, transfer and typed builders. Both
     * counter steps start from flowCounter, so flowState ends at (flowCounter + 87) % 128.
     */
    public final void setKeyToken(String keyToken) {
        int zero = 2 % 2;
        int first = flowCounter + 73;
        flowState = first % 128;
        if (first % 2 == 0) {
        }
        this.keyToken = keyToken;
        int second = flowCounter + 87;
        flowState = second % 128;
        if (second % 2 == 0) {
        }
    }

    /**
     * Both cases store keyInfo. flowState becomes (flowCounter + 111) % 128; from flowCounter 0
     * that is 111, which is odd, maps to 93 and takes the plain default.
     */
    public final void setKeyInfo(String keyInfo) {
        int zero = 2 % 2;
        int first = flowCounter + 111;
        flowState = first % 128;
        switch (first % 2 == 0 ? 18 : 93) {
            case 18:
                this.keyInfo = keyInfo;
                try {
                    int length = ((Object[]) null).length;
                    break;
                } catch (Throwable e) {
                    throw e;
                }
            default:
                this.keyInfo = keyInfo;
                break;
        }
    }

    /**
     * Stores keyName in both cases. Both steps read flowState and write flowCounter, so
     * flowCounter ends at (flowState + 55) % 128; for example, 56 from flowState 1, which is even
     * and takes case 0.
     */
    public final void setKeyName(String keyName) {
        int zero = 2 % 2;
        int first = flowState + 109;
        flowCounter = first % 128;
        switch (first % 2 != 0 ? 43 : 17) {
            case 17:
                this.keyName = keyName;
                break;
            default:
                this.keyName = keyName;
                try {
                    ((RequestParams) null).superHashCode();
                    break;
                } catch (Throwable e) {
                    throw e;
                }
        }
        int second = flowState + 55;
        flowCounter = second % 128;
        switch (second % 2 != 0 ? 1 : 0) {
            case 0:
                return;
            default:
                try {
                    int length = ((Object[]) null).length;
                    return;
                } catch (Throwable e) {
                    throw e;
                }
        }
    }

    /**
     * Every builder reads timestamp: all but buildKeyParams file it under timestamp, and
     * buildKeyParams files it as createTm. From flowState 1 the counters end at flowCounter 28 and
     * flowState 123.
     */
    public final void setTimestamp(String timestamp) {
        int zero = 2 % 2;
        int first = flowState + 27;
        flowCounter = first % 128;
        if (first % 2 != 0) {
        }
        this.timestamp = timestamp;
        int second = flowCounter + 95;
        flowState = second % 128;
        if (second % 2 == 0) {
        }
    }

    /**
     * Read under signData by every builder except the basic, simple, device and key ones. From
     * flowCounter 0, flowState becomes 7 and flowCounter then 112.
     */
    public final void setSignData(String signData) {
        int zero = 2 % 2;
        int first = flowCounter + 7;
        flowState = first % 128;
        if (first % 2 == 0) {
        }
        this.signData = signData;
        int second = flowState + 105;
        flowCounter = second % 128;
        if (second % 2 != 0) {
        }
    }

    /**
     * Only buildCommandParams reads command. Both cases store it. flowCounter becomes (flowState +
     * 83) % 128, which is 84 from flowState 1; that is even and selects the default case.
     */
    public final void setCommand(String command) {
        int zero = 2 % 2;
        int first = flowState + 83;
        flowCounter = first % 128;
        switch (first % 2 != 0 ? 1 : 0) {
            case 1:
                this.command = command;
                try {
                    ((RequestParams) null).superHashCode();
                    break;
                } catch (Throwable e) {
                    throw e;
                }
            default:
                this.command = command;
                break;
        }
    }

    /**
     * Read under transactionID by the app, command, transaction, transfer, typed and car builders.
     * Both counter steps start from flowCounter, so only (flowCounter + 79) % 128 remains in
     * flowState.
     */
    public final void setTransactionId(String transactionId) {
        int zero = 2 % 2;
        int first = flowCounter + 117;
        flowState = first % 128;
        if (first % 2 == 0) {
        }
        this.transactionId = transactionId;
        int second = flowCounter + 79;
        flowState = second % 128;
        if (second % 2 == 0) {
        }
    }

    /**
     * 构建基本参数
     */
    public final Map<String, String> buildBasicParams() {
        // Returns a new map on each call, so a caller can change it without affecting this object.
        // Fields that were never set go in as null values, which HashMap accepts.
        int zero = 2 % 2;
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("channelID", channelId);
        // getPackedPositionGroup(0L) yields 0, so offset is -1633007972. decodeString adds it as a
        // char, so only its low 16 bits reach the seed.
        int offset = -1633007972 + ExpandableListView.getPackedPositionGroup(0L);
        long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
        Object[] decoded = new Object[1];
        // elapsedRealtimeNanos is positive on a running device, so its sign is 1 and the mask is 1
        // - 1 = 0, which leaves key slot 0 unchanged in decodeString.
        decodeString("", "",
                "", offset,
                (char) (1 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1)), decoded);
        // The decoded text becomes the key for encryptedData. intern returns the pooled instance
        // of an equal string, which does not change map lookups.
        hashMap.put(((String) decoded[0]).intern(), encryptedData);
        hashMap.put("", label);
        hashMap.put("timestamp", timestamp);
        int next = flowState + 81;
        flowCounter = next % 128;
        if (next % 2 != 0) {
        }
        return hashMap;
    }

    /**
     * 构建带签名的参数
     */
    public final Map<String, String> buildSignedParams() {
        // Puts the same entries as buildBasicParams, plus signData.
        int zero = 2 % 2;
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("channelID", channelId);
        // getScrollBarSize() >> 8 is 0 for any scroll bar size under 256 pixels, which gives the
        // same offset of -1633007972 as the basic builder.
        int offset = -1633007972 + (ViewConfiguration.getScrollBarSize() >> 8);
        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        Object[] decoded = new Object[1];
        // complexToFraction with zero data returns 0.0, whose sign gives a mask of 0.
        decodeString("", "",
                "", offset,
                (char) (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1), decoded);
        hashMap.put(((String) decoded[0]).intern(), encryptedData);
        hashMap.put("", label);
        hashMap.put("timestamp", timestamp);
        hashMap.put("signData", signData);
        int next = flowCounter + 21;
        flowState = next % 128;
        if (next % 2 == 0) {
        }
        return hashMap;
    }

    /**
     * 构建labelParams
     */
    public final Map<String, String> buildLabelParams() {
        // Puts the same fields as buildSignedParams with label inserted first; because the keys
        // differ, the insertion order does not change the map's contents.
        int zero = 2 % 2;
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("", label);
        hashMap.put("channelID", channelId);
        int offset = -1633007973 - MotionEvent.axisFromString("");
        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        Object[] decoded = new Object[1];
        decodeString("", "",
                "", offset,
                (char) (-1 + (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1)), decoded);
        hashMap.put(((String) decoded[0]).intern(), encryptedData);
        hashMap.put("timestamp", timestamp);
        hashMap.put("signData", signData);
        int next = flowCounter + 33;
        flowState = next % 128;
        if (next % 2 == 0) {
        }
        return hashMap;
    }

    /**
     * 构建appparams
     */
    public final Map<String, String> buildAppParams() {
        // Tags the map with type 1006 and adds appName, transactionID and KEY_TOKEN to the signed
        // set.
        int zero = 2 % 2;
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("type", "1006");
        hashMap.put("", label);
        hashMap.put("appName", appName);
        hashMap.put("channelID", channelId);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        Object[] decoded = new Object[1];
        // elapsedRealtime is positive, so its sign adds 1 and the offset again comes to
        // -1633007972. A double tap timeout below 65536 ms shifts down to a mask of 0.
        decodeString("", "",
                "", -1633007973 + (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1),
                (char) (ViewConfiguration.getDoubleTapTimeout() >> 16), decoded);
        hashMap.put(((String) decoded[0]).intern(), encryptedData);
        hashMap.put("transactionID", transactionId);
        hashMap.put("timestamp", timestamp);
        hashMap.put("signData", signData);
        hashMap.put("KEY_TOKEN", keyToken);
        int next = flowState + 65;
        flowCounter = next % 128;
        if (next % 2 != 0) {
        }
        return hashMap;
    }

    /**
     * 构建命令参数
     */
    public final Map<String, String> buildCommandParams() {
        // Builds the app set under type 1009 and adds command.
        int zero = 2 % 2;
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("type", "1009");
        hashMap.put("", label);
        hashMap.put("appName", appName);
        hashMap.put("channelID", channelId);
        // getMirror returns '0' unchanged, char code 48, because it has no mirrored form, so
        // -1633007924 - 48 gives -1633007972.
        int offset = -1633007924 - AndroidCharacter.getMirror('0');
        float scrollFriction = ViewConfiguration.getScrollFriction();
        Object[] decoded = new Object[1];
        // A positive scroll friction makes the mask -1 + 1 = 0.
        decodeString("", "",
                "", offset,
                (char) (-1 + (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)), decoded);
        hashMap.put(((String) decoded[0]).intern(), encryptedData);
        hashMap.put("transactionID", transactionId);
        hashMap.put("timestamp", timestamp);
        hashMap.put("signData", signData);
        hashMap.put("KEY_TOKEN", keyToken);
        hashMap.put("command", command);
        int next = flowCounter + 59;
        flowState = next % 128;
        switch (next % 2 == 0 ? 46 : 21) {
            case 21:
                return hashMap;
            default:
                try {
                    int trap = 47 / 0;
                    return hashMap;
                } catch (Throwable e) {
                    throw e;
                }
        }
    }

    /**
     * Carries the same fields as buildAppParams, typed 1007.
     */
    public final Map<String, String> buildTransactionParams() {
        int zero = 2 % 2;
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("type", "1007");
        hashMap.put("", label);
        hashMap.put("channelID", channelId);
        Object[] decoded = new Object[1];
        // resolveSize(0, 0) measures as unspecified and returns 0, and a tap timeout below 65536
        // ms shifts to 0, so the offset and mask match the other builders.
        decodeString("", "",
                "", -1633007972 + View.resolveSize(0, 0),
                (char) (ViewConfiguration.getTapTimeout() >> 16), decoded);
        hashMap.put(((String) decoded[0]).intern(), encryptedData);
        hashMap.put("timestamp", timestamp);
        hashMap.put("signData", signData);
        hashMap.put("transactionID", transactionId);
        hashMap.put("appName", appName);
        hashMap.put("KEY_TOKEN", keyToken);
        int next = flowState + 21;
        flowCounter = next % 128;
        switch (next % 2 != 0 ? 0 : 1) {
            case 0:
                try {
                    int trap = 32 / 0;
                    return hashMap;
                } catch (Throwable e) {
                    throw e;
                }
            default:
                return hashMap;
        }
    }

    /**
     * Carries the same fields as buildAppParams, typed 1008.
     */
    public final Map<String, String> buildTransferParams() {
        int zero = 2 % 2;
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("type", "1008");
        hashMap.put("", label);
        hashMap.put("channelID", channelId);
        Object[] decoded = new Object[1];
        // A fading edge length under 65536 shifts to 0, and getOffsetBefore at offset 0 returns 0,
        // so the offset is -1633007972 and the mask is 0.
        decodeString("", "",
                "", -1633007972 + (ViewConfiguration.getFadingEdgeLength() >> 16),
                (char) TextUtils.getOffsetBefore("", 0), decoded);
        hashMap.put(((String) decoded[0]).intern(), encryptedData);
        hashMap.put("timestamp", timestamp);
        hashMap.put("signData", signData);
        hashMap.put("transactionID", transactionId);
        hashMap.put("appName", appName);
        hashMap.put("KEY_TOKEN", keyToken);
        int next = flowState + 51;
        flowCounter = next % 128;
        switch (next % 2 != 0 ? 0 : 1) {
            case 0:
                try {
                    int length = ((Object[]) null).length;
                    return hashMap;
                } catch (Throwable e) {
                    throw e;
                }
            default:
                return hashMap;
        }
    }

    /**
     * Carries the same fields as buildAppParams, typed 1004.
     */
    public final Map<String, String> buildTypedParams() {
        int zero = 2 % 2;
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("type", "1004");
        hashMap.put("", label);
        hashMap.put("channelID", channelId);
        float minVolume = AudioTrack.getMinVolume();
        float scrollFriction = ViewConfiguration.getScrollFriction();
        Object[] decoded = new Object[1];
        // getMinVolume is 0.0 with sign 0, which leaves the offset at -1633007972; a positive
        // scroll friction gives a mask of 1 - 1 = 0.
        decodeString("", "",
                "", -1633007972 + (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                (char) (1 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)), decoded);
        hashMap.put(((String) decoded[0]).intern(), encryptedData);
        hashMap.put("timestamp", timestamp);
        hashMap.put("signData", signData);
        hashMap.put("transactionID", transactionId);
        hashMap.put("appName", appName);
        hashMap.put("KEY_TOKEN", keyToken);
        int next = flowState + 87;
        flowCounter = next % 128;
        if (next % 2 != 0) {
        }
        return hashMap;
    }

    /**
     * 构建车辆信息参数
     */
    public final Map<String, String> buildCarParams() {
        // Untyped. It adds appName, carExtraInfo and transactionID to the signed set but leaves
        // out KEY_TOKEN.
        int zero = 2 % 2;
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("", label);
        hashMap.put("appName", appName);
        hashMap.put("channelID", channelId);
        Object[] decoded = new Object[1];
        decodeString("", "",
                "", -1633007972 + KeyEvent.keyCodeFromString(""),
                (char) (-1 - TextUtils.indexOf("", '0', 0)), decoded);
        hashMap.put(((String) decoded[0]).intern(), encryptedData);
        hashMap.put("timestamp", timestamp);
        hashMap.put("signData", signData);
        hashMap.put("carExtraInfo", carExtraInfo);
        hashMap.put("transactionID", transactionId);
        int next = flowCounter + 115;
        flowState = next % 128;
        switch (next % 2 == 0 ? 50 : 59) {
            case 50:
                try {
                    int trap = 77 / 0;
                    return hashMap;
                } catch (Throwable e) {
                    throw e;
                }
            default:
                return hashMap;
        }
    }

    /**
     * Carries the same fields as buildSignedParams.
     */
    public final Map<String, String> buildVolumeParams() {
        int zero = 2 % 2;
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("", label);
        hashMap.put("channelID", channelId);
        float maxVolume = AudioTrack.getMaxVolume();
        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        Object[] decoded = new Object[1];
        // getMaxVolume is 1.0, so -1633007971 - 1 gives -1633007972, and a positive zoom controls
        // timeout makes the mask -1 + 1 = 0.
        decodeString("", "",
                "", -1633007971 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1),
                (char) (-1 + (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1)), decoded);
        hashMap.put(((String) decoded[0]).intern(), encryptedData);
        hashMap.put("timestamp", timestamp);
        hashMap.put("signData", signData);
        int next = flowState + 111;
        flowCounter = next % 128;
        switch (next % 2 != 0 ? 6 : 90) {
            case 90:
                return hashMap;
            default:
                try {
                    ((RequestParams) null).superHashCode();
                    return hashMap;
                } catch (Throwable e) {
                    throw e;
                }
        }
    }

    /**
     * 构建简单的参数
     */
    public final Map<String, String> buildSimpleParams() {
        // The only builder that reads serialNumber and extraCode; it adds no channelID and makes
        // no decodeString call.
        int zero = 2 % 2;
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("", label);
        hashMap.put("", serialNumber);
        hashMap.put("", extraCode);
        hashMap.put("timestamp", timestamp);
        int next = flowCounter + 75;
        flowState = next % 128;
        if (next % 2 == 0) {
        }
        return hashMap;
    }

    /**
     * Holds the same fields as buildBasicParams, with no signature.
     */
    public final Map<String, String> buildDeviceParams() {
        int zero = 2 % 2;
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("", label);
        hashMap.put("channelID", channelId);
        float maxVolume = AudioTrack.getMaxVolume();
        Object[] decoded = new Object[1];
        // getMaxVolume of 1.0 gives an offset of -1633007972, and any process id below 4194304,
        // which is 2 to the 22nd, shifts to a mask of 0.
        decodeString("", "",
                "", -1633007971 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1),
                (char) (android.os.Process.myPid() >> 22), decoded);
        hashMap.put(((String) decoded[0]).intern(), encryptedData);
        hashMap.put("timestamp", timestamp);
        int next = flowState + 85;
        flowCounter = next % 128;
        if (next % 2 != 0) {
        }
        return hashMap;
    }

    /**
     * 构建密钥相关参数
     */
    public final Map<String, String> buildKeyParams() {
        // The only builder that reads the key fields. It leaves out label and channelID, files
        // timestamp as createTm and keyId under the lowercase keyid, and makes no decodeString
        // call.
        int zero = 2 % 2;
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("", keyInfo);
        hashMap.put("", keyName);
        hashMap.put("createTm", timestamp);
        hashMap.put("keyid", keyId);
        hashMap.put("operationAuthority", operationAuthority);
        hashMap.put("endDate", endDate);
        hashMap.put("keyType", keyType);
        int next = flowCounter + 83;
        flowState = next % 128;
        switch (next % 2 == 0 ? 0 : 1) {
            case 1:
                return hashMap;
            default:
                try {
                    ((RequestParams) null).superHashCode();
                    return hashMap;
                } catch (Throwable e) {
                    throw e;
                }
        }
    }

    /**
     * 解码混淆的字符串，结果写入 out[0]
     */
    private static void decodeString(String seedText, String data, String keyText, int offset, char mask, Object[] out) {
        // The three texts become char arrays. Decoding needs keyText and seedText to give at least
        // four chars each, because the loop indexes slots 0 to 3 of both.
        char[] key = keyText != null ? keyText.toCharArray() : null;
        char[] input = data != null ? data.toCharArray() : null;
        char[] seed = seedText != null ? seedText.toCharArray() : null;
        String result;
        // CipherState.index and CipherState.current are static and shared with every caller, so
        // the whole loop runs under CipherState.lock; otherwise two threads would advance the same
        // index and mix their outputs.
        synchronized (CipherState.lock) {
            char[] keyCopy = (char[]) key.clone();
            char[] seedCopy = (char[]) seed.clone();
            // mask flips bits of key slot 0, and offset, cut to a char so only its low 16 bits
            // count, is added to seed slot 2. The first iteration combines exactly these two
            // values.
            keyCopy[0] ^= mask;
            seedCopy[2] += (char) offset;
            int length = input.length;
            char[] output = new char[length];
            CipherState.index = 0;
            while (CipherState.index < length) {
                // For index i the loop reads key slot i % 4 and seed slot (i + 2) % 4, then
                // rewrites slot (i + 3) % 4 of both. At i = 0 that is key 0, seed 2 and slot 3; at
                // i = 1 it is key 1, seed 3 and slot 0.
                int nextSlot = (CipherState.index + 2) % 4;
                int lastSlot = (CipherState.index + 3) % 4;
                // The largest product, 65535 * 32718 = 2144174130, plus 65535 stays below
                // Integer.MAX_VALUE, so the int arithmetic cannot overflow. The remainder modulo
                // 65535 lies in 0 to 65534 and the quotient on the next line is at most 32719, so
                // both fit in a char.
                CipherState.current = (char) ((keyCopy[CipherState.index % 4] * 32718 + seedCopy[nextSlot]) % 65535);
                seedCopy[lastSlot] = (char) ((keyCopy[lastSlot] * 32718 + seedCopy[nextSlot]) / 65535);
                // The new key value goes into slot (i + 3) % 4 and is used at once in the XOR
                // below, so each output char depends on every earlier step.
                keyCopy[lastSlot] = CipherState.current;
                // The XOR is done in long because of seedLong; the casts keep the low 16 bits, so
                // with seedInt and seedChar at 0 each output char is the input char XOR the new
                // key XOR the low 16 bits of seedLong. The output is as long as the input.
                output[CipherState.index] = (char) (int) (input[CipherState.index] ^ keyCopy[lastSlot] ^ seedLong ^ seedInt ^ seedChar);
                CipherState.index++;
            }
            result = new String(output);
        }
        // The result comes back through out[0] rather than a return value; callers pass a
        // one-element array and cast that slot to String.
        out[0] = result;
    }

    /**
     * Returns Object's identity hash code for this instance.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
