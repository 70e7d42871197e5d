/*
 * Holds one record: an int event type code and a long time value. The type codes fall into five
 * hex ranges, where the high digit names the group (SBM, DD, PD, TC, BC) and the low digit names
 * the event. Instance fields are plain primitives and the class is Serializable, so a record can
 * travel as one serialized object.
 */
package com.quariria.key.multi.business;

import java.io.Serializable;

public class StatisticsTimeModel implements Serializable {

    /**
     * A public static string in package-qualified form; it is not final, so any code can reassign
     * it and every reader sees the last value.
     */
    public static String KEY_SEND_TIME_ACTION = "com.quariria.KEY_SEND_TIME_ACTION";

    /**
     * SBM codes span 0x00 to 0x09 in their own layout: 0x04 is session time and all-time sits at
     * 0x05, whereas other groups use low digit 4 for all-time, so low digits do not match across
     * groups.
     */
    public final static int TYPE_SBM_NOT_FOUND = 0x00;
    public final static int TYPE_SBM_SCAN_TIME = 0x01;
    public final static int TYPE_SBM_CONNECT_TIME = 0x02;
    public final static int TYPE_SBM_AUTH_TIME = 0x03;
    public final static int TYPE_SBM_SESSION_TIME = 0x04;
    public final static int TYPE_SBM_ALL_TIME =  0x05;
    public final static int TYPE_SBM_CONNECT_FAILED =  0x06;
    public final static int TYPE_SBM_CONNECT_RETRY =  0x07;
    public final static int TYPE_SBM_ADVERTISE_TIME =  0x08;
    public final static int TYPE_SBM_DISCONNECT =  0x09;

    /**
     * DD, PD, TC and BC share one layout: low digit 0 not found, 1 scan, 2 connect, 3 auth, 4 all,
     * 5 disconnect, 6 failed, 7 retry, 8 wait random, 9 wait connect, a start; e.g. TC connect
     * time is 0x30 + 2 = 0x32.
     */
    public final static int TYPE_DD_NOT_FOUND = 0x10;
    public final static int TYPE_DD_SCAN_TIME = 0x11;
    public final static int TYPE_DD_CONNECT_TIME = 0x12;
    public final static int TYPE_DD_AUTH_TIME = 0x13;
    public final static int TYPE_DD_ALL_TIME = 0x14;
    public final static int TYPE_DD_DISCONNECT = 0x15;
    public final static int TYPE_DD_CONNECT_FAILED = 0x16;
    public final static int TYPE_DD_CONNECT_RETRY = 0x17;
    public final static int TYPE_DD_WAIT_RANDOM = 0x18;
    public final static int TYPE_DD_WAIT_CONNECT = 0x19;
    public final static int TYPE_DD_START = 0x1a;

    public final static int TYPE_PD_NOT_FOUND = 0x20;
    public final static int TYPE_PD_SCAN_TIME = 0x21;
    public final static int TYPE_PD_CONNECT_TIME = 0x22;
    public final static int TYPE_PD_AUTH_TIME = 0x23;
    public final static int TYPE_PD_ALL_TIME = 0x24;
    public final static int TYPE_PD_DISCONNECT = 0x25;
    public final static int TYPE_PD_CONNECT_FAILED = 0x26;
    public final static int TYPE_PD_CONNECT_RETRY = 0x27;
    public final static int TYPE_PD_WAIT_RANDOM = 0x28;
    public final static int TYPE_PD_WAIT_CONNECT = 0x29;
    public final static int TYPE_PD_START = 0x2a;

    public final static int TYPE_TC_NOT_FOUND = 0x30;
    public final static int TYPE_TC_SCAN_TIME = 0x31;
    public final static int TYPE_TC_CONNECT_TIME = 0x32;
    public final static int TYPE_TC_AUTH_TIME = 0x33;
    public final static int TYPE_TC_ALL_TIME = 0x34;
    public final static int TYPE_TC_DISCONNECT = 0x35;
    public final static int TYPE_TC_CONNECT_FAILED = 0x36;
    public final static int TYPE_TC_CONNECT_RETRY = 0x37;
    public final static int TYPE_TC_WAIT_RANDOM = 0x38;
    public final static int TYPE_TC_WAIT_CONNECT = 0x39;
    public final static int TYPE_TC_START = 0x3a;

    public final static int TYPE_BC_NOT_FOUND = 0x40;
    public final static int TYPE_BC_SCAN_TIME = 0x41;
    public final static int TYPE_BC_CONNECT_TIME = 0x42;
    public final static int TYPE_BC_AUTH_TIME = 0x43;
    public final static int TYPE_BC_ALL_TIME = 0x44;
    public final static int TYPE_BC_DISCONNECT = 0x45;
    public final static int TYPE_BC_CONNECT_FAILED = 0x46;
    public final static int TYPE_BC_CONNECT_RETRY = 0x47;
    public final static int TYPE_BC_WAIT_RANDOM = 0x48;
    public final static int TYPE_BC_WAIT_CONNECT = 0x49;
    public final static int TYPE_BC_START = 0x4a;


    /**
     * Public as well as exposed through accessors; type is not checked against the constants
     * above, so any int is stored as given.
     */
    public int type;
    /**
     * No unit is fixed by this class; time holds whatever long the creator passes.
     */
    public long time;

    public StatisticsTimeModel(int type, long time) {
        this.type = type;
        this.time = time;
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
