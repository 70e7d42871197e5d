/*
 * Maps the app ID held by the account cache to the vehicle maker series that the rest of the key
 * code adapts to.
 */
package com.quariria.key.adapation;

import com.quariria.key.cache.AccountCache;

public class OEMAdaptionLayer {

    public static OEMSeries getSeries(){
        String appID = AccountCache.getInstance().getAppId();

        switch (appID) {
            // Any app ID not matched by a case below yields GAC, and the two Chery IDs share one
            // series.
            default:
                return OEMSeries.GAC;
            case "ENOVATE_APP_ID":
                return OEMSeries.ENOVATE;
            case "ZOTYE_APP_ID":
                return OEMSeries.ZOTYE;
            case "FAW_APP_ID":
                return OEMSeries.FAW;
            case "CHERY_APP_ID_1":
            case "CHERY_APP_ID_2":
                return OEMSeries.CHERY;
            case "GAC_AFTER_APP_ID":
                return OEMSeries.GAC_AFTER;
        }
    }

}
