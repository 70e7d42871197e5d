/*
 * getPropertyJava looks up a class and a declared method taking one String by decoded names, makes
 * the method accessible and calls it statically. It returns the String that method produces, or
 * null on any failure. decodeString hands key, data and seed to onAttack.values for a first pass.
 * It then XORs each char from index 4 onward with one of the first four chars and with (index − 4)
 * times the key. Only the chars after that four-char prefix are returned. The loop state lives in
 * onAttack's static fields, guarded by a lock on the onAttack.values field.
 */
package com.jalvetro.dexguard.runtime.detection.prefabs;

import android.view.KeyEvent;
import android.widget.ExpandableListView;

import com.jalvetro.dexguard.runtime.onAttack;

import java.lang.reflect.Method;

public class Props {

    /**
     * @see #getPropertyJava(String).
     */
    public native static String getPropertyNative(String lutedParam1);

    /**
     * @see #getPropertyNative(String).
     */
    public static String getPropertyJava(String lutedParam1) {
        String resultString;
        Method setValMethod;
        try {
            Class sysP = Class.forName(decodeString("", KeyEvent.getDeadChar(0, 0)));
            setValMethod = sysP.getDeclaredMethod(decodeString("", 1 + ExpandableListView.getPackedPositionChild(0l)),String.class);
            // getDeclaredMethod can return a non-public method, so access is enabled before the
            // call.
            setValMethod.setAccessible(true);
            // A null receiver means a static method; a non-String result throws ClassCastException
            // and leads to null.
            resultString = (String) setValMethod.invoke(null,lutedParam1);
        } catch (Exception e) {
            // Null stands both for any reflection failure and for a null return from the invoked
            // method.
            return null;
        }
        return resultString;
    }

    private static String decodeString(final String encodedString, final int seed) {
        char[] data = encodedString != null ? encodedString.toCharArray() : null;

        synchronized (onAttack.values) {
            // The first pass must give at least four chars, or the final String constructor gets a
            // negative count and throws.
            char[] decrypted = onAttack.values(key, data, seed);

            onAttack.checkCertificate = 4;
            while (onAttack.checkCertificate < decrypted.length) {
                onAttack.valueOf = onAttack.checkCertificate - 4;
                // For example, at index 6 the char is XORed with decrypted[2] and with 2 * key,
                // narrowed to 16 bits.
                decrypted[onAttack.checkCertificate] = (char) (decrypted[onAttack.checkCertificate] ^ decrypted[onAttack.checkCertificate % 4] ^ onAttack.valueOf * key);
                onAttack.checkCertificate++;
            }
            // The four leading chars are used only as mixing values and are dropped from the
            // result.
            return new String(decrypted, 4, decrypted.length - 4);
        }
    }

    private static long key;

    static {
        // The key is set once at class load, before any decode.
        key = -769443163504284686L;
    }
}
