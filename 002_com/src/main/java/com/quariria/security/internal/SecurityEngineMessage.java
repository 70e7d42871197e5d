/*
 * Defines message types that convert between fields and bytes using the push and pop helpers
 * inherited from Marshallable. Fields are written and read in a fixed order, so writer and reader
 * must agree field by field. PEncryptData and PApiCallExecuted read their fields here, PTAResponse
 * writes and reads, and MediaNetworkInfo only writes.
 */
package com.quariria.security.internal;

import java.util.ArrayList;

public class SecurityEngineMessage {

    static public class PEncryptData extends Marshallable {

        /// Params
        public String keyId;
        public byte[] data;
        public byte[] iv;
        public int mode;

        @Override
        public byte[] marshall() {
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] buf) {
            super.unmarshall(buf);

            // Fields are read as keyId, data, iv, mode; changing this order would misread every
            // field after the change.
            keyId = popString16UTF8();
            data = popBytes();
            iv = popBytes();
            mode = popInt();

        }
    }

    static public class PApiCallExecuted extends Marshallable {

        /// Params
        public int error;
        public String api;
        public String result;

        @Override
        public byte[] marshall() {
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] buf) {
            super.unmarshall(buf);

            // Read order is error, api, result, and it must match the order the sender wrote them
            // in.
            error = popInt();
            api = popString16UTF8();
            result = popString16UTF8();

        }
    }

    public static class PTAResponse extends Marshallable {

        public int code;
        public byte[] data;

        /**
         * Pushes code then data into the caller's buffer, the same order unmarshall pops them, and
         * returns that buffer's marshalled bytes.
         */
        public byte[] marshall(Marshallable buf) {
            buf.pushInt(code);
            buf.pushBytes(data);
            return buf.marshall();
        }

        @Override
        public void unmarshall(byte[] buf) {
            super.unmarshall(buf);

            code = popInt();
            data = popBytes();
        }
    }

    public static class MediaNetworkInfo extends Marshallable {

        String localIp4 = "";
        String gatewayIp4 = "";
        String localIp6 = "";
        String gatewayIp6 = "";
        int networkType;
        int networkSubtype;
        int signalLevel;
        int rssi;
        int asu;
        String ssid = "";
        String bssid = "";
        /**
         * Null is allowed here; marshall sends an empty list in its place.
         */
        ArrayList<String> dnsList = null;

        public void marshall(Marshallable buf) {
            // The four address strings are pushed without a null check, so each must be non-null;
            // getBytes uses the platform default charset.
            buf.pushBytes(localIp4.getBytes());
            buf.pushBytes(gatewayIp4.getBytes());
            buf.pushBytes(localIp6.getBytes());
            buf.pushBytes(gatewayIp6.getBytes());

            buf.pushInt(networkType);
            buf.pushInt(networkSubtype);
            buf.pushInt(signalLevel);
            buf.pushInt(rssi);
            buf.pushInt(asu);

            // A null ssid or bssid is sent as an empty byte array, so the field count and order
            // stay fixed.
            if (null != ssid && ssid instanceof String) {
                buf.pushBytes(ssid.getBytes());
            } else {
                buf.pushBytes("".getBytes());
            }

            if (null != bssid) {
                buf.pushBytes(bssid.getBytes());
            } else {
                buf.pushBytes("".getBytes());
            }

            if (null != dnsList) {
                buf.pushStringArray(dnsList);
            } else {
                buf.pushStringArray(new ArrayList<>());
            }
        }

        @Override
        public byte[] marshall() {
            // Pushes every field into this object itself before super.marshall() returns the
            // bytes.
            marshall(this);
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] buf) {
        }
    }
}
