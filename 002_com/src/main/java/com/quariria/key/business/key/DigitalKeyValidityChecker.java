/*
 * Declares a callback that reports an AES key as valid with its id, or as invalid.
 */
package com.quariria.key.business.key;

import com.quariria.key.exception.QuaririaException;

public class DigitalKeyValidityChecker {

    public interface Callback {

        void onAESKeyValid(String keyId);

        void onAESKeyInValid(QuaririaException e);

    }
}
