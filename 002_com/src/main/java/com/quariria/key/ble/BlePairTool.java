/*
 * Declares a public class with no members of its own.
 */
package com.quariria.key.ble;

public class BlePairTool {
}
