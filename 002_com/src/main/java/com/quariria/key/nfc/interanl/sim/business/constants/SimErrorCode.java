package com.quariria.key.nfc.interanl.sim.business.constants;

/** SIM卡钥匙独有错误码.
 *
 */
public class SimErrorCode {

    /**
     * sim卡钥匙没开过卡.
     */
    public static final int ERROR_SIM_20600 = 20600;
    /**
     * sim卡钥匙已开过卡.
     */
    public static final int ERROR_SIM_20601 = 20601;
    /**
     * 没有存储空间再开无主卡.
     * 用户继续操作：需要删除一个门店钥匙或数字钥匙才能开无主卡.
     */
    public static final int ERROR_SIM_20602 = 20602;
}
