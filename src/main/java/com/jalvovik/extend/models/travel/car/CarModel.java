/*
 * Holds a vehicle entry: id, name, image, type tags, a pickup camp and a list of camps, prices, a
 * day count and a time range. It parcels all of this, writing the single CampModel with
 * writeParcelable and the TypeModel and CampModel lists with writeTypedList. The constructor must
 * therefore read them back with the matching calls in the same order. getTypesGBK and getDaysGBK
 * turn the tags and the day count into display text.
 */
package com.jalvovik.extend.models.travel.car;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvovik.extend.models.single.TypeModel;
import com.jalvovik.extend.models.travel.camp.CampModel;

import java.util.ArrayList;
import java.util.List;

public class CarModel implements Parcelable {

    private String id = "";
    private String name = "";
    private String image = "";//图片（资源文件ID）
    private int flag = 0;
    private List<TypeModel> types = new ArrayList<TypeModel>();
    /**
     * Starts as a new CampModel rather than null, so getCamp returns a usable object on a fresh
     * instance.
     */
    private CampModel camp = new CampModel();//提车营地
    private List<CampModel> camps = new ArrayList<CampModel>();
    private double price = 0.0;
    private double couponPrice = 0.0;
    private int days = 0;
    private String beginTime = "";
    private String endTime = "";

    public CarModel() {
    }

    protected CarModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        image = in.readString();
        flag = in.readInt();
        types = in.createTypedArrayList(TypeModel.CREATOR);
        // readParcelable must pair with writeParcelable. The writer records the class name first,
        // and the class loader passed here is used to find CampModel when reading it back. A null
        // camp that was written out reads back as null.
        camp = in.readParcelable(CampModel.class.getClassLoader());
        // Both camp lists use CampModel.CREATOR. After unpacking, the pickup camp and the list
        // entries are separate objects, even if the camp was one of the list's elements before.
        camps = in.createTypedArrayList(CampModel.CREATOR);
        price = in.readDouble();
        couponPrice = in.readDouble();
        days = in.readInt();
        beginTime = in.readString();
        endTime = in.readString();
    }

    public static final Creator<CarModel> CREATOR = new Creator<CarModel>() {
        @Override
        public CarModel createFromParcel(Parcel in) {
            return new CarModel(in);
        }

        @Override
        public CarModel[] newArray(int size) {
            return new CarModel[size];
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
        dest.writeInt(flag);
        dest.writeTypedList(types);
        // The incoming flags are passed on to the nested camp's writeToParcel.
        dest.writeParcelable(camp, flags);
        dest.writeTypedList(camps);
        dest.writeDouble(price);
        dest.writeDouble(couponPrice);
        dest.writeInt(days);
        dest.writeString(beginTime);
        dest.writeString(endTime);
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

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public List<TypeModel> getTypes() {
        return types;
    }

    public void setTypes(List<TypeModel> types) {
        this.types = types;
    }

    public CampModel getCamp() {
        return camp;
    }

    public void setCamp(CampModel camp) {
        this.camp = camp;
    }

    public List<CampModel> getCamps() {
        return camps;
    }

    public void setCamps(List<CampModel> camps) {
        this.camps = camps;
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

    /**
     * The type names joined with " | ", for example "5座5卧 | 自动挡". No types give "".
     */
    public String getTypesGBK() {
        StringBuffer sb = new StringBuffer();
        for (TypeModel type : types) {
            // The separator is added only once something has been appended, so the output never
            // starts or ends with it; types A, B and C give "A | B | C". A null name is appended
            // as the text "null".
            if (sb.length() > 0) {
                sb.append(" | ");
            }
            sb.append(type.getName());
        }
        return sb.toString();
    }

    public String getDaysGBK() {
        // There is no zero check here, so days = 0 still yields "0" followed by the day unit.
        return days + "天";
    }

}
