/*
 * Maps each personalization setting to its index in the profile bit string, chosen by the series
 * that OEMAdaptionLayer.getSeries() reports. Each getter switches on the series and returns -1 for
 * any series it does not list, and getBitAt treats that as out of range. The passive-entry,
 * passive-lock and leave-car warning getters are static and cover three series. The welcome,
 * near-unlock and leave-lock getters are instance methods and cover two.
 */
package com.quariria.key.business.personalization;

import com.quariria.key.adapation.OEMAdaptionLayer;

public class PersonProfileBitHelper {

    /**
     * 获取被动解锁(无钥匙进入)设置项的bit位
     */
    public static int getPassiveEntryBit() {
        switch (OEMAdaptionLayer.getSeries()) {
            case FAW:
                return 3;
            case GAC:
                return 3;
            case GAC_AFTER:
                return 4;
            default:
                return -1;
        }
    }

    /**
     * 获取被动闭锁设置项的bit位
     */
    public static int getPassiveLockBit() {
        // In the third series passive lock and passive entry share index 4, and in unlisted series
        // both are -1. executeAnalyticsOps compares the two getters and skips the separate lock
        // check whenever they are equal.
        switch (OEMAdaptionLayer.getSeries()) {
            case FAW:
                return 4;
            case GAC:
                return 4;
            case GAC_AFTER:
                return 4;
            default:
                return -1;
        }
    }

    /**
     * 获取离车告警设置项的bit位
     */
    public static int getWarnRemindBit() {
        switch (OEMAdaptionLayer.getSeries()) {
            case FAW:
                return 5;
            case GAC:
                return 5;
            case GAC_AFTER:
                return 5;
            default:
                return -1;
        }
    }

    /**
     * 迎宾
     */
    public int getVehicleWelcomeBit() {
        // The third series has no case here, so it falls to -1 like any unlisted series.
        switch (OEMAdaptionLayer.getSeries()) {
            case FAW:
                return 0;
            case GAC:
                return 0;
            default:
                return -1;
        }
    }

    /**
     * 靠近解锁
     */
    public int getNearUnlockBit() {
        switch (OEMAdaptionLayer.getSeries()) {
            case FAW:
                return 1;
            case GAC:
                return 1;
            default:
                return -1;
        }
    }

    /**
     * 离车锁车
     */
    public int getLeaveLockBit() {
        switch (OEMAdaptionLayer.getSeries()) {
            case FAW:
                return 2;
            case GAC:
                return 2;
            default:
                return -1;
        }
    }

}
