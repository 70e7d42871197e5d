package com.quariria.key.compat.stone.business.blebusiness.callback;

/**
 * 激活等函数通知外部
 */
public interface BleActListener {

    /**
     * 获取到验证信息
     *
     * @param vin        车机vin
     * @param verifyInfo 车机返回验证信息
     */
    void onGetVerifyInfo(String vin, String verifyInfo);

    /**
     * 终端发送验证信息给车机 并检查返回结果
     *
     * @param vin
     */
    void onCheckVerifyResult(String vin, String detail);

    /**
     * 激活失败
     *
     * @param vin
     */
    void onActivateFail(String vin);
}
