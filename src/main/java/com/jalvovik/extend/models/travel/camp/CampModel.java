/*
 * Carries one camp's details (a panoramic picture with its size and marker values, a price, text
 * sections, image and type lists, two flags, a category number and string lists) on top of what
 * MapModel holds, and moves them between Android components as a Parcelable. writeToParcel lets
 * MapModel write first and then appends this class's fields in a fixed sequence. The Parcel
 * constructor calls super(in) and reads them back in exactly that sequence, and CREATOR routes
 * createFromParcel to it. Every field starts as an empty string, zero or an empty list, though
 * setters accept whatever is passed.
 */
package com.jalvovik.extend.models.travel.camp;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvovik.extend.models.single.ImageModel;
import com.jalvovik.extend.models.single.MapModel;
import com.jalvovik.extend.models.single.TypeModel;

import java.util.ArrayList;
import java.util.List;

public class CampModel extends MapModel implements Parcelable {
    private String panoramicPicture = "";//全景图片
    private int width = 0;//全景图片宽
    private int height = 0;//全景图片高
    private float origin = 0;//定位标记原点
    private float offset = 0;//定位标记偏移
    private double price = 0.0;//费用
    private String intro = "";//活动介绍
    private String notice = "";//预定须知
    private String policy = "";//租售政策
    private String traffic = "";//交通介绍
    private String nearby = "";//周边

    /**
     * Setters store the caller's list object itself, and getters hand out the live list, so
     * editing a returned list changes this model directly.
     */
    private List<TypeModel> types = new ArrayList<TypeModel>();//房车类型
    private List<ImageModel> images = new ArrayList<ImageModel>();//更多图片
    private String url = "";
    private String share = "";//营地介绍

    /**
     * isFree defaults to true, so a camp counts as free unless set otherwise.
     */
    private boolean isFree = true;//免费营地
    private boolean isFlight = false;//优惠活动
    private int type = 0;//营地类别
    private List<String> recommends = new ArrayList<String>();//营地推荐
    private List<String> features = new ArrayList<String>();//营地特征
    private List<String> promotions = new ArrayList<String>();//特色优惠
    private List<TypeModel> devices = new ArrayList<TypeModel>();//配备设施

    public CampModel() {
    }

    /**
     * Passes special straight to the MapModel constructor; the camp fields keep their defaults.
     */
    public CampModel(String special) {
        super(special);
    }

    /**
     * Reads must mirror writeToParcel one for one: MapModel's part first via super(in), then the
     * camp fields in the same order. Adding, removing or reordering a field on only one side
     * shifts every later read and misreads all values after it.
     */
    protected CampModel(Parcel in) {
        super(in);
        this.panoramicPicture = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.origin = in.readFloat();
        this.offset = in.readFloat();
        this.price = in.readDouble();
        this.intro = in.readString();
        this.notice = in.readString();
        this.policy = in.readString();
        this.traffic = in.readString();
        this.nearby = in.readString();
        // createTypedArrayList rebuilds each element with TypeModel.CREATOR; a list written as
        // null comes back as null rather than empty, so the empty-list default does not survive
        // that case.
        this.types = in.createTypedArrayList(TypeModel.CREATOR);
        this.images = in.createTypedArrayList(ImageModel.CREATOR);
        this.url = in.readString();
        this.share = in.readString();
        // Any non-zero byte reads as true, matching the 1 or 0 written for each flag.
        this.isFree = in.readByte() != 0;
        this.isFlight = in.readByte() != 0;
        this.type = in.readInt();
        // String lists are rebuilt as new ArrayList instances; a null list written in reads back
        // as null.
        this.recommends = in.createStringArrayList();
        this.features = in.createStringArrayList();
        this.promotions = in.createStringArrayList();
        this.devices = in.createTypedArrayList(TypeModel.CREATOR);
    }

    /**
     * Used by Parcel and Bundle to recreate CampModel instances; newArray supports arrays of
     * parcelled camps.
     */
    public static final Creator<CampModel> CREATOR = new Creator<CampModel>() {
        public CampModel createFromParcel(Parcel in) {
            return new CampModel(in);
        }

        public CampModel[] newArray(int size) {
            return new CampModel[size];
        }
    };

    public String getPanoramicPicture() {
        return panoramicPicture;
    }

    public void setPanoramicPicture(String panoramicPicture) {
        this.panoramicPicture = panoramicPicture;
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

    public float getOrigin() {
        return origin;
    }

    public void setOrigin(float origin) {
        this.origin = origin;
    }

    public float getOffset() {
        return offset;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getPolicy() {
        return policy;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    public String getTraffic() {
        return traffic;
    }

    public void setTraffic(String traffic) {
        this.traffic = traffic;
    }

    public String getNearby() {
        return nearby;
    }

    public void setNearby(String nearby) {
        this.nearby = nearby;
    }

    public List<TypeModel> getTypes() {
        return types;
    }

    public void setTypes(List<TypeModel> types) {
        this.types = types;
    }

    public List<ImageModel> getImages() {
        return images;
    }

    public void setImages(List<ImageModel> images) {
        this.images = images;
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

    public boolean isFree() {
        return isFree;
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    public boolean isFlight() {
        return isFlight;
    }

    public void setFlight(boolean flight) {
        isFlight = flight;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<String> getRecommends() {
        return recommends;
    }

    public void setRecommends(List<String> recommends) {
        this.recommends = recommends;
    }

    public List<String> getFeatures() {
        return features;
    }

    public void setFeatures(List<String> features) {
        this.features = features;
    }

    public List<String> getPromotions() {
        return promotions;
    }

    public void setPromotions(List<String> promotions) {
        this.promotions = promotions;
    }

    public List<TypeModel> getDevices() {
        return devices;
    }

    public void setDevices(List<TypeModel> devices) {
        this.devices = devices;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes first, matching super(in) at the start of the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(this.panoramicPicture);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeFloat(this.origin);
        dest.writeFloat(this.offset);
        dest.writeDouble(this.price);
        dest.writeString(this.intro);
        dest.writeString(this.notice);
        dest.writeString(this.policy);
        dest.writeString(this.traffic);
        dest.writeString(this.nearby);
        // writeTypedList writes the count and then each element through its own writeToParcel; the
        // order of the list writes must match the create calls in the constructor.
        dest.writeTypedList(this.types);
        dest.writeTypedList(this.images);
        dest.writeString(this.url);
        dest.writeString(this.share);
        // Each flag is packed as byte 1 for true and 0 for false.
        dest.writeByte(this.isFree ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFlight ? (byte) 1 : (byte) 0);
        dest.writeInt(this.type);
        dest.writeStringList(this.recommends);
        dest.writeStringList(this.features);
        dest.writeStringList(this.promotions);
        dest.writeTypedList(this.devices);
    }
}
