/*
 * Decides whether a vehicle's RTC is due to be set again, using a per-vin timestamp saved in
 * SPHelper under vin + "_LastSetRtcTime".
 */
package com.quariria.key.compat.stone.business.blebusiness.rtc;

import android.text.TextUtils;

import com.quariria.key.business.InitBusiness;
import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.tools.DKString;
import com.quariria.key.tools.NetTool;
import com.quariria.key.tools.SPHelper;

public class BleRTCHelper {

    public static boolean needSetRTCAfter7Day(String vin) {
        // A calibrate type of 1 disables the seven-day resetting entirely.
        if (SDKConfigManager.getRtcCalibrateType() == 1) {
            return false;
        }

        // Without network the answer is always false.
        if (!NetTool.isNetOK(InitBusiness.getAppContext())) {
            return false;
        }

        long time = getLastSetRtcTime(vin);

        // The limit is 24*3600*7*1000 = 604,800,000 ms, seven days, which fits in an int. With a
        // stored time of 0, the difference is the full current epoch time, so the result is true.
        return (System.currentTimeMillis() - time) > (24 * 3600 * 7 * 1000);
    }

    /**
     * 保存手机RTC时间
     */
    public static void setLastSetRtcTime(String vin) {
        if (TextUtils.isEmpty(vin)) {
            return;
        }
        SPHelper.getIns(InitBusiness.getAppContext()).setValue(vin + "_LastSetRtcTime", String.valueOf(System.currentTimeMillis()));
    }

    /**
     * 读取上一次设置 RTC的时间
     */
    private static long getLastSetRtcTime(String vin) {
        // An empty vin reads as 0, which makes needSetRTCAfter7Day report true.
        if (TextUtils.isEmpty(vin)) {
            return 0L;
        }
        String LastSetRtcTime = SPHelper.getIns(InitBusiness.getAppContext()).getValue(vin + "_LastSetRtcTime");
        long time = DKString.toLong(LastSetRtcTime);

        return time;
    }
}
