/*
 * Declares a native string hash that continues from a passed-in starting hash value.
 */
package com.jalvetro.dexguard.runtime.detection.prefabs;

public class Hashes {

    public native static int hashSdbm(String s, int hash);

}
