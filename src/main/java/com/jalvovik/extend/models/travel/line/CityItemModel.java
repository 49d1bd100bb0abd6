/*
 * Holds a city entry: id, name, image, pinyin, an int flag, a marker for the first entry under its
 * initial letter, and a checked flag. It parcels these as four strings, one int and two bytes, and
 * the Parcel constructor reads them in the same order.
 */
package com.jalvovik.extend.models.travel.line;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The city fields CityModel builds on; CityModel writes its own fields after these.
 */
public class CityItemModel implements Parcelable {

    private String id = "";
    private String name = "";
    private String image = "";
    /**
     * Stored as given. Nothing here derives it from name, so callers must set it themselves to
     * keep the two in step.
     */
    private String pinyin = "";
    private int flag = 0;
    private boolean isFirst = false;//首字母下的第一个
    private boolean isChecked = false;

    public CityItemModel() {
    }

    protected CityItemModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        image = in.readString();
        pinyin = in.readString();
        flag = in.readInt();
        // isFirst and isChecked are both single bytes. Swapping their order on only one side would
        // not fail; it would silently exchange the two flags.
        isFirst = in.readByte() != 0;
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
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(pinyin);
        dest.writeInt(flag);
        dest.writeByte(isFirst ? (byte) 1 : (byte) 0);
        dest.writeByte(isChecked ? (byte) 1 : (byte) 0);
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

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public boolean isFirst() {
        return isFirst;
    }

    /**
     * Only stores the marker. Keeping exactly one first entry per letter is up to whoever builds
     * the list.
     */
    public void setFirst(boolean first) {
        this.isFirst = first;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        this.isChecked = checked;
    }

}
