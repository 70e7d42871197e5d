/*
 * Parcelable holder for a scanned Bluetooth LE device's name and signal strength, so it can be
 * passed between Android components. writeToParcel writes the name then the RSSI, and the Parcel
 * constructor reads them back in that same order through CREATOR.
 */
package com.quariria.key.business.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class QuaririaBleDevice implements Parcelable {
    private String bleName;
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
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.bleName);
        parcel.writeInt(this.bleRssi);
    }

    public QuaririaBleDevice() {
    }

    protected QuaririaBleDevice(Parcel in) {
        this.bleName = in.readString();
        this.bleRssi = in.readInt();
    }

    /**
     * Required by Android to rebuild instances from a Parcel; newArray only allocates an array of
     * nulls of the given size.
     */
    public static final Parcelable.Creator<QuaririaBleDevice> CREATOR = new Parcelable.Creator<QuaririaBleDevice>() {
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
