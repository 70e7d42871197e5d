/*
 * Decrypts an input stream in 8-byte blocks with a keyed round function, chains blocks when mode
 * is 3, and drops the padding from the last block. The constructor derives four round keys from
 * key[0], key[1] and seed. read, skip and available go through fillBlock, which loads and decrypts
 * a block only after the previous one is used up. fillBlock holds one lookahead byte in nextByte
 * to detect the last block.
 */
package com.selvarel.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class TeaInputStream extends FilterInputStream {
    /**
     * The expression is about 40503 before the cast; narrowing to short wraps it to -25033, which
     * is widened back to int in every round.
     */
    private static final short DELTA = (short)
            ((Math.sqrt(5) - 1) * Math.pow(2, 15));
    private int key0;
    private int key1;
    private byte[] block;
    private int mode;
    private byte[] iv;
    private int nextByte;
    private int key2;
    private int key3;
    private byte[] chain;
    private int blockPos;
    private int blockLen;
    private int rounds;

    public TeaInputStream(InputStream in, int[] key, int seed, byte[] iv,
                          int rounds, int mode) throws IOException {
        super(in);
        this.nextByte = Integer.MAX_VALUE;
        this.block = new byte[8];
        this.iv = new byte[8];
        // Clamped to 5..16, so 3 becomes 5 and 20 becomes 16.
        this.rounds = Math.min(Math.max(rounds, 5), 16);
        this.mode = mode;
        this.blockPos = 8;
        this.blockLen = 8;
        // Only mode 3 uses the iv, and then the array passed in needs at least 8 bytes; other
        // modes never read it.
        if (mode == 3) {
            System.arraycopy(iv, 0, this.iv, 0, 8);
        }
        chain = new byte[8];
        // K packs key[0] as its high 32 bits and key[1] as its low 32 bits, so key needs at least
        // two elements.
        long K = (key[0] & 0xFFFFFFFFL) << 32
                | (key[1] & 0xFFFFFFFFL);
        // With seed 0, all four round keys come from K and DELTA; otherwise seed is multiplied
        // into key1 and XORed into key2. In both branches, key0 is the low half of K.
        if (seed == 0) {
            this.key0 = (int) K;
            key1 = (int) (((K >> 3) * DELTA) >> 32);
            key2 = (int) (K >> 32);
            key3 = (int) ((K >> 3) + DELTA);
        } else {
            this.key0 = (int) K;
            key1 = (int) K * seed;
            key2 = (int) K ^ seed;
            key3 = (int) (K >> 32);
        }
    }

    public final int read() throws IOException {
        fillBlock();
        if (blockPos >= blockLen)
            return -1;
        return block[blockPos++] & 0xFF;
    }

    public final int read(byte[] out, int off, int len) throws IOException {
        for (int i = off, end = i + len; i < end; ) {
            fillBlock();
            if (blockPos >= blockLen) {
                if (i == off)
                    return -1;
                return len - (end - i);
            }
            out[i++] = block[blockPos++];
        }
        return len;
    }

    public final long skip(long n) throws IOException {
        long i;
        for (i = 0; i < n && read() != -1; i++) {
        }
        return i;
    }

    public final int available() throws IOException {
        fillBlock();
        return blockLen - blockPos;
    }

    public final boolean markSupported() {
        return false;
    }

    private final void decryptBlock() {
        if (mode == 3) {
            // The ciphertext is saved before decryption overwrites block, because it becomes the
            // iv for the next block.
            System.arraycopy(block, 0, chain, 0, block.length);
        }
        // The bytes are read big-endian into two 32-bit halves.
        int v0 = block[0] << 24 & 0xFF000000
                | block[1] << 16 & 0xFF0000
                | block[2] << 8 & 0xFF00
                | block[3] & 0xFF;
        int v1 = block[4] << 24 & 0xFF000000
                | block[5] << 16 & 0xFF0000
                | block[6] << 8 & 0xFF00
                | block[7] & 0xFF;
        for (int i = 0; i < rounds; i++) {
            // Round i uses (rounds - i) times DELTA, so the multiplier counts down from rounds to
            // 1; v1 is undone with key2 and key3 before v0 is undone with key0 and key1.
            v1 -= ((v0 + (rounds - i) * DELTA) ^ (v0 << 4) + key2) ^ (v0 >>> 5) + key3;
            v0 -= ((v1 + (rounds - i) * DELTA) ^ (v1 << 4) + key0) ^ (v1 >>> 5) + key1;
        }
        block[0] = (byte) (v0 >> 24);
        block[1] = (byte) (v0 >> 16);
        block[2] = (byte) (v0 >> 8);
        block[3] = (byte) v0;
        block[4] = (byte) (v1 >> 24);
        block[5] = (byte) (v1 >> 16);
        block[6] = (byte) (v1 >> 8);
        block[7] = (byte) v1;
        // Mode 3 chains each block with the previous ciphertext block
        if (mode == 3) {
            for (int i = 0; i < 8; i++) {
                // XORs with the previous ciphertext block, or with the initial iv for the first
                // block, before the saved ciphertext replaces iv.
                block[i] = (byte) (block[i] ^ iv[i]);
            }
            System.arraycopy(chain, 0, iv, 0, chain.length);
        }
    }

    private final int fillBlock() throws IOException {
        if (nextByte == Integer.MAX_VALUE)
            nextByte = in.read();
        if (blockPos == 8) {
            block[0] = (byte) nextByte;
            // A final block whose last byte is 0 is returned whole, and the following read lands
            // here and throws instead of ending.
            if (nextByte < 0)
                throw new IllegalStateException("unexpected block size");
            int len = 1;
            int count;
            while ((count = in.read(block, len, 8 - len)) > 0 &&
                    (len += count) < 8) {
            }
            if (len < 8)
                throw new IllegalStateException("unexpected block size");
            decryptBlock();
            // The lookahead decides whether this block is the last; for example, a final byte of 3
            // gives blockLen 5.
            nextByte = in.read();
            blockPos = 0;
            // The last block carries its padding length in its final byte
            blockLen = (nextByte < 0) ? (8 - (block[7] & 255)) : 8;
        }
        return blockLen;
    }
}
