/*
 * Makes sure a BLE MAC is known for a VIN, reading the shared-preferences cache and otherwise
 * requesting vehicle info.
 */
package com.quariria.key.business;

import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.GetVehicleInfoRequest;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.SPHelper;
import com.quariria.key.util.TextUtils;

public class VehicleMacLoader {

    /**
     * With a cached MAC the callback succeeds at once and a refresh runs through MacSaveListener,
     * which never calls it. Without one, success waits until MacLoadListener stores the MAC, and
     * failures arrive as 3003.
     */
    public static synchronized void cacheMacByVin(String vin, final QuaririaCallback callback) {
        boolean macCache = isMacCache(vin);
        LogUtils.d(VehicleMacLoader.class.getSimpleName(), "本地是否缓存了mac：" + macCache);

        if (macCache) {
            callback.onSuccess();
            //异步获取，更新mac
            GetVehicleInfoRequest request = new GetVehicleInfoRequest(vin);
            RequestCenter.getVehicleInfoByVin(request, new MacSaveListener(vin));
        } else {
            GetVehicleInfoRequest request = new GetVehicleInfoRequest(vin);
            RequestCenter.getVehicleInfoByVin(request, new MacLoadListener(callback,vin));
        }
    }

    private static boolean isMacCache(String vin) {
        // A missing or empty value counts as not cached. The key prefix must match the one both
        // listeners write.
        return TextUtils.isNotEmpty(SPHelper.getIns(InitBusiness.getAppContext()).getValue("KEY_LOCAL_MAC_ADDRESS_PRE".concat(vin)));
    }
}
