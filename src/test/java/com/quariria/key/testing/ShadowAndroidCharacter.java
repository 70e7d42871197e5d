package com.quariria.key.testing;

import android.icu.lang.UCharacter;
import android.text.AndroidCharacter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The platform's native AndroidCharacter.getMirror (ICU's bidi mirroring), which Robolectric does
 * not implement (it answers 0 for every character). Registered for every test in
 * robolectric.properties, so all tests keep one sandbox.
 */
@Implements(AndroidCharacter.class)
public class ShadowAndroidCharacter {

    /**
     * ICU's getMirror works on int code points and returns the character itself when it has no
     * bidi mirror, so unmirrored characters come back unchanged.
     */
    @Implementation
    protected static char getMirror(char ch) {
        return (char) UCharacter.getMirror(ch);
    }
}
