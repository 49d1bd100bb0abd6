/*
 * Extends CityItemModel with a parent name, a TypeModel and a list of CityItemModel children. It
 * parcels the parent name and the type after the superclass's own data.
 */
package com.jalvovik.extend.models.travel.line;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvovik.extend.models.single.TypeModel;

import java.util.ArrayList;
import java.util.List;

public class CityModel extends CityItemModel implements Parcelable {
    private String parent = "";
    private TypeModel type = new TypeModel();
    private List<CityItemModel> list = new ArrayList<CityItemModel>();

    public CityModel() {
    }

    /**
     * Reads the superclass data first, then parent and type in the order writeToParcel writes
     * them; readParcelable uses TypeModel's class loader to locate its CREATOR.
     */
    protected CityModel(Parcel in) {
        super(in);
        this.parent = in.readString();
        this.type = in.readParcelable(TypeModel.class.getClassLoader());
    }

    public static final Creator<CityModel> CREATOR = new Creator<CityModel>() {
        public CityModel createFromParcel(Parcel in) {
            return new CityModel(in);
        }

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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.parent);
        // writeParcelable stores the object's class name before its data so readParcelable can
        // rebuild the right type; a null type reads back as null.
        dest.writeParcelable(this.type, flags);
    }
}
