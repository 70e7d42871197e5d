/*
 * Holds only a private logging tag constant and has no other members.
 */
package com.quariria.key.business.init;

public class ExtraFeature {
    private static final String TAG = "ExtraFeature";
}
