/*
 * Picks the pairing-code scheme from the configured name type, and holds the xor-to-code step and
 * hex decoding that both schemes use.
 */
package com.quariria.key.ble.pairing;

import com.quariria.key.components.dependence.dkble.fastble.data.BleDevice;
import com.quariria.key.config.SDKConfigManager;

import java.util.Arrays;

public final class PairKeyUtils {

    public static int getPairKey(BleDevice bleCommand, String mac) {
        // Name types 2 and 3 use the MAC-hash scheme; every other type uses the HMAC scheme.
        boolean isMacHashPairKey = SDKConfigManager.getBleNameType() == 2
                || SDKConfigManager.getBleNameType() == 3;
        if (isMacHashPairKey) {
            return PairKeyCalculator.computePairKey(bleCommand, mac);
        }
        return HmacPairKey.computeKey(bleCommand);
    }

    static int xorToPairCode(byte[] bytes1, byte[] bytes2) {
        // Expects both arrays to hold at least four bytes, and copies only the first four of
        // bytes1.
        byte[] bytes1Cut = bytes1 == null || bytes1.length == 0 ? new byte[0] : Arrays.copyOf(bytes1, Math.max(0, Math.min(4, bytes1.length)));
        byte[] xorOut = new byte[bytes1Cut.length];
        for (int i = 0; i< bytes1Cut.length; i++) {
            xorOut[i] = (byte) (bytes1Cut[i] ^ bytes2[i]);
        }
        // xorOut[0] is dropped, leaving a 24-bit value of at most 16777215. The modulo and the
        // lift below keep the result between 100000 and 999999. Example: xor bytes 01 00 00 give
        // 65536, which is raised to 165536.
        int rst = ( 0xff & xorOut[3] ) | ( ( 0xff & xorOut[2] ) << 8 ) | ( ( 0xff & xorOut[1] ) << 16 );
        rst = rst % 1000000;
        if (rst < 100000) {
            rst += 100000;
        }
        return rst;
    }

    public static byte[] hexToBytes(String str) {
        byte[] bytes = null;
        // An empty string returns null. An odd trailing character is ignored, and toUpperCase lets
        // lower-case digits decode.
        if (!str.equals("")) {
            str = str.toUpperCase();
            int l = str.length() / 2;
            bytes = new byte[l];
            char[] src = str.toCharArray();
            byte high = 0;
            for (int i = 0; i < l; i++) {
                int j = i << 1;
                high = (byte) "0123456789ABCDEF".indexOf(src[j]);
                bytes[i] = (byte) ((high << 4) | ((byte) "0123456789ABCDEF".indexOf(src[j + 1])));
            }
        }
        return bytes;
    }
}
