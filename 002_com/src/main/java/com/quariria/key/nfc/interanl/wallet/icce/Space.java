/*
 * Declares an empty public class with no fields or methods.
 */
package com.quariria.key.nfc.interanl.wallet.icce;

public class Space {
}
