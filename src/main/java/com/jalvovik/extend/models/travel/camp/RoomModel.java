/*
 * Describes one room type with its pictures, equipment list, prices, remaining stock and stay
 * window, and parcels it together with both nested lists. The ImageModel and TypeModel lists are
 * written with writeTypedList and rebuilt through each element type's CREATOR, so those classes
 * must also keep their own parcel order consistent. getTimeGBK is the only derived value, built
 * from beginTime and days.
 */
package com.jalvovik.extend.models.travel.camp;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvovik.extend.helpers.HelperMethod;
import com.jalvovik.extend.models.single.ImageModel;
import com.jalvovik.extend.models.single.TypeModel;

import java.util.ArrayList;
import java.util.List;

public class RoomModel implements Parcelable {

    private String id = "";
    private String name = "";
    private String image = "";
    /**
     * Starts as an empty, non-null list. setImages stores the list it is given without copying it,
     * so later changes to that list show up here.
     */
    private List<ImageModel> images = new ArrayList<ImageModel>();
    private String intro = "";
    private String promotion = "";//优惠
    private List<TypeModel> devices = new ArrayList<TypeModel>();//配备设施
    private double price = 0.0;
    private double couponPrice = 0.0;
    private int count = 0;//剩余数量
    private int days = 0;//入住晚数
    private String beginTime = "";//入住日期
    private String endTime = "";//离开日期
    private String date = "";//单日价格的日期
    private int index = 0;//单日价格的星期
    private boolean isChecked = false;

    public RoomModel() {
    }

    /**
     * Reads in writeToParcel's order: three strings, images, two strings, devices, two doubles,
     * two ints, three strings, one int and the checked byte. A null list written by writeTypedList
     * comes back as null, while an empty one comes back as a new empty ArrayList.
     */
    protected RoomModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        image = in.readString();
        // createTypedArrayList needs ImageModel.CREATOR to build each element, and it returns a
        // fresh list instance, not the one the writer held.
        images = in.createTypedArrayList(ImageModel.CREATOR);
        intro = in.readString();
        promotion = in.readString();
        devices = in.createTypedArrayList(TypeModel.CREATOR);
        price = in.readDouble();
        couponPrice = in.readDouble();
        count = in.readInt();
        days = in.readInt();
        beginTime = in.readString();
        endTime = in.readString();
        date = in.readString();
        index = in.readInt();
        isChecked = in.readByte() != 0;
    }

    public static final Creator<RoomModel> CREATOR = new Creator<RoomModel>() {
        @Override
        public RoomModel createFromParcel(Parcel in) {
            return new RoomModel(in);
        }

        @Override
        public RoomModel[] newArray(int size) {
            return new RoomModel[size];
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
        // Each element is written in place through its own writeToParcel, so the read side must
        // use the matching CREATOR.
        dest.writeTypedList(images);
        dest.writeString(intro);
        dest.writeString(promotion);
        dest.writeTypedList(devices);
        dest.writeDouble(price);
        dest.writeDouble(couponPrice);
        dest.writeInt(count);
        dest.writeInt(days);
        dest.writeString(beginTime);
        dest.writeString(endTime);
        dest.writeString(date);
        dest.writeInt(index);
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

    public List<ImageModel> getImages() {
        return images;
    }

    public void setImages(List<ImageModel> images) {
        this.images = images;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getPromotion() {
        return promotion;
    }

    public void setPromotion(String promotion) {
        this.promotion = promotion;
    }

    public List<TypeModel> getDevices() {
        return devices;
    }

    public void setDevices(List<TypeModel> devices) {
        this.devices = devices;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getCouponPrice() {
        return couponPrice;
    }

    public void setCouponPrice(double couponPrice) {
        this.couponPrice = couponPrice;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        this.isChecked = checked;
    }

    /**
     * The check-in date with the night count, for example "2019-05-01（2晚）". Zero nights adds
     * nothing.
     */
    public String getTimeGBK() {
        // The days > 0 check guards the suffix, so zero or negative nights add nothing. With days
        // = 2 the result is the converted begin date followed by full-width brackets around 2 and
        // the night mark. beginTime is passed unchanged to HelperMethod.dealTime2Date, so how that
        // method handles an empty string decides the output when no date is set.
        return HelperMethod.dealTime2Date(beginTime) + (days > 0 ? "（" + days + "晚）" : "");
    }

}
