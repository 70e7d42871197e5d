package com.quariria.key.callback;

/**
 * 校准蓝牙日志回调
 */
public interface QuaririaCalibrateLogCallback {

	/**
	 * 获取校准蓝牙日志
	 *
	 * @param vin
	 * @param bytes
	 */
    void onCalibrateLogReceived(String vin, byte[] bytes);
    
}
