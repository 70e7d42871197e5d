/*
 * Parcelable holder of a BLE device's name and signal strength. writeToParcel and the Parcel
 * constructor must read and write the fields in the same order, name then rssi, or the values
 * unpack into the wrong fields.
 */
package com.quariria.key.business.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @describe ble device 实体
 */
public class QuaririaBleDevice implements Parcelable {
    /*
     *   ble device 名称
     * */
    private String bleName;
    /*
     *   ble device 信号值
     * */
    private int bleRssi;

    public String getBleName() {
        return bleName;
    }

    public void setBleName(String bleName) {
        this.bleName = bleName;
    }

    public int getBleRssi() {
        return bleRssi;
    }

    public void setBleRssi(int bleRssi) {
        this.bleRssi = bleRssi;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the reads in QuaririaBleDevice(Parcel).
        dest.writeString(this.bleName);
        dest.writeInt(this.bleRssi);
    }

    public QuaririaBleDevice() {
    }

    protected QuaririaBleDevice(Parcel in) {
        this.bleName = in.readString();
        this.bleRssi = in.readInt();
    }

    /**
     * Used by Android to rebuild instances from a Parcel through the protected constructor.
     */
    public static final Creator<QuaririaBleDevice> CREATOR = new Creator<QuaririaBleDevice>() {
        @Override
        public QuaririaBleDevice createFromParcel(Parcel source) {
            return new QuaririaBleDevice(source);
        }

        @Override
        public QuaririaBleDevice[] newArray(int size) {
            return new QuaririaBleDevice[size];
        }
    };
}
