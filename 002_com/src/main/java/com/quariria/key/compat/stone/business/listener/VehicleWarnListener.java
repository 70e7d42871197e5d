/*
 * Warnings: a list of leave-vehicle warn codes, or key expiry with no data.
 */
package com.quariria.key.compat.stone.business.listener;

import java.util.List;

public interface VehicleWarnListener {
    /**
     * 遗车提醒
     *
     * @param warnInfoList  warnCode
     */
    void onLeaveCarWarn(List<Integer> warnInfoList);

    /** 密钥过期 */
    void onExpireWarn();
}
