/*
 * Maps the current vehicle brand to the index of each tracked setting in the profile bit string.
 * LocalSaveCallback uses these indices to detect setting changes for analytics.
 */
package com.quariria.key.business.personalization;

import static com.quariria.key.brand.BrandConfig.getVehicleBrand;

public final class SettingBits {

    //被动解锁(被动进入)设置所在的位
    public static int getPassiveUnlockBit() {
        switch (getVehicleBrand()) {
            case FAW:
                return 3;
            case GAC:
                return 3;
            case GAC_AFTER:
                return 4;
            default:
                break;
        }
        // Other brands get -1, which makes parseBit return -1, so no change is ever reported for
        // them.
        return -1;
    }

    //被动上锁设置所在的位
    public static int getPassiveLockBit() {
        switch (getVehicleBrand()) {
            case FAW:
            case GAC:
            case GAC_AFTER:
                // For GAC_AFTER this equals the passive unlock index 4, which LocalSaveCallback
                // guards against reporting twice.
                return 4;
            default:
                break;
        }
        return -1;
    }

    //离车告警开关所在的位
    public static int getLeaveAlarmBit() {
        switch (getVehicleBrand()) {
            case FAW:
            case GAC:
            case GAC_AFTER:
                return 5;
            default:
            break;
        }
        return -1;
    }

}
