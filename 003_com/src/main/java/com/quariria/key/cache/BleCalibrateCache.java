/*
 * Caches Bluetooth calibration data, a version string, the last written data, and brand and type
 * numbers for one vehicle, stored under keys suffixed with its vin. init reloads only when the
 * stored vin differs from the cached one. Each setter also replaces the cached vin, so the next
 * onSave writes every field under that vin. needUploadCalibrateData compares the calibration data
 * with the last written data, and onDelete blanks every key of the cached vin, including the
 * notify flag.
 */
package com.quariria.key.cache;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quariria.key.config.SDKConfigManager;
import com.quariria.key.tools.SPHelper;

public class BleCalibrateCache extends BaseCache {
    private String calibrateData;
    private String bleVersion;
    private String vin;
    private String lastWriteData;
    /**
     * These defaults match the fallbacks reload uses for a missing or blank stored value.
     */
    private int bleCalibrateBrand = 1;
    private int calibrateType = 0;

    private static BleCalibrateCache instance = new BleCalibrateCache();

    private BleCalibrateCache() {
    }

    public static BleCalibrateCache getInstance() {
        return instance;
    }

    @Override
    public BleCalibrateCache init(@NonNull Context context) {
        String vinNo = SPHelper.getIns(context).getVinNO();
        if (vinNo.equals(this.vin)) {
            return this;
        }
        return reload(context);
    }

    @Override
    protected BleCalibrateCache reload(@NonNull Context context) {
        this.vin = SPHelper.getIns(context).getVinNO();
        this.calibrateData = SPHelper.getIns(context).getValue("BleCalibrate_" + vin);
        this.bleVersion = SPHelper.getIns(context).getValue("BleVersion_" + vin);
        this.lastWriteData = SPHelper.getIns(context).getValue("BleLastWrite_" + vin);
        // Missing brand falls back to 1 and missing type to 0; a stored empty string, as
        // written by onDelete, is treated as missing.
        String brand = SPHelper.getIns(context).getValue("BleCalibrateBrand_" + vin,"1");
        // A stored non-numeric string makes Integer.parseInt throw NumberFormatException here.
        this.bleCalibrateBrand = TextUtils.isEmpty(brand) ? 1 : Integer.parseInt(brand);
        String type = SPHelper.getIns(context).getValue("BleCalibrateType_" + vin,"0");
        this.calibrateType = TextUtils.isEmpty(type) ? 0 : Integer.parseInt(type);
        return this;
    }

    @Override
    public void onSave(@NonNull Context context) {
        // Keys use the vin last set by reload or a setter. Calling a setter with a new vin and
        // then onSave writes all in-memory fields, including ones read for the old vin, under the
        // new vin.
        SPHelper.getIns(context).setValue("BleCalibrate_" + vin, calibrateData);
        SPHelper.getIns(context).setValue("BleVersion_" + vin, bleVersion);
        SPHelper.getIns(context).setValue("BleLastWrite_" + vin, lastWriteData);
        SPHelper.getIns(context).setValue("BleCalibrateType_" + vin, calibrateType);
        SPHelper.getIns(context).setValue("BleCalibrateBrand_" + vin, bleCalibrateBrand + "");
    }

    /**
     * Writes empty strings rather than removing keys, so a later reload falls back to brand 1 and
     * type 0. The in-memory fields keep their values.
     */
    public void onDelete(@NonNull Context context) {
        SPHelper.getIns(context).setValue("BleCalibrate_" + vin, "");
        SPHelper.getIns(context).setValue("BleVersion_" + vin, "");
        SPHelper.getIns(context).setValue("BleLastWrite_" + vin, "");
        SPHelper.getIns(context).setValue("BleCalibrateType_" + vin, "");
        SPHelper.getIns(context).setValue("BleCalibrateBrand_" + vin, "");
        SPHelper.getIns(context).setValue("BleHasNotifyCalibrate_" + vin, "");
    }

    public String getCalibrateData() {
        return calibrateData;
    }

    /**
     * Leaves calibrateType unchanged. The three-argument overload below also sets it.
     */
    public BleCalibrateCache setCalibrateData(String vin, String calibrateData) {
        this.calibrateData = calibrateData;
        this.vin = vin;
        return this;
    }

    public BleCalibrateCache setCalibrateData(String vin,int type, String calibrateData) {
        this.calibrateData = calibrateData;
        this.vin = vin;
        this.calibrateType = type;
        return this;
    }
    public BleCalibrateCache setCalibrateDataType(String vin,int type) {
        this.vin = vin;
        this.calibrateType = type;
        return this;
    }

    public String getBleVersion() {
        return bleVersion;
    }

    public int getCalibrateType(){
        return calibrateType;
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

    /**
     * Example with location type 2: calibrateData "x" and lastWriteData "x" give false,
     * lastWriteData "y" gives true, and an empty calibrateData gives false. With any other type,
     * an empty lastWriteData gives true even when calibrateData is also empty.
     */
    public boolean needUploadCalibrateData() {
        if (SDKConfigManager.getBleLocationType() == 2) {
            if (TextUtils.isEmpty(calibrateData) || calibrateData.equals(lastWriteData)) {
                return false;
            }
        } else {
            if (!TextUtils.isEmpty(lastWriteData) && (TextUtils.isEmpty(calibrateData) || calibrateData.equals(lastWriteData))) {
                return false;
            }
        }
        return true;
    }

    public BleCalibrateCache setCalibrateBrand(String vin, int brand) {
        this.vin = vin;
        this.bleCalibrateBrand = brand;
        return this;
    }
    /**
     * Writes "1" to storage at once, unlike the other setters, which wait for onSave. reload never
     * reads this key and only onDelete clears it.
     */
    public void setHasNotifyCalibrate(Context context,String vin){
        this.vin = vin;
        SPHelper.getIns(context).
                setValue("BleHasNotifyCalibrate_" + this.vin, "1");
    }

    public boolean hasNotifyCalibrate(Context context,String vin){
        // Reads by the given vin, not the cached one; a blank stored value counts as not notified.
        String stored = SPHelper.getIns(context).getValue("BleHasNotifyCalibrate_" + vin, "0");
        int hasNotifyCalibrate = TextUtils.isEmpty(stored) ? 0 : Integer.parseInt(stored);
        return hasNotifyCalibrate == 1;
    }

    public int getCalibrateDataSize() {
        // with GATT version 1 the data size depends on the calibration brand
        if (SDKConfigManager.getGattVersion() == 1 && bleCalibrateBrand != 0) {
            // Example: brand 4 gives 16, brand 2 gives 31, and brand 1 or any other non-zero brand
            // gives 15. Brand 0 or another GATT version gives 10.
            return bleCalibrateBrand == 4 ? 16 : ((bleCalibrateBrand == 2 ? 31 : 15));
        } else {
            return 10;
        }
    }
}
