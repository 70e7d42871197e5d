/*
 * Holds the fields of a key request for an NFC wallet and turns them into string-to-string
 * parameter maps, one builder per request shape. Callers fill the bean through setters, then call
 * the builder for the request they need. Each builder copies the current fields into a fresh
 * HashMap, and building does not change the bean's fields. Several builders tag the map with a
 * fixed "type" code, and most store keyValue under a name produced at run time by decryptString,
 * which decodes through static state under a shared lock.
 */
package com.quariria.key.nfc.interanl.wallet.quariria.oppo.business.bean;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.Process;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.selvarel.util.StateHolderC;

import java.util.HashMap;
import java.util.Map;

public final class KeyRequestBean {
    /**
     * Every field starts as null and changes only through its setter; builders copy whatever is
     * present, and HashMap accepts null values.
     */
    private String appName;
    private String cardNo;
    private String carExtraInfo;
    private String channelId;
    private String command;
    private String endDate;
    private String keyId;
    private String keyToken;
    private String keyType;
    private String keyValue;
    private String operationAuthority;
    private String signData;
    private String timestamp;
    private String transactionId;
    private String userId;
    private String vehicleId;
    private String appId;
    private String bizId;

    /**
     * Returns the smallest map: channel, keyValue, bizId and timestamp, with no signature. Each
     * call builds a new HashMap, so callers may change the result without affecting the bean or
     * later calls.
     */
    public final Map<String, String> buildBaseParams() {
        Map<String, String> params = new HashMap<>();
        params.put("channelID", this.channelId);
        // The map key for keyValue is decoded on every call from a constant adjusted by a platform
        // call on fixed arguments, and intern() makes each call return the canonical String
        // instance for that name.
        params.put(decryptString(127 + ExpandableListView.getPackedPositionGroup(0), null, null, "").intern(), this.keyValue);
        params.put("", this.bizId);
        params.put("timestamp", this.timestamp);
        return params;
    }

    /**
     * Has the same entries as buildBaseParams plus signData; if setSignData was not called first,
     * the map carries a null signature.
     */
    public final Map<String, String> buildSignedParams() {
        Map<String, String> params = new HashMap<>();
        params.put("channelID", this.channelId);
        float maxVolume = AudioTrack.getMaxVolume();
        // The three-way comparison turns maxVolume into 1, 0 or -1, so the decode key becomes 127,
        // 128 or 129 depending on its sign.
        params.put(decryptString(128 - (maxVolume > 0.0f ? 1 : (maxVolume == 0.0f ? 0 : -1)), null, null, "").intern(), this.keyValue);
        params.put("", this.bizId);
        params.put("timestamp", this.timestamp);
        params.put("signData", this.signData);
        return params;
    }

    /**
     * Has the same key set as buildSignedParams, and only the put order differs; HashMap iteration
     * does not follow put order, so code that serialises or signs this map cannot rely on the
     * order shown.
     */
    public final Map<String, String> buildSignedParamsWithBizId() {
        Map<String, String> params = new HashMap<>();
        params.put("", this.bizId);
        params.put("channelID", this.channelId);
        // getThreadPriority(0) reads the calling thread's priority, which Android keeps between
        // -20 and 19; adding 20 gives 0 to 39, and shifting right by 6 yields 0, so the key stays
        // 127.
        params.put(decryptString(127 + ((Process.getThreadPriority(0) + 20) >> 6), null, null, "").intern(), this.keyValue);
        params.put("timestamp", this.timestamp);
        params.put("signData", this.signData);
        return params;
    }

    /**
     * Builds a signed request tagged "1006" that also carries appName, transactionID and
     * KEY_TOKEN; keyToken and transactionId must be set first, or those entries are null.
     */
    public final Map<String, String> buildType1006Params() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "1006");
        params.put("", this.bizId);
        params.put("appName", this.appName);
        params.put("channelID", this.channelId);
        params.put(decryptString(127 - KeyEvent.getDeadChar(0, 0), null, null, "").intern(), this.keyValue);
        params.put("transactionID", this.transactionId);
        params.put("timestamp", this.timestamp);
        params.put("signData", this.signData);
        params.put("KEY_TOKEN", this.keyToken);
        return params;
    }

    /**
     * Matches the 1006 map except for the type code and an extra "command" entry taken from
     * setCommand.
     */
    public final Map<String, String> buildType1009Params() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "1009");
        params.put("", this.bizId);
        params.put("appName", this.appName);
        params.put("channelID", this.channelId);
        params.put(decryptString(127 + KeyEvent.normalizeMetaState(0), null, null, "").intern(), this.keyValue);
        params.put("transactionID", this.transactionId);
        params.put("timestamp", this.timestamp);
        params.put("signData", this.signData);
        params.put("KEY_TOKEN", this.keyToken);
        params.put("command", this.command);
        return params;
    }

    /**
     * Shares its key set with the 1008 and 1004 builders; only the type code differs between the
     * three.
     */
    public final Map<String, String> buildType1007Params() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "1007");
        params.put("", this.bizId);
        params.put("channelID", this.channelId);
        params.put(decryptString(127 - TextUtils.indexOf("", "", 0), null, null, "").intern(), this.keyValue);
        params.put("timestamp", this.timestamp);
        params.put("signData", this.signData);
        params.put("transactionID", this.transactionId);
        params.put("appName", this.appName);
        params.put("KEY_TOKEN", this.keyToken);
        return params;
    }

    /**
     * Builds the same entries as buildType1007Params, tagged "1008".
     */
    public final Map<String, String> buildType1008Params() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "1008");
        params.put("", this.bizId);
        params.put("channelID", this.channelId);
        params.put(decryptString(127 - Color.argb(0, 0, 0, 0), null, null, "").intern(), this.keyValue);
        params.put("timestamp", this.timestamp);
        params.put("signData", this.signData);
        params.put("transactionID", this.transactionId);
        params.put("appName", this.appName);
        params.put("KEY_TOKEN", this.keyToken);
        return params;
    }

    /**
     * Builds the same entries as buildType1007Params, tagged "1004".
     */
    public final Map<String, String> buildType1004Params() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "1004");
        params.put("", this.bizId);
        params.put("channelID", this.channelId);
        params.put(decryptString(127 - View.resolveSize(0, 0), null, null, "").intern(), this.keyValue);
        params.put("timestamp", this.timestamp);
        params.put("signData", this.signData);
        params.put("transactionID", this.transactionId);
        params.put("appName", this.appName);
        params.put("KEY_TOKEN", this.keyToken);
        return params;
    }

    /**
     * Builds a car request with no type code and no KEY_TOKEN, but with carExtraInfo alongside the
     * signature and transaction id.
     */
    public final Map<String, String> buildCarParams() {
        Map<String, String> params = new HashMap<>();
        params.put("", this.bizId);
        params.put("appName", this.appName);
        params.put("channelID", this.channelId);
        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
        // The base here is 126, not 127, and the sign of the packed position is subtracted from
        // it: a negative position gives 127, zero gives 126 and a positive one gives 125.
        params.put(decryptString(126 - (packedPositionForChild < 0 ? -1 : packedPositionForChild == 0 ? 0 : 1), null, null, "").intern(), this.keyValue);
        params.put("timestamp", this.timestamp);
        params.put("signData", this.signData);
        params.put("carExtraInfo", this.carExtraInfo);
        params.put("transactionID", this.transactionId);
        return params;
    }

    /**
     * Produces the same key set as buildSignedParamsWithBizId.
     */
    public final Map<String, String> buildSimpleSignedParams() {
        Map<String, String> params = new HashMap<>();
        params.put("", this.bizId);
        params.put("channelID", this.channelId);
        params.put(decryptString(127 + (ViewConfiguration.getWindowTouchSlop() >> 8), null, null, "").intern(), this.keyValue);
        params.put("timestamp", this.timestamp);
        params.put("signData", this.signData);
        return params;
    }

    /**
     * Unlike most builders, this one carries no channel and no keyValue; it uses appId and userId
     * instead.
     */
    public final Map<String, String> buildUserParams() {
        Map<String, String> params = new HashMap<>();
        params.put("", this.bizId);
        params.put("", this.appId);
        params.put("", this.userId);
        params.put("timestamp", this.timestamp);
        return params;
    }

    /**
     * Builds the same key set as buildBaseParams, with a different platform call adjusting the
     * decode key.
     */
    public final Map<String, String> buildChannelTimeParams() {
        Map<String, String> params = new HashMap<>();
        params.put("", this.bizId);
        params.put("channelID", this.channelId);
        params.put(decryptString(127 + Color.red(0), null, null, "").intern(), this.keyValue);
        params.put("timestamp", this.timestamp);
        return params;
    }

    /**
     * Describes a stored key record rather than a signed request: the timestamp goes out under
     * "createTm", and no channel or signature is included.
     */
    public final Map<String, String> buildKeyInfoParams() {
        Map<String, String> params = new HashMap<>();
        params.put("", this.vehicleId);
        params.put("", this.cardNo);
        params.put("createTm", this.timestamp);
        params.put("keyid", this.keyId);
        params.put("operationAuthority", this.operationAuthority);
        params.put("endDate", this.endDate);
        params.put("keyType", this.keyType);
        return params;
    }

    /**
     * Setters store values as given, including null, without any check, so a builder always
     * reflects the last value set.
     */
    public final void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final void setSignData(String signData) {
        this.signData = signData;
    }

    public final void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public final void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public final void setCarExtraInfo(String carExtraInfo) {
        this.carExtraInfo = carExtraInfo;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public final void setCommand(String command) {
        this.command = command;
    }

    public final void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public final void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public final void setKeyType(String keyType) {
        this.keyType = keyType;
    }

    public final void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public final void setOperationAuthority(String operationAuthority) {
        this.operationAuthority = operationAuthority;
    }

    public final void setAppName(String appName) {
        this.appName = appName;
    }

    public final void setKeyValue(String keyValue) {
        this.keyValue = keyValue;
    }

    /**
     * The one timestamp feeds every builder, so requests built from the same bean share it.
     */
    public final void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public final void setKeyToken(String keyToken) {
        this.keyToken = keyToken;
    }

    /**
     * Static decode state shared by all instances: decryptString reads the table and offset, and
     * the two flags choose which of its inputs it decodes.
     */
    private static char[] decodeTable = "".toCharArray();
    private static boolean useForwardFlag = true;
    private static boolean useReverseFlag = true;
    private static int decodeOffset = 34;

    // Decodes an obfuscated string by reading the input backwards and mapping each element through the decode table.
    private static String decryptString(int key, int[] indices, String decoded, String encoded) {
        // Inputs are converted before the lock is taken; ISO-8859-1 maps each char up to U+00FF to
        // exactly one byte, so the byte count matches the char count.
        try {
            byte[] bytes = null;
            if (encoded != null) {
                bytes = encoded.getBytes("ISO-8859-1");
            }
            char[] chars = null;
            if (decoded != null) {
                chars = decoded.toCharArray();
            }
            // The loop counters live in StateHolderC's static fields rather than in locals, so the
            // lock keeps concurrent decodes from overwriting each other's index and length.
            synchronized (StateHolderC.lock) {
                char[] table = decodeTable;
                int offset = decodeOffset;
                if (useForwardFlag) {
                    // Output position i reads input byte length-1-i, so for a 3-byte input
                    // result[0] comes from bytes[2] and result[2] from bytes[0]. Java bytes are
                    // signed, so a byte of -23 with key 127 reads table[104], and the output char
                    // is that entry minus the offset of 34.
                    char[] result = new char[(StateHolderC.length = bytes.length)];
                    StateHolderC.index = 0;
                    while (StateHolderC.index < StateHolderC.length) {
                        result[StateHolderC.index] = (char) (table[bytes[(StateHolderC.length - 1) - StateHolderC.index] + key] - offset);
                        StateHolderC.index++;
                    }
                    return new String(result);
                } else if (useReverseFlag) {
                    char[] result = new char[(StateHolderC.length = chars.length)];
                    StateHolderC.index = 0;
                    while (StateHolderC.index < StateHolderC.length) {
                        result[StateHolderC.index] = (char) (table[chars[(StateHolderC.length - 1) - StateHolderC.index] - key] - offset);
                        StateHolderC.index++;
                    }
                    return new String(result);
                } else {
                    char[] result = new char[(StateHolderC.length = indices.length)];
                    StateHolderC.index = 0;
                    while (StateHolderC.index < StateHolderC.length) {
                        result[StateHolderC.index] = (char) (table[indices[(StateHolderC.length - 1) - StateHolderC.index] - key] - offset);
                        StateHolderC.index++;
                    }
                    return new String(result);
                }
            }
        } catch (Throwable th) {
            // Any failure here, whether an unsupported encoding, a null input for the chosen
            // branch or an index outside the table, is caught and rethrown unchanged.
            throw rethrow(th);
        }
    }

    /**
     * The cast to T is erased at run time, so the original throwable, checked or not, propagates
     * without being wrapped or declared. The RuntimeException return type only lets callers write
     * throw rethrow(th), so the compiler sees that branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
