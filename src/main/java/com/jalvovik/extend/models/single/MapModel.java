/*
 * Holds one map place, with its identity, display text, contact details, coordinates, a distance
 * and a selection flag, and passes it between Android components as a Parcelable. writeToParcel
 * writes the fields in a fixed sequence, and the Parcel constructor, which CREATOR calls when a
 * Parcel is unpacked, reads them back in that same sequence. Every field starts non-null, so a
 * default-built place has empty text, sits at 0,0 and has zero distance.
 */
package com.jalvovik.extend.models.single;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place on the map. Subclasses write their own fields after these, so their parcel constructor
 * must call super(in) first.
 */
public class MapModel implements Parcelable {

    private String id = "";
    private String name = "";
    private String image = "";
    private String desc = "";
    private String phone = "";
    private String address = "";
    private double latitude = 0.0;
    private double longitude = 0.0;
    private double km = 0.0;//与当前位置的距离
    private boolean isChecked = false;

    public MapModel() {
    }

    /**
     * Only the id is set here; every other field keeps its empty or zero default.
     */
    public MapModel(String id) {
        this.id = id;
    }

    /**
     * Reads exactly what writeToParcel writes: six strings, then three doubles, then one byte.
     * Moving, adding or dropping a read without changing the matching write shifts every later
     * value. For example, swapping the latitude and longitude reads would silently transpose the
     * coordinates.
     */
    protected MapModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        image = in.readString();
        desc = in.readString();
        phone = in.readString();
        address = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        km = in.readDouble();
        // Any non-zero byte counts as checked, and writeToParcel only writes 1 or 0.
        isChecked = in.readByte() != 0;
    }

    /**
     * Parcel and typed-list readers call this to rebuild instances. It always builds a plain
     * MapModel through the constructor above.
     */
    public static final Creator<MapModel> CREATOR = new Creator<MapModel>() {
        @Override
        public MapModel createFromParcel(Parcel in) {
            return new MapModel(in);
        }

        @Override
        public MapModel[] newArray(int size) {
            return new MapModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(desc);
        dest.writeString(phone);
        dest.writeString(address);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(km);
        dest.writeByte(isChecked ? (byte) 1 : (byte) 0);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getKm() {
        return km;
    }

    public void setKm(double km) {
        this.km = km;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        this.isChecked = checked;
    }

}
