/*
 * Mutable holder for three byte arrays passed together as key material, for example to
 * KeyOperator.requestWithKeys. Each setter stores the array reference it is given and each getter
 * returns that same reference, with no copying or validation, so later changes to a caller's array
 * show through.
 */
package com.quariria.key.certificate;

/**
 * Object for Key.
 */
@SuppressWarnings("WeakerAccess")
public final class KeyMaterialParams {

    private byte[] part1;
    private byte[] part2;
    private byte[] part3;

    public final byte[] getPart1() {
        return this.part1;
    }

    public final void setPart1(byte[] value) {
        this.part1 = value;
    }

    public final byte[] getPart2() {
        return this.part2;
    }

    public final void setPart2(byte[] value) {
        this.part2 = value;
    }

    public final byte[] getPart3() {
        return this.part3;
    }

    public final void setPart3(byte[] value) {
        this.part3 = value;
    }
}
