/*
 * Most getters return build-time values from QuaririaSdkConfig unchanged. The vehicle-status and
 * BLE-read flags come from SDKDynamicConfiguration, the vehicle debug flag and log level from
 * StrategyManager, and the GATT UUID getters return the constants below. getHttpSignatureType and
 * getEventTrackType ignore any configuration and return fixed numbers.
 */
package com.quariria.key.config;

import com.quariria.key.components.dependence.telemetry.StrategyManager;
import com.quariria.key.sdk.SDKDynamicConfiguration;
import com.quariria.key.sdk.TaAuthTypes;

/**
 * Static facade over the build-time QuaririaSdkConfig, the runtime SDKDynamicConfiguration and the
 * telemetry StrategyManager, plus fixed BLE GATT UUIDs.
 */
public class SDKConfigManager {

	/**
	 * Every UUID here follows the Bluetooth base UUID pattern 0000xxxx-0000-1000-8000-00805f9b34fb
	 * and differs only in the 16-bit value xxxx.
	 */
	private static final String BLE_SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";

	private static final String BLE_CHARACTERISTIC_WRITE_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";

	private static final String BLE_CHARACTERISTIC_NOTIFY_UUID = "0000fff2-0000-1000-8000-00805f9b34fb";

	/**
	 * The only public UUID constant and the only one without a getter; 2902 is the standard Client
	 * Characteristic Configuration Descriptor.
	 */
	public static final String BLE_CHARACTERISTIC_DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb";

	private static final String STB_BLE_SERVICE_UUID = "0000ffa0-0000-1000-8000-00805f9b34fb";

	private static final String BLE_PAIR_STATUS_SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb";

	private static final String BLE_PAIR_STATUS_CHARACTERISTIC_UUID = "0000ffe1-0000-1000-8000-00805f9b34fb";

	public static boolean isLegacyVersion() {
		return QuaririaSdkConfig.isLegacyVersion();
	}

	public static boolean isSupportDebug() {
		return QuaririaSdkConfig.isSupportDebug();
	}

	public static int getBleNameType() {
		return QuaririaSdkConfig.getBleNameType();
	}

	/**
	 * Read through SDKDynamicConfiguration, so the value may change while the app runs, unlike the
	 * QuaririaSdkConfig values.
	 */
	public static boolean isEnableVehicleStatus() {
		// 整车状态数据开关
		return SDKDynamicConfiguration.isEnableVehicleStatus();
	}

	/**
	 * Like isEnableVehicleStatus, this reads the dynamic configuration on each call rather than a
	 * fixed build value.
	 */
	public static boolean isEnableReadBleDevice() {
		// 读取BLE信息功能开关
		return SDKDynamicConfiguration.isEnableReadBleDevice();
	}

	public static String getSdkServerPath() {
		return QuaririaSdkConfig.getSdkServerPath();
	}

	/**
	 * Always 0, regardless of QuaririaSdkConfig.
	 */
	public static int getHttpSignatureType() {
		return 0;
	}

	/**
	 * Always 2, regardless of QuaririaSdkConfig.
	 */
	public static int getEventTrackType() {
		return 2;
	}

	public static int getRtcCalibrateType() {
		return QuaririaSdkConfig.getRtcCalibrateType();
	}

	/**
	 * Reads QuaririaSdkConfig's BLE name prefix; only the method name differs.
	 */
	public static String getBlePeripheralPrefix() {
		return QuaririaSdkConfig.getBleNamePrefix();
	}

	public static int getActivateType() {
		return QuaririaSdkConfig.getActivationType();
	}

	/**
	 * Return the offline usage time
	 */
	public static int getOfflineUsageTime(){
		return QuaririaSdkConfig.getOfflineUsageTime();
	}

	/**
	 * Return the BLE service UUID
	 */
	public static String getBleServiceUUID() {
		return BLE_SERVICE_UUID;
	}

	public static String getStbBleServiceUUID() {
		return STB_BLE_SERVICE_UUID;
	}

	/**
	 * Return the BLE characteristic UUID(write)
	 */
	public static String getBleCharacteristicWriteUUID() {
		return BLE_CHARACTERISTIC_WRITE_UUID;
	}

	/**
	 * Return the BLE characteristic UUID(notify)
	 */
	public static String getBleCharacteristicNotifyUUID() {
		return BLE_CHARACTERISTIC_NOTIFY_UUID;
	}

	public static String getBlePairStatusServiceUuid() {
		return BLE_PAIR_STATUS_SERVICE_UUID;
	}

	public static String getBlePairStatusCharacteristicUuid() {
		return BLE_PAIR_STATUS_CHARACTERISTIC_UUID;
	}

	/**
	 * Return the MTU size
	 */
	public static int getMTUSize() {
		// The MTU is a build-time value; this class does no negotiation with the peripheral.
		return QuaririaSdkConfig.getBleMtuSize();
	}

	/**
	 * Return the BLE location type
	 */
	public static int getBleLocationType() {
		return QuaririaSdkConfig.getBleLocationType();
	}

	/**
	 * Return the BLE advertising type
	 */
	public static int getBleAdvertisingType() {
		return QuaririaSdkConfig.getBleAdvertisingType();
	}

	public static int getPersonalizationSettingType() {
		return QuaririaSdkConfig.getPersonalizationSettingType();
	}

	public static int getGattVersion() {
		return QuaririaSdkConfig.getGattVersion();
	}

	/**
	 * Returns the TaAuthTypes.AuthMode enum value itself rather than an int code.
	 */
	public static  TaAuthTypes.AuthMode getSecurityType() {
		return QuaririaSdkConfig.getSecurityType();
	}


	/**
	 * Derived from getBleLocationType, so it follows the same QuaririaSdkConfig value, and any
	 * other location type gives false.
	 */
	public static boolean isMultiPeripheralMultiConnect() {
		// location type 4: multiple peripherals, multiple connections
		return 4 == getBleLocationType();
	}

	/**
	 * Looked up through StrategyManager.getInstance() on each call and not cached here, like
	 * getVehicleDebugLogLevel.
	 */
	public static boolean isEnableVehicleDebug() {
		return StrategyManager.getInstance().isVehicleLogEnabled();
	}

	public static int getVehicleDebugLogLevel() {
		return StrategyManager.getInstance().getVehicleLogLevel();
	}

	/**
	 * The three check flags at the end of the class come straight from QuaririaSdkConfig;
	 * isRuntimeCheck calls isRunTimeCheck, whose name is capitalized differently.
	 */
	public static boolean isHookCheck() {
		return QuaririaSdkConfig.isHookCheck();
	}

	public static boolean isDebuggingCheck() {
		return QuaririaSdkConfig.isDebuggingCheck();
	}

	public static boolean isRuntimeCheck() {
		return QuaririaSdkConfig.isRunTimeCheck();
	}
}
