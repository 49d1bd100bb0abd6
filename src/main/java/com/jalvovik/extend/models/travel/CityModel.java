/*
 * Holds a city with a parent name, a type and a list of lower-level or same-level entries, on top
 * of the fields inherited from CityItemModel. In a Parcel, the superclass fields come first, then
 * parent, then type.
 */
package com.jalvovik.extend.models.travel;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvovik.extend.models.single.TypeModel;

import java.util.ArrayList;
import java.util.List;

public class CityModel extends CityItemModel implements Parcelable{
    private String parent = "";
    private TypeModel type = new TypeModel();
    private List<CityItemModel> list = new ArrayList<>();    //下级，同级

    public CityModel() {
    }

    protected CityModel(Parcel in) {
        // Reads must keep the same order as writeToParcel (superclass fields, then parent, then
        // type), or the values come back mixed up.
        super(in);
        parent = in.readString();
        // TypeModel's class loader is passed so the nested parcelable can be rebuilt.
        type = in.readParcelable(TypeModel.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(parent);
        dest.writeParcelable(type, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CityModel> CREATOR = new Creator<CityModel>() {
        @Override
        public CityModel createFromParcel(Parcel in) {
            return new CityModel(in);
        }

        @Override
        public CityModel[] newArray(int size) {
            return new CityModel[size];
        }
    };

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public TypeModel getType() {
        return type;
    }

    public void setType(TypeModel type) {
        this.type = type;
    }

    public List<CityItemModel> getList() {
        return list;
    }

    public void setList(List<CityItemModel> list) {
        this.list = list;
    }
}
