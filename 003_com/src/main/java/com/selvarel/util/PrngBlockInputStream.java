/*
 * Decodes an input stream block by block: each block of 4 to 8 bytes is XORed with bytes from a
 * multiply-with-carry generator seeded from the keys, and the final byte of the last block gives
 * how many padding bytes to drop. read, skip and available all go through fillBlock, which refills
 * buf only after every byte of the current block has been handed out. fillBlock keeps one byte of
 * lookahead in nextByte to tell when the current block is the last.
 */
package com.selvarel.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class PrngBlockInputStream extends FilterInputStream {
    private final int blockSize;
    /**
     * Integer.MAX_VALUE marks that no lookahead byte has been read yet; otherwise this holds the
     * byte after the current block, or -1 at end of input.
     */
    private int nextByte;
    private long[] values;
    private long[] carries;
    private short stateIndex;
    private byte[] buf;
    private int bufPos;
    private int bufLen;

    public PrngBlockInputStream(InputStream in, int key1, int key2, short blockSize, int salt, int scrambleBits)
            throws IOException {
        super(in);
        this.nextByte = Integer.MAX_VALUE;
        // Clamped to 4..8 so that one 64-bit word supplies the whole keystream for a block; for
        // example, 2 becomes 4 and 12 becomes 8.
        this.blockSize = Math.min(Math.max((int) blockSize, 4), 8);
        buf = new byte[this.blockSize];
        this.values = new long[4];
        this.carries = new long[4];
        // Starting with bufPos equal to blockSize makes the first fillBlock load a block.
        this.bufPos = this.blockSize;
        this.bufLen = this.blockSize;
        // Each seed input is XORed with scrambleBits before expansion; mixState indexes both
        // arrays modulo 4, so each must hold at least four words.
        values = SeedExpander.expand(key1 ^ scrambleBits, this.blockSize ^ scrambleBits);
        carries = SeedExpander.expand(key2 ^ scrambleBits, salt ^ scrambleBits);
    }

    public final int read() throws IOException {
        fillBlock();
        if (bufPos >= bufLen)
            return -1;
        return buf[bufPos++] & 0xFF;
    }

    public final int read(byte[] out, int off, int len) throws IOException {
        for (int i = off, end = i + len; i < end; ) {
            fillBlock();
            if (bufPos >= bufLen) {
                if (i == off)
                    return -1;
                // When the stream ends partway through a request, this returns the number of bytes
                // copied so far, and returns -1 only when nothing was copied.
                return len - (end - i);
            }
            out[i++] = buf[bufPos++];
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
        return bufLen - bufPos;
    }

    public final boolean markSupported() {
        return false;
    }

    private final void mixState() {
        // Multiply-with-carry step over the value and carry words
        long[] values = this.values;
        long[] carries = this.carries;
        int idx = this.stateIndex;
        // X comes from the word at idx, but the carry stored at (idx+3)%4 is computed from that
        // slot's old value; both use the old carry at (idx+2)%4.
        long X = (values[idx % 4] * 2147483085L + carries[(idx + 2) % 4]) % 2147483647L;
        carries[(idx + 3) % 4] = (values[(idx + 3) % 4] * 2147483085L + carries[(idx + 2) % 4]) / 2147483647L;
        values[(idx + 3) % 4] = X;
        // XOR keystream into buffer
        for (int i = 0; i < blockSize; i++) {
            // Byte i is XORed with bits 8i to 8i+7 of the word at stateIndex, which differs from
            // the slot just rewritten; because blockSize is at most 8, the shifts stay within 64
            // bits.
            buf[i] = (byte) (buf[i] ^ (this.values[this.stateIndex] >> (i << 3) & 255));
        }
        // Advance state
        this.stateIndex = (short) ((this.stateIndex + 1) % 4);
    }

    private final int fillBlock() throws IOException {
        if (nextByte == Integer.MAX_VALUE)
            nextByte = in.read();
        if (bufPos == blockSize) {
            buf[0] = (byte) nextByte;
            // Reaching a block boundary with no input left throws, so a final block whose last
            // byte is 0 is returned whole and the next read throws instead of ending.
            if (nextByte < 0)
                throw new IllegalStateException("unexpected block size");
            int readBytes = 1;
            int count;
            while ((count = in.read(buf, readBytes, blockSize - readBytes)) > 0 &&
                    (readBytes += count) < blockSize) {
            }
            if (readBytes < blockSize)
                throw new IllegalStateException("unexpected block size");
            mixState();
            // The lookahead byte is read before bufLen is set, because only an end-of-input
            // lookahead marks this block as the last one; with blockSize 8 and a final byte of 3,
            // bufLen becomes 5.
            nextByte = in.read();
            bufPos = 0;
            // The last block carries its padding length in its final byte
            bufLen = (nextByte < 0) ? (blockSize - (buf[blockSize - 1] & 255)) : blockSize;
        }
        return bufLen;
    }
}
