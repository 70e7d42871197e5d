/*
 * Runs a fixed chain of additions when the class initializes, moving values between the two static
 * fields and reducing each sum modulo 128.
 */
package com.jalvetro.dexguard.runtime.detection;

/**
 * This class updates its counter state when it is initialized.
 */
final class ValuesSwitchMaps {
    private static int counter = 0;
    private static int state = 1;

    static {
        {
            int i = counter;
            int i2 = 2 % 2;
            // (i & 95) + (i | 95) equals i + 95, so from counter 0 this gives state 95.
            int i3 = (i & -(-95)) + (i | -(-95));
            state = i3 % 128;
            if (i3 % 2 == 0) {
            }
        }
        {
            int i4 = state;
            int i5 = 2 % 2;
            // Again a plain sum: 95 + 33 = 128, so counter becomes 0.
            int i6 = (i4 & 33) + (i4 | 33);
            counter = i6 % 128;
            if (i6 % 2 != 0) {
            }
        }
        {
            int i7 = state;
            // XOR plus the shifted AND is addition: 95 + 99 = 194, so counter ends at 66.
            int i9 = (i7 ^ -(-99)) + ((i7 & -(-99)) << 1);
            counter = i9 % 128;
            if (i9 % 2 != 0) {
            }
        }
    }
}
