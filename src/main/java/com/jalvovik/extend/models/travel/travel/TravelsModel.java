/*
 * Holds one travel note's data (text fields, author fields, counters, cover size, an image list
 * and a type list) and carries it between Android components through Parcelable. writeToParcel and
 * the Parcel constructor are a matched pair: every field is written and read back in one fixed
 * order. CREATOR is the entry point Android uses to reach that constructor. The getters and
 * setters give plain field access with no checks or conversions.
 */
package com.jalvovik.extend.models.travel.travel;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvovik.extend.models.single.ImageModel;
import com.jalvovik.extend.models.single.TypeModel;

import java.util.ArrayList;
import java.util.List;

public class TravelsModel implements Parcelable {

    /**
     * Every field starts as an empty string, zero or an empty list, so a model built with either
     * public constructor returns no null from its getters unless a setter or the Parcel
     * constructor puts one in.
     */
    private String id = "";
    private String title = "";
    private String content = "";
    private String image = "";//封面
    /**
     * setImages and setTypes store the caller's list reference as given, so later changes the
     * caller makes to that list show through this model.
     */
    private List<ImageModel> images = new ArrayList<ImageModel>();
    private String video = "";
    private String url = "";
    private String share = "";
    private String address = "";
    private String time = "";
    private String personId = "";
    private String personName = "";
    private String personImage = "";
    private int numBrowse = 0;
    private int numComment = 0;
    private int numLike = 0;
    private int flag = 0;
    private int state = 0;//0草稿
    private int width = 0;//封面宽
    private int height = 0;//封面高
    private List<TypeModel> types = new ArrayList<TypeModel>();

    public TravelsModel() {
    }

    public TravelsModel(String id) {
        this.id = id;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field in one method without the other shifts every later read onto the wrong value. A list
     * written as null comes back null from createTypedArrayList and replaces the empty default,
     * which is why callers check getImages and getTypes for null.
     */
    protected TravelsModel(Parcel in) {
        id = in.readString();
        title = in.readString();
        content = in.readString();
        image = in.readString();
        images = in.createTypedArrayList(ImageModel.CREATOR);
        video = in.readString();
        url = in.readString();
        share = in.readString();
        address = in.readString();
        time = in.readString();
        personId = in.readString();
        personName = in.readString();
        personImage = in.readString();
        numBrowse = in.readInt();
        numComment = in.readInt();
        numLike = in.readInt();
        flag = in.readInt();
        state = in.readInt();
        width = in.readInt();
        height = in.readInt();
        types = in.createTypedArrayList(TypeModel.CREATOR);
    }

    /**
     * Android calls createFromParcel when unpacking a TravelsModel from an Intent extra or Bundle,
     * as TravelsNewActivity does with getParcelable("model"); newArray lets Parcel rebuild arrays
     * of this type.
     */
    public static final Creator<TravelsModel> CREATOR = new Creator<TravelsModel>() {
        @Override
        public TravelsModel createFromParcel(Parcel in) {
            return new TravelsModel(in);
        }

        @Override
        public TravelsModel[] newArray(int size) {
            return new TravelsModel[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(image);
        dest.writeTypedList(images);
        dest.writeString(video);
        dest.writeString(url);
        dest.writeString(share);
        dest.writeString(address);
        dest.writeString(time);
        dest.writeString(personId);
        dest.writeString(personName);
        dest.writeString(personImage);
        dest.writeInt(numBrowse);
        dest.writeInt(numComment);
        dest.writeInt(numLike);
        dest.writeInt(flag);
        dest.writeInt(state);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeTypedList(types);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List<ImageModel> getImages() {
        return images;
    }

    public void setImages(List<ImageModel> images) {
        this.images = images;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getPersonImage() {
        return personImage;
    }

    public void setPersonImage(String personImage) {
        this.personImage = personImage;
    }

    public void setNumBrowse(int numBrowse) {
        this.numBrowse = numBrowse;
    }

    public void setNumComment(int numComment) {
        this.numComment = numComment;
    }

    public int getNumLike() {
        return numLike;
    }

    public void setNumLike(int numLike) {
        this.numLike = numLike;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public List<TypeModel> getTypes() {
        return types;
    }

    public void setTypes(List<TypeModel> types) {
        this.types = types;
    }

}
