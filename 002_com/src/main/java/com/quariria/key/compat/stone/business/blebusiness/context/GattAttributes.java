/*
 * Declares an empty, deprecated class with no fields or methods.
 */
package com.quariria.key.compat.stone.business.blebusiness.context;

@Deprecated
public class GattAttributes {
}
