/*
 * Carries one selectable category entry, made of an id, code, name, image, group, parent id and a
 * checked flag, and parcels it so it can be passed between components. Room, car and line models
 * here embed lists of it through TypeModel.CREATOR. The Parcel constructor must read the seven
 * values in exactly the order writeToParcel writes them.
 */
package com.jalvovik.extend.models.single;

import android.os.Parcel;
import android.os.Parcelable;

public class TypeModel implements Parcelable {

    private String id = "";
    private String code = "";
    private String name = "";
    private String image = "";
    private String type = "";//分组
    private String parentId = "";//上级id
    private boolean isChecked = false;

    public TypeModel() {
    }

    /**
     * Sets the three identifying fields; image, group and parent id stay empty and the entry
     * starts unchecked.
     */
    public TypeModel(String id, String code, String name) {
        this.id = id;
        this.code = code;
        this.name = name;
    }

    /**
     * Reads six strings and then one byte, mirroring writeToParcel. A string set to null through a
     * setter comes back as null, not as the empty default.
     */
    protected TypeModel(Parcel in) {
        id = in.readString();
        code = in.readString();
        name = in.readString();
        image = in.readString();
        type = in.readString();
        parentId = in.readString();
        isChecked = in.readByte() != 0;
    }

    public static final Creator<TypeModel> CREATOR = new Creator<TypeModel>() {
        @Override
        public TypeModel createFromParcel(Parcel in) {
            return new TypeModel(in);
        }

        @Override
        public TypeModel[] newArray(int size) {
            return new TypeModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(type);
        dest.writeString(parentId);
        // Encodes the flag as 1 or 0; the reader treats any non-zero byte as true.
        dest.writeByte(isChecked ? (byte) 1 : (byte) 0);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        this.isChecked = checked;
    }

}
