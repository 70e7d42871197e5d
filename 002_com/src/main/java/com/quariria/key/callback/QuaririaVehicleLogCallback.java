package com.quariria.key.callback;

/**
 * 车端日志回调
 */
public interface QuaririaVehicleLogCallback {

	/**
	 * 笌车端日志
	 *
	 * @param log
	 */
    void onBleDebugLogReceived(String log);

    /**
     * 秥匙车端日志
     *
     * @param log
     */
    void onAppletDebugLogReceived(String log);

    /**
     * 秥匙状态记录
     *
     * @param log
     */
    void onKeyNodeLogReceived(String log);
}
