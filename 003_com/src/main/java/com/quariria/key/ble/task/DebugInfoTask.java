/*
 * Splits a debug-info payload laid out as a type byte, a length byte and a body, and passes the
 * type and body to DebugLogBusiness. It also offers a lookup of a flags byte from a
 * ProtocolMessage annotation by sequence number.
 */
package com.quariria.key.ble.task;

import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.custom.DebugLogBusiness;
import com.quariria.key.tools.ByteTools;

public final class DebugInfoTask implements Runnable {

    private byte[] data;

    public DebugInfoTask(byte[] data) {
        this.data = data;
    }

    @Override
    public final void run() {

        // Null input or input shorter than three bytes is dropped.
        if (data == null || data.length < 3) {
            return;
        }
        // layout: type byte, length byte, then the payload
        byte userSetType = data[0];
        int userDataLength = ByteTools.byteToInt(data[1]);
        // A declared length longer than the bytes that remain is clamped; for 5 bytes with a
        // length byte of 10, the body becomes 3 bytes.
        if (userDataLength > data.length - 2) {
            userDataLength = data.length - 2;
        }
        byte[] userData = new byte[userDataLength];
        System.arraycopy(data, 2, userData, 0, userDataLength);
        DebugLogBusiness.getInstance().onDebugLogReceived(userSetType, userData);

    }

    /**
     * Leaves data null, so run returns at once.
     */
    public DebugInfoTask() {}

    /**
     * Returns the flags of the first param whose sequence equals seq; with no match it returns the
     * first param's flags, or 0 when there are no params.
     */
    public static byte lookupValue(ProtocolMessage msg, int seq) {
        ProtocolParam[] ps = msg.params();
        for (ProtocolParam p : ps) {
            if (p.sequence() == seq) {
                return p.flags();
            }
        }
        return ps.length > 0 ? ps[0].flags() : 0;
    }
}
