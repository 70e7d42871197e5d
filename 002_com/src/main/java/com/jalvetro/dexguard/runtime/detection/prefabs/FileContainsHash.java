package com.jalvetro.dexguard.runtime.detection.prefabs;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileContainsHash {
    public static int fileContainsSuffixHash(final String filePath,
        final int hashShift, final long hashMask, final long[] hashes) {
        long rollingHash = 0L;
        try (InputStream inputStream = new BufferedInputStream(new FileInputStream(filePath))) {
            int inputValue;
            // While not EOF
            while ((inputValue = inputStream.read()) != -1) {
                // Compute the rolling hash
                rollingHash = ((rollingHash << hashShift) ^ inputValue) & hashMask;
                // For each hash we want to find
                for (int hashIndex = 0; hashIndex < hashes.length; ++hashIndex) {
                    // If we find a match, we return the position of the match plus one
                    if (rollingHash == hashes[hashIndex]) {
                        return hashIndex + 1;
                    }
                }
            }
        } catch (IOException ignored) {
        }
        // The hash was never found
        return 0;
    }

    /**
     * @see #fileContainsSuffixHash(String, int, long, long[]).
     */
    public native static int fileContainsSuffixHashNative(String filePath, int hashShift, long hashMask, long[] hashes);
}
