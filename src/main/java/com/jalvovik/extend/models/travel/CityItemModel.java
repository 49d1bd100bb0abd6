/*
 * Holds a city name and its checked flag and parcels them, the name string first and then the flag
 * as a 1/0 byte.
 */
package com.jalvovik.extend.models.travel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The city fields CityModel builds on; CityModel writes its own fields after these.
 */
public class CityItemModel implements Parcelable {

    private String name = "";
    private boolean isChecked = false;//当前定位城市

    public CityItemModel() {
    }

    /**
     * There are no setters, so this constructor is the only path that gives the fields anything
     * other than the empty name and false.
     */
    protected CityItemModel(Parcel in) {
        name = in.readString();
        isChecked = in.readByte() != 0;
    }

    public static final Creator<CityItemModel> CREATOR = new Creator<CityItemModel>() {
        @Override
        public CityItemModel createFromParcel(Parcel in) {
            return new CityItemModel(in);
        }

        @Override
        public CityItemModel[] newArray(int size) {
            return new CityItemModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeByte(isChecked ? (byte) 1 : (byte) 0);
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return isChecked;
    }

}
