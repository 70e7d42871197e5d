/*
 * Contract for turning an object into bytes and back, either as a standalone array or through a
 * shared ByteBuffer.
 */
package com.quariria.security.internal;

import java.nio.ByteBuffer;

interface IMarshallable {
    public byte[] marshall();
    public void marshall(ByteBuffer buf);
    public void unmarshall(byte[] buf);
    public void unmarshall(ByteBuffer buf);
}
