/*
 * Reads the current battery charge percentage from the system battery service.
 */
package com.quariria.key.util;

import android.content.Context;
import android.os.BatteryManager;

public class SystemUtil {
    /**
     * 获取电池电量
     *
     * @param context context
     * @return 电池电量
     */
    public static int getBatteryCapacity(Context context) {
        if (context == null) {
            return 0;
        }
        BatteryManager manager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // Stays 0 for a null context or a missing BatteryManager, so 0 cannot be told apart from
        // an empty battery.
        int capacity = 0;
        if (manager != null) {
            capacity = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        return capacity;
    }
}
