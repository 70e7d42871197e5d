/*
 * Reads the phone's battery level through BatteryManager.
 */
package com.quariria.key.util;

import android.content.Context;
import android.os.BatteryManager;

public class SystemUtil {

    /**
     * 获取当前手机电量
     *
     * @param context
     * @return
     */
    public static int getBatteryCapacity(Context context) {
        // Returns 0 both for a null context and when no BatteryManager service is available, so 0
        // cannot tell a flat battery from a failed lookup.
        if (context == null) {
            return 0;
        }
        int percentage = 0;
        BatteryManager batteryManager = (BatteryManager)
                context.getSystemService(Context.BATTERY_SERVICE);
        if (batteryManager != null) {
            percentage = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        return percentage;
    }
}
