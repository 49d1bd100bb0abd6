/*
 * Describes one favourited item: its own id, a time string, an int type, the favourited item's id,
 * title and image, and three embedded models for a camp, a line and a travels entry. It is passed
 * between components as a Parcel, and the Parcel constructor reads it in the same order
 * writeToParcel writes it, field for field. Two label methods map the same type code through
 * different tables, so a given code may get a label from one method and an empty string from the
 * other.
 */
package com.jalvovik.extend.models.personal;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvovik.extend.models.travel.camp.CampModel;
import com.jalvovik.extend.models.travel.line.LineModel;
import com.jalvovik.extend.models.travel.travel.TravelsModel;

public class FavoriteModel implements Parcelable {

    private String id = "";

    private String time = "";

    /**
     * Read by getTypeName and getCategoryName; the default 0 matches neither switch.
     */
    private int type = 0;

    private String modelId = "";
    private String modelTitle = "";
    private String modelImage = "";

    /**
     * All three embedded models start empty and are all parceled, regardless of type.
     */
    private CampModel camp = new CampModel();
    private LineModel line = new LineModel();
    private TravelsModel travels = new TravelsModel();

    public FavoriteModel() {
    }

    protected FavoriteModel(Parcel in) {
        id = in.readString();
        time = in.readString();
        type = in.readInt();
        modelId = in.readString();
        modelTitle = in.readString();
        modelImage = in.readString();
        // Each embedded model is read with its own class loader; a null written for one of them is
        // read back as null.
        camp = in.readParcelable(CampModel.class.getClassLoader());
        line = in.readParcelable(LineModel.class.getClassLoader());
        travels = in.readParcelable(TravelsModel.class.getClassLoader());
    }

    public static final Creator<FavoriteModel> CREATOR = new Creator<FavoriteModel>() {
        @Override
        public FavoriteModel createFromParcel(Parcel in) {
            return new FavoriteModel(in);
        }

        @Override
        public FavoriteModel[] newArray(int size) {
            return new FavoriteModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(time);
        dest.writeInt(type);
        dest.writeString(modelId);
        dest.writeString(modelTitle);
        dest.writeString(modelImage);
        dest.writeParcelable(camp, flags);
        dest.writeParcelable(line, flags);
        dest.writeParcelable(travels, flags);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getModelTitle() {
        return modelTitle;
    }

    public void setModelTitle(String modelTitle) {
        this.modelTitle = modelTitle;
    }

    public String getModelImage() {
        return modelImage;
    }

    public void setModelImage(String modelImage) {
        this.modelImage = modelImage;
    }

    public CampModel getCamp() {
        return camp;
    }

    public void setCamp(CampModel camp) {
        this.camp = camp;
    }

    public LineModel getLine() {
        return line;
    }

    public void setLine(LineModel line) {
        this.line = line;
    }

    public TravelsModel getTravels() {
        return travels;
    }

    public void setTravels(TravelsModel travels) {
        this.travels = travels;
    }

    public String getTypeName() {
        String result = "";
        // Codes 3 and 4 give the travel-notes and guide labels, 8 gives camp and 9 gives travel;
        // type 1, for example, returns an empty string here.
        switch (type) {
            case 3:
                result = "游记";
                break;
            case 4:
                result = "攻略";
                break;
            case 8:
                result = "营地";
                break;
            case 9:
                result = "旅行";
                break;
        }
        return result;
    }

    public String getCategoryName() {
        String result = "";
        // Uses a second table: 1 is travel, 2 is camp, 3 is travel notes and 4 is guide. Type 8
        // therefore yields an empty string here even though getTypeName labels it camp, while 3
        // and 4 get the same label from both methods.
        switch (type) {
            case 1:
                result = "旅行";
                break;
            case 2:
                result = "营地";
                break;
            case 3:
                result = "游记";
                break;
            case 4:
                result = "攻略";
                break;
        }
        return result;
    }

}
