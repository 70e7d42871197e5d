/*
 * Decodes a little-endian message: a leading short is skipped, then a length-prefixed string, two
 * length-prefixed byte arrays and a trailing int.
 */
package com.quariria.security.parser;

public final class Protocol {

    public static final class Message2 extends ByteReader {

        public byte[] headerBytes;

        public byte[] bodyBytes;

        public int value;

        public String text;

        @Override
        public final void setData(byte[] data) {
            super.setData(data);
            // The reads must follow the wire order, because each read moves the buffer position
            // for the next.
            this.text = this.readString();
            this.headerBytes = super.readBytes();
            this.bodyBytes = super.readBytes();
            this.value = super.readInt();
        }

    }
}
