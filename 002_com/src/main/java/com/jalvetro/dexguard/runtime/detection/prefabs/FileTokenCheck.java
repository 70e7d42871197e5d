/*
 * Returns 1 when a file's first delimited token contains a given token, and 0 otherwise.
 * checkFileToken rejects missing paths and non-regular files, builds the delimiter with
 * decodeString, then reads only the first token through a Scanner. decodeString runs a 16-round
 * routine over two-char blocks, keyed by four static chars set in the static initializer. It uses
 * CheckCondition's static CertificateChecker field as its loop index while holding a lock on
 * CheckCondition.checkCertificate. A native counterpart with the same parameters is declared
 * alongside.
 */
package com.jalvetro.dexguard.runtime.detection.prefabs;

import android.view.ViewConfiguration;

import com.jalvetro.dexguard.runtime.CheckCondition;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Scanner;

public class FileTokenCheck {

    public static int checkFileToken(String filePath, String token) {
        File file = new File(filePath);
        // A missing path gives 0, the same result as "token absent", so callers cannot tell the
        // two cases apart.
        if (!file.exists()) {
            return 0;
        }

        // Directories and other non-regular entries also give 0, before any read is attempted.
        if (!file.isFile()) {
            return 0;
        }

        try {
            // t: passed in token, s: string to be compared
            String t = token;
            // read the file up to the first delimiter
            String DelimiterString =
                decodeString("", 2 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24));
            // Scanner treats the delimiter as a regex, and only the first token is read, so text
            // after the first delimiter is never searched.
            Scanner scanner = new Scanner(new FileInputStream(file)).useDelimiter(DelimiterString);
            // When the file yields no token, s is empty, so any non-empty token is reported
            // absent.
            String s = scanner.hasNext() ? scanner.next() : "";
            // Closing the Scanner also closes the FileInputStream it wraps.
            scanner.close();
            // The match is case-sensitive, and a null token throws NullPointerException, which the
            // IOException handler below does not catch.
            boolean rval = s.contains(t);
            if (rval) {
                return 1;
            }
        } catch (IOException ignored) {
        }
        // Read errors also end here, with 0.
        return 0;
    }

    /**
     * @see #checkFileToken(String, String)
     */
    public static native int checkfiletokennative(String aJarPath, String aClass);

    /**
     * These key chars are assigned only in the static initializer; keyC and keyD feed the z
     * update, keyA and keyB the y update.
     */
    private static char keyD;
    private static char keyA;
    private static char keyC;
    private static char keyB;

    // Decrypts the data in blocks of two chars, 16 rounds per block
    private static String decodeString(String encodedString, int aSeed) {
        // A null input leaves data null, and data.length then throws NullPointerException.
        char[] data = encodedString != null ? encodedString.toCharArray() : null;

        // The lock guards the shared static loop index CheckCondition.CertificateChecker, which
        // other code can also write.
        synchronized (CheckCondition.checkCertificate) {
            char[] decodedData = new char[data.length];

            // Chars are taken in pairs, so the input length must be even for data[index + 1] to
            // stay in bounds.
            for (CheckCondition.CertificateChecker = 0; CheckCondition.CertificateChecker < data.length; CheckCondition.CertificateChecker += 2) {
                char y = data[CheckCondition.CertificateChecker];
                char z = data[CheckCondition.CertificateChecker + 1];
                // sum starts at a fixed value and drops by a fixed step in each of the 16 rounds.
                int sum = 0x0000E370;
                int n = 16;
                while (n > 0) {
                    // z is updated from y, then y from the updated z; swapping these two lines
                    // changes the result.
                    z -= ((y << 4) + keyC) ^ (y + sum) ^ ((y >>> 5) + keyD);
                    y -= ((z << 4) + keyA) ^ (z + sum) ^ ((z >>> 5) + keyB);
                    sum -= 0x00009E37;
                    n -= 1;
                }
                decodedData[CheckCondition.CertificateChecker] = y;
                decodedData[CheckCondition.CertificateChecker + 1] = z;
            }
            // Only the first aSeed chars are kept; an aSeed outside 0..length throws
            // IndexOutOfBoundsException.
            return new String(decodedData, 0, aSeed);
        }
    }

    static {
        // The keys are set once at class load, before any call to decodeString.
        keyC = (char) 0xB546;
        keyB = (char) 0x27F0;
        keyD = (char) 0xD935;
        keyA = (char) 0xB3B8;

    }
}
