/*
 * Payload naming one key by keyId; the setter returns this so the payload can be built in one
 * expression.
 */
package com.quariria.key.components.implementation.http.bean;

import java.io.Serializable;

public class SharedKpreBean implements Serializable {
    public String keyId;

    public SharedKpreBean setKeyId(String keyId) {
        this.keyId = keyId;
        return this;
    }
}
