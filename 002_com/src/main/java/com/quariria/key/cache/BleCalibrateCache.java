/*
 * Holds Bluetooth calibration state for one vehicle, saved in SharedPreferences under keys ending
 * in the vehicle's VIN. init reloads the cache when the stored VIN differs from the one in memory.
 * Each setter takes a VIN and replaces this.vin, so the next onSave or onDelete works on that
 * VIN's keys. The cache also decides whether calibration data still needs uploading, and it gives
 * the expected data length from the brand code and GATT version.
 */
package com.quariria.key.cache;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.tools.SPHelper;

public class BleCalibrateCache extends BaseCache {
	private static BleCalibrateCache instance = new BleCalibrateCache();
	
	private BleCalibrateCache() {
	}

	public static BleCalibrateCache getInstance() {
		return instance;
	}

	private String vin;
	private String calibrateData;
	private String bleVersion;

	/**
	 * 取值见 CalibrateBrand
	 */
	private  int bleCalibrateBrand = 1;

	private String lastWriteData;
	private int calibrateType = 0;

	@Override
	public BleCalibrateCache init(@NonNull Context context) {
		String vin = SPHelper.getIns(context).getVinNO();
		// this.vin starts out null, so the first init always reloads.
		if (vin.equals(this.vin)) {
			//已经初始化过
			return this;
		}
		return reload(context);
	}

	@Override
	protected BleCalibrateCache reload(@NonNull Context context) {
		this.vin = SPHelper.getIns(context).getVinNO();
		this.calibrateData =SPHelper.getIns(context).getValue("BleCalibrate_" + this.vin);
		this.bleVersion =SPHelper.getIns(context).getValue("BleVersion_"+this.vin);
		this.lastWriteData =SPHelper.getIns(context).getValue("BleLastWrite_"+this.vin);
		// Brand and type are stored as text and parsed back to int. If no value is stored, the
		// defaults "1" and "0" are used.
		this.bleCalibrateBrand = Integer.parseInt(SPHelper.getIns(context).getValue("BleCalibrateBrand_"+this.vin,"1"));
		this.calibrateType = Integer.parseInt(SPHelper.getIns(context).getValue("BleCalibrateType_"+this.vin,"0"));
		return this;
	}

	@Override
	public void onSave(@NonNull Context context) {
		SPHelper.getIns(context).setValue("BleCalibrate_" + this.vin,this.calibrateData);
		SPHelper.getIns(context).setValue("BleVersion_"+this.vin,this.bleVersion);
		SPHelper.getIns(context).setValue("BleLastWrite_"+this.vin,this.lastWriteData);
		SPHelper.getIns(context).setValue("BleCalibrateType_"+this.vin,calibrateType);
		SPHelper.getIns(context).setValue("BleCalibrateBrand_"+this.vin,this.bleCalibrateBrand+"");
	}

	/**
	 * Resets only the stored values for the current VIN, including the notify flag, to their
	 * defaults. The fields in memory stay as they were until the next reload.
	 */
	public void onDelete(@NonNull Context context) {
		SPHelper.getIns(context).setValue("BleCalibrate_" + this.vin,"");
		SPHelper.getIns(context).setValue("BleVersion_"+this.vin,"");
		SPHelper.getIns(context).setValue("BleLastWrite_"+this.vin,"");
		SPHelper.getIns(context).setValue("BleCalibrateType_"+this.vin,"0");
		SPHelper.getIns(context).setValue("BleCalibrateBrand_"+this.vin,"1");
		SPHelper.getIns(context).setValue("BleHasNotifyCalibrate_"+this.vin,"0");
	}
	
	public String getCalibrateData() {
		return calibrateData;
	}

	public BleCalibrateCache setCalibrateData(String vin, String calibrateData) {
		this.calibrateData = calibrateData;
		this.vin = vin;
		return this;
	}

	public BleCalibrateCache setCalibrateData(String vin, int type, String calibrateData) {
		this.calibrateData = calibrateData;
		this.vin = vin;
		this.calibrateType = type;
		return this;
	}

	public BleCalibrateCache setCalibrateDataType(String vin, int type) {
		this.vin = vin;
		this.calibrateType = type;
		return this;
	}

	public String getBleVersion() {
		return bleVersion;
	}

	public int getCalibrateType() {
		return this.calibrateType;
	}
	
	public BleCalibrateCache setBleVersion(String vin, String bleVersion) {
		this.vin = vin;
		this.bleVersion = bleVersion;
		return this;
	}

	public BleCalibrateCache setLastWriteData(String vin, String lastWriteData) {
		this.vin = vin;
		this.lastWriteData = lastWriteData;
		return this;
	}

	public boolean needUploadCalibrateData() {
		if(SDKConfigManager.getBleLocationType() ==2){
			// With location type 2, only calibration data that is non-empty and differs from what
			// was last written counts. For example, with calibrateData "A" and lastWriteData "A"
			// the result is false.
			return !TextUtils.isEmpty(calibrateData) && !calibrateData.equals(lastWriteData);
		}else{
			// Otherwise, upload is also needed whenever nothing has been written yet, even if
			// calibrateData itself is empty.
			return TextUtils.isEmpty(lastWriteData) || (!TextUtils.isEmpty(calibrateData) && !calibrateData.equals(lastWriteData));
		}
	}

	public BleCalibrateCache setCalibrateBrand(String vin, int brand) {
		this.vin = vin;
		this.bleCalibrateBrand = brand;
		return this;
	}

	public void setHasNotifyCalibrate(Context context,String vin) {
		this.vin = vin;
		SPHelper.getIns(context).setValue("BleHasNotifyCalibrate_"+this.vin,"1");
	}

	/**
	 * Reads the flag for the given VIN without changing this.vin, unlike setHasNotifyCalibrate.
	 */
	public boolean hasNotifyCalibrate(Context context,String vin) {
		return Integer.parseInt(SPHelper.getIns(context).getValue("BleHasNotifyCalibrate_"+vin,"0")) ==1;
	}

	public int getCalibrateDataSize(){
		// The data length depends on the brand only when the GATT version is 1. Any other version
		// always gives 10.
		if(SDKConfigManager.getGattVersion() ==1){
			return CalibrateBrand.getDataSize(this.bleCalibrateBrand);
		}
		return 10;
	}

}
