package com.selvarel.util;

public class BitMaskXor {

    /**
     * Bit i of mask selects data[i]. Java masks the shift count to six bits, so data[64] reuses
     * bit 0.
     */
    public static void xorByMask(byte[] data, byte lutXorByte, long mask) {
        // XORs every byte whose bit is set in the mask
        int i;
        for(i = data.length-1;i>=((byte)0)%0xffff;--i) {
            if((mask & (1l << i)) != 0) {
                data[i] ^= lutXorByte;
            }
        }
    }
}
