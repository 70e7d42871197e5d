/*
 * Makes sure a vin's MAC address is held in SPHelper under "KEY_LOCAL_MAC_ADDRESS_PRE" plus the
 * vin. If one is cached, the callback succeeds at once and VehicleMacRefreshListener updates the
 * value in the background; otherwise the callback waits for VehicleMacFetchListener.
 */
package com.quariria.key.business;

import com.quariria.key.callback.QuaririaCallback;
import com.quariria.key.components.implementation.http.RequestCenter;
import com.quariria.key.components.implementation.http.request.GetVehicleInfoRequest;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.tools.SPHelper;
import com.quariria.key.util.TextUtils;

public class VehicleMacCache {

    public synchronized static void ensureMacCached(String vin, QuaririaCallback callback) {
        // The key joins the fixed prefix and the vin, e.g. vin "ABC" gives
        // "KEY_LOCAL_MAC_ADDRESS_PREABC", the same key both listeners write.
        boolean isCached = TextUtils.isNotEmpty(SPHelper.getIns(InitBusiness.getAppContext()).getValue("KEY_LOCAL_MAC_ADDRESS_PRE".concat(vin)));
        LogUtils.d(VehicleMacCache.class.getSimpleName(), "本地是否缓存了mac：" + isCached);
        if (isCached) {
            callback.onSuccess();
            RequestCenter.getVehicleInfoByVin(new GetVehicleInfoRequest(vin), new VehicleMacRefreshListener(vin));
        } else {
            RequestCenter.getVehicleInfoByVin(new GetVehicleInfoRequest(vin), new VehicleMacFetchListener(callback, vin));
        }
    }
}
