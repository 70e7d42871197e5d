/*
 * Holds shared status code strings; the two numbered codes are public non-final statics, and
 * placeholderCode is a null constant.
 */
package com.quariria.key.components.implementation.common;

public final class ResultCodes {
    public static final String placeholderCode = null;

    public static String statusCodeOne = "001013001";
    public static String statusCodeTwo = "001013002";

}
