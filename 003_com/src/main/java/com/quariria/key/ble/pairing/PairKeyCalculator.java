/*
 * Derives a six-digit pairing code from the device MAC. The MAC is hashed twice with SHA-256, and
 * the first four bytes of the result are xored with four bytes read from the scan record. Without
 * a scan record the result is -1.
 */
package com.quariria.key.ble.pairing;

import androidx.annotation.NonNull;

import com.quariria.key.components.dependence.dkble.fastble.data.BleDevice;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.util.TextUtils;

public class PairKeyCalculator {

    static int computePairKey(BleDevice bleCommand, String mac) {
        if (bleCommand.getScanRecord() == null) {
            return -1;
        }
        // A non-empty mac argument overrides the address reported in the scan result.
        byte[] macBytes = TextUtils.isNotEmpty(mac) ? macToBytes(mac) : macToBytes(bleCommand.getMac());
        byte[] data = bleCommand.getScanRecord();
        byte[] random = new byte[4];

        int randomLen = -1;
        // Unlike HmacPairKey, this scan never stops early, so the last 0x06 0xFF pair wins;
        // randomLen is the index just after its 0xFF.
        for (int i = 1; i < data.length; i++) {
            if ((data[i] & 0xff) == 0xff && (data[i - 1] & 0xff) == 0x06) {
                randomLen = i + 1;
            }
        }

        // If no pair was found or fewer than four bytes follow it, random keeps its allocated
        // contents and the xor still runs.
        if (randomLen > 0 && randomLen + random.length <= data.length) {
            System.arraycopy(data, randomLen, random, 0, 4);
            LogUtils.d(PairKeyCalculator.class, "random =====" + ByteTools.hexBytes2String(random));
        }

        int pairKey = PairKeyUtils.xorToPairCode(macBytes, random);
        LogUtils.d(PairKeyCalculator.class, "pairKey=====" + pairKey);
        return pairKey;
    }

    private static byte[] macToBytes(String mac) {
        mac = mac.replaceAll(":", "");
        LogUtils.d(PairKeyCalculator.class,"device mac address  =====" + mac);
        String doubleHashMac = hashMacTwice(mac);
        return ByteTools.hexStringToBytes(doubleHashMac);
    }

    /**
     * 根据mac地址得到需要异或的字符串
     * 双次哈希
     *
     * @param mac 形如 11:22:33:AA:BB:CC 的字符串
     * @return 两次 SHA-256 后的字符串
     */
    private static String hashMacTwice(@NonNull String mac) {
        String rst = null;
        if (mac.contains(":")) {
            mac = mac.replaceAll(":", "");
        }
        // 先转换为 byte数组
        byte[] macBytesOut = ByteTools.hexStringToBytes(mac);
        System.out.println("macBytes = " + ByteTools.hexBytes2String(macBytesOut));
        // 哈希
        String sha256 = ByteTools.getSHA256(macBytesOut);
        System.out.println("sha256 1 = " + sha256);
        //再次转换为 byte 数组
        byte[] sha256BytesOut = ByteTools.hexStringToBytes(sha256);
        System.out.println("sha256 1 bytes = " + ByteTools.hexBytes2String(sha256BytesOut));
        // 再次哈希
        rst = ByteTools.getSHA256(sha256BytesOut);
        return rst;
    }
}
