/*
 * Holds one int constant for writes, read statically without creating an instance.
 */
package com.quariria.key.components.dependence.dkble.fastble.data;

public class BleWriteState {

    public final static int DATA_WRITE_SINGLE = 1; //待写入指令数为1个
}
