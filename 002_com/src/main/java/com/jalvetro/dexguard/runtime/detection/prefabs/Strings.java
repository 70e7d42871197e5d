/*
 * hasSubstring returns 1 as soon as mString contains any element of mSubstrings, checked in order,
 * and 0 otherwise; a native counterpart is declared alongside.
 */
package com.jalvetro.dexguard.runtime.detection.prefabs;

public class Strings {
    public static int hasSubstring(String mString, String[] mSubstrings) {
        for (int i = 0; i < mSubstrings.length; i++)
            if (mString.contains(mSubstrings[i]))
                return 1;

        // An empty array gives 0; a null mString throws NullPointerException once the array is
        // non-empty.
        return 0;
    }

    /**
     * @see #hasSubstring(String, String[]).
     */
    public native static int hasSubstringNative(String s, String[] substrings);
}
