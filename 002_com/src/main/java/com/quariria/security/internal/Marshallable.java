package com.quariria.security.internal;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * 与安全引擎native层交换的消息缓冲：小端序，int为4字节，字节串和字符串以2字节长度开头，
 * 字符串数组以4字节个数开头. Fields are pushed before marshall() and popped, in the same order,
 * after unmarshall().
 */
public class Marshallable implements IMarshallable {

    private static final int INITIAL_CAPACITY = 256;

    private ByteBuffer buffer;

    public Marshallable() {
        buffer = ByteBuffer.allocate(INITIAL_CAPACITY).order(ByteOrder.LITTLE_ENDIAN);
    }

    @Override
    public byte[] marshall() {
        byte[] out = new byte[buffer.position()];
        ByteBuffer copy = buffer.duplicate();
        copy.flip();
        copy.get(out);
        return out;
    }

    @Override
    public void marshall(ByteBuffer buf) {
        buf.put(marshall());
    }

    @Override
    public void unmarshall(byte[] buf) {
        buffer = ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN);
    }

    @Override
    public void unmarshall(ByteBuffer buf) {
        buffer = buf.slice().order(ByteOrder.LITTLE_ENDIAN);
    }

    public void pushInt(int value) {
        ensure(4);
        buffer.putInt(value);
    }

    public void pushBytes(byte[] value) {
        byte[] data = null == value ? new byte[0] : value;
        if (data.length > 0xFFFF) {
            throw new BufferOverflowException();
        }
        ensure(2 + data.length);
        buffer.putShort((short) data.length);
        buffer.put(data);
    }

    private void pushString16(String value) {
        pushBytes(null == value ? null : value.getBytes(StandardCharsets.UTF_8));
    }

    public void pushStringArray(List<String> values) {
        int size = null == values ? 0 : values.size();
        ensure(4);
        buffer.putInt(size);
        for (int i = 0; i < size; i++) {
            pushString16(values.get(i));
        }
    }

    public int popInt() {
        return buffer.getInt();
    }

    public byte[] popBytes() {
        int length = buffer.getShort() & 0xFFFF;
        byte[] data = new byte[length];
        buffer.get(data);
        return data;
    }

    public String popString16UTF8() {
        return new String(popBytes(), StandardCharsets.UTF_8);
    }

    private void ensure(int more) {
        if (buffer.remaining() >= more) {
            return;
        }
        int capacity = Math.max(buffer.capacity() * 2, buffer.position() + more);
        ByteBuffer bigger = ByteBuffer.allocate(capacity).order(ByteOrder.LITTLE_ENDIAN);
        buffer.flip();
        bigger.put(buffer);
        buffer = bigger;
    }
}
