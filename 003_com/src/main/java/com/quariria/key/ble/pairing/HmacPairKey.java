/*
 * Turns a scanned device's advertising data into a six-digit pairing code by HMAC-SHA256 and xor.
 * The HMAC runs over a constant key and the constant FIXED_MESSAGE, so only the four bytes read
 * from the scan record differ between devices. PairKeyUtils.xorToPairCode folds the two into the
 * code.
 */
package com.quariria.key.ble.pairing;

import com.quariria.key.components.dependence.dkble.fastble.data.BleDevice;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.ble.util.LegacyVersionUtil;
import com.quariria.key.tools.ByteTools;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA256 方式计算配对码
 */
class HmacPairKey {

    /**
     * 钥匙服务固定值
     */
    private static final byte[] FIXED_MESSAGE = new byte[17];

    /**
     * 根据输入计算配对码
     *
     * @param bleCommand 扫描到的设备数据
     * @return 配对码，数据为空时返回 -1
     */
    static int computeKey(BleDevice bleCommand) {
        // A missing scan record yields -1, which getPairKey returns unchanged.
        if (bleCommand.getScanRecord() == null) {
            return -1;
        }

        byte[] data = bleCommand.getScanRecord();

        byte[] random = new byte[4];
        if (!LegacyVersionUtil.isLegacyVersion(bleCommand)) {
            // Stops at the first 0x06 0xFF pair (a length byte followed by the
            // manufacturer-specific AD type) that has four bytes after it. With no such pair,
            // random keeps its newly allocated contents.
            for (int i = 0; i + 1 < data.length; i++) {
                if (data[i] == 0x06 && (data[i + 1] & 0xff) == 0xff
                        && i + 2 + random.length <= data.length) {
                    System.arraycopy(data, i + 2, random, 0, random.length);
                    LogUtils.d(HmacPairKey.class, "get random ==[" + ByteTools.hexBytes2String(random) + "]==" + (data[i + 1] & 0xff));
                    break;
                }
            }
        } else {
            // 老钥匙版本提取ID
            random = LegacyVersionUtil.extractPin(data);
        }

        // 获取id存4个字节的byte[]
        byte[] sendpairbyte = new byte[4];
        // pairkey转成int
        int pairkey;
        // The legacy extractor may return fewer than four bytes, so one- and two-byte ids are
        // widened separately; any other length reads four bytes.
        if (random.length == 1) {
            pairkey = random[0] & 0xFF;
        } else if (random.length == 2) {
            pairkey = random[0] & 0xFF | random[1] << 8 & 0xFF00;
        } else {
            // The bytes are assembled little-endian here and written back big-endian below, which
            // reverses them: random {01,02,03,04} gives pairkey 0x04030201 and sendpairbyte
            // {04,03,02,01}.
            pairkey = random[0] & 0xFF | random[1] << 8 & 0xFF00 | random[2] << 16 & 0xFF0000
                    | random[3] << 24 & 0xFF000000;
        }

        // 将int值按大端序写入4个字节的byte[]
        sendpairbyte[0] = (byte) (pairkey >>> 24);
        sendpairbyte[1] = (byte) (pairkey >> 16);
        sendpairbyte[2] = (byte) (pairkey >> 8);
        sendpairbyte[3] = (byte) pairkey;

        byte[] tempbyte = PairKeyUtils.hexToBytes("YOUR_HMAC_KEY_HEX");
        // HMACout holds 32 bytes, but only its first four take part in the xor.
        byte[] HMACout = hmacSha256(tempbyte, FIXED_MESSAGE);

        int pairKey = PairKeyUtils.xorToPairCode(HMACout, sendpairbyte);
        return pairKey;
    }

    /**
     * HMAC-SHA-256 算法进行加密
     *
     * @param keyByte 密钥
     * @param valueBytes 待加密的参数
     * @return byte[] 加密后的参数
     */
    private static byte[] hmacSha256(byte[] keyByte, byte[] valueBytes) {
        try {
            // Prepare HMAC_SHA256 secret key.
            Mac sha256_HMAC = Mac.getInstance("HMACSHA256");
            SecretKeySpec keySpec = new SecretKeySpec(keyByte, "HMACSHA256");
            sha256_HMAC.init(keySpec);
            return sha256_HMAC.doFinal(valueBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
