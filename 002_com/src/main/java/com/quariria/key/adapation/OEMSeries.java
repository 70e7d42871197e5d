/*
 * Vehicle maker series that OEMAdaptionLayer chooses from the current app ID.
 */
package com.quariria.key.adapation;

public enum OEMSeries {
    GAC, GAC_AFTER, FAW, CHERY, ZOTYE, ENOVATE
}
