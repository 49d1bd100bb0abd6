/*
 * Models a travel line with its descriptive text, links, origin and destination, date range and
 * length, several price fields, head counts, an abroad flag, tag types and the traveller list. It
 * can be parcelled whole, including the nested TypeModel and GuestModel lists, so the traveller
 * list moves together with the trip. Prices are only stored here; nothing in this class combines
 * adult, child, single-room or coupon amounts into a total. The two GBK getters build display text
 * from days and the date strings.
 */
package com.jalvovik.extend.models.travel.line;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jalvovik.extend.models.single.TypeModel;

import java.util.ArrayList;
import java.util.List;

public class LineModel implements Parcelable {

    private String id = "";
    private String title = "";
    private String desc = "";
    private String image = "";
    private String content = "";//行程介绍
    private String intro = "";
    private String url = "";
    private String share = "";
    private String phone = "";
    private String companyId = "";//旅行社
    private String placeFrom = "";//出发地
    private String placeTo = "";//目的地
    private String beginTime = "";
    private String endTime = "";
    private int days = 0;
    /**
     * price is a separate field from adultPrice and childPrice. Which one applies depends on
     * priceType, and that choice is made outside this class.
     */
    private double price = 0.0;
    private int priceType = 0;//1按成人儿童计价
    private double adultPrice = 0.0;
    private double childPrice = 0.0;
    private double diffPrice = 0.0;//单房差
    private double couponPrice = 0.0;
    /**
     * These counts are independent fields. personNum is not kept equal to adultNum plus childNum
     * here, and no setter enforces maxPersons.
     */
    private int adultNum = 0;
    private int childNum = 0;
    private int personNum = 0;
    private int maxPersons = 0;
    private boolean isForeign = false;//境外游
    private List<TypeModel> types = new ArrayList<TypeModel>();
    private List<GuestModel> guests = new ArrayList<GuestModel>();//出行人

    public LineModel() {
    }

    /**
     * Only the id is set; every other field keeps its empty, zero or empty-list default.
     */
    public LineModel(String id) {
        this.id = id;
    }

    /**
     * Reads fourteen strings, then days, then the price block as a double, an int and four
     * doubles. It then reads four ints, the abroad byte and finally the two lists, exactly as
     * writeToParcel writes them. Because priceType is an int between doubles, dropping or moving
     * it would make every following price read the wrong bytes.
     */
    protected LineModel(Parcel in) {
        id = in.readString();
        title = in.readString();
        desc = in.readString();
        image = in.readString();
        content = in.readString();
        intro = in.readString();
        url = in.readString();
        share = in.readString();
        phone = in.readString();
        companyId = in.readString();
        placeFrom = in.readString();
        placeTo = in.readString();
        beginTime = in.readString();
        endTime = in.readString();
        days = in.readInt();
        price = in.readDouble();
        priceType = in.readInt();
        adultPrice = in.readDouble();
        childPrice = in.readDouble();
        diffPrice = in.readDouble();
        couponPrice = in.readDouble();
        adultNum = in.readInt();
        childNum = in.readInt();
        personNum = in.readInt();
        maxPersons = in.readInt();
        isForeign = in.readByte() != 0;
        // The lists come last and are rebuilt with each element type's CREATOR. Each traveller is
        // read through GuestModel's Parcel constructor, so its order must also match
        // GuestModel.writeToParcel.
        types = in.createTypedArrayList(TypeModel.CREATOR);
        guests = in.createTypedArrayList(GuestModel.CREATOR);
    }

    public static final Creator<LineModel> CREATOR = new Creator<LineModel>() {
        @Override
        public LineModel createFromParcel(Parcel in) {
            return new LineModel(in);
        }

        @Override
        public LineModel[] newArray(int size) {
            return new LineModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(image);
        dest.writeString(content);
        dest.writeString(intro);
        dest.writeString(url);
        dest.writeString(share);
        dest.writeString(phone);
        dest.writeString(companyId);
        dest.writeString(placeFrom);
        dest.writeString(placeTo);
        dest.writeString(beginTime);
        dest.writeString(endTime);
        dest.writeInt(days);
        dest.writeDouble(price);
        dest.writeInt(priceType);
        dest.writeDouble(adultPrice);
        dest.writeDouble(childPrice);
        dest.writeDouble(diffPrice);
        dest.writeDouble(couponPrice);
        dest.writeInt(adultNum);
        dest.writeInt(childNum);
        dest.writeInt(personNum);
        dest.writeInt(maxPersons);
        dest.writeByte(isForeign ? (byte) 1 : (byte) 0);
        // Writes each TypeModel and GuestModel inline through its own writeToParcel. A null list
        // is written as a marker and comes back as null, while an empty one comes back as a new
        // empty list.
        dest.writeTypedList(types);
        dest.writeTypedList(guests);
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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIntro(String intro) {
        this.intro = intro;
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

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getPlaceFrom() {
        return placeFrom;
    }

    public void setPlaceFrom(String placeFrom) {
        this.placeFrom = placeFrom;
    }

    public String getPlaceTo() {
        return placeTo;
    }

    public void setPlaceTo(String placeTo) {
        this.placeTo = placeTo;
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

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getPriceType() {
        return priceType;
    }

    /**
     * Only the value 1 has a stated meaning on the field; any other int is stored without
     * validation.
     */
    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public double getAdultPrice() {
        return adultPrice;
    }

    public void setAdultPrice(double adultPrice) {
        this.adultPrice = adultPrice;
    }

    public double getChildPrice() {
        return childPrice;
    }

    public void setChildPrice(double childPrice) {
        this.childPrice = childPrice;
    }

    public double getDiffPrice() {
        return diffPrice;
    }

    public void setDiffPrice(double diffPrice) {
        this.diffPrice = diffPrice;
    }

    public double getCouponPrice() {
        return couponPrice;
    }

    public void setCouponPrice(double couponPrice) {
        this.couponPrice = couponPrice;
    }

    public int getAdultNum() {
        return adultNum;
    }

    public void setAdultNum(int adultNum) {
        this.adultNum = adultNum;
    }

    public int getChildNum() {
        return childNum;
    }

    public void setChildNum(int childNum) {
        this.childNum = childNum;
    }

    public int getPersonNum() {
        return personNum;
    }

    public void setPersonNum(int personNum) {
        this.personNum = personNum;
    }

    public int getMaxPersons() {
        return maxPersons;
    }

    public void setMaxPersons(int maxPersons) {
        this.maxPersons = maxPersons;
    }

    public boolean isForeign() {
        return isForeign;
    }

    public void setForeign(boolean foreign) {
        this.isForeign = foreign;
    }

    public List<TypeModel> getTypes() {
        return types;
    }

    public void setTypes(List<TypeModel> types) {
        this.types = types;
    }

    public List<GuestModel> getGuests() {
        return guests;
    }

    /**
     * Stores the given list itself, not a copy, so later changes the caller makes to that list are
     * seen here and parcelled.
     */
    public void setGuests(List<GuestModel> guests) {
        this.guests = guests;
    }

    /**
     * Appends the day unit to the number with no zero check, so days = 5 gives "5" plus the unit
     * and days = 0 gives "0" plus the unit.
     */
    public String getDaysGBK() {
        return days + "天";
    }

    /**
     * The start date, then "至" and the end date when there is one, as the booking page shows it.
     */
    public String getTimeGBK() {
        // TextUtils.isEmpty treats null and "" alike, so either one leaves just beginTime.
        // beginTime itself is not checked: an empty start with end "B" gives "至B", and a null
        // start prints "null".
        return beginTime + (TextUtils.isEmpty(endTime) ? "" : "至" + endTime);
    }

}
