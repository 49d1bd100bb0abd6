/*
 * Models a coupon: its identity and text, the product, camp, room or trip it is tied to, its money
 * amounts, a validity window, several integer codes and a checked flag. It is a plain holder, and
 * no method here computes a price, so callers read these values and apply them. The Parcel
 * constructor and writeToParcel share one fixed field sequence, which is the only contract between
 * writer and reader.
 */
package com.jalvovik.extend.models.travel.camp;

import android.os.Parcel;
import android.os.Parcelable;

public class CouponModel implements Parcelable {

    private String id = "";
    private String code = "";
    private String name = "";
    private String desc = "";
    private String modelId = "";//指定产品id
    private String camp = "";//指定营地
    private String campRoom = "";//指定营地房型
    private String line = "";//指定旅行
    private double price = 0.0;//面额
    private double couponPrice = 0.0;//实际优惠
    private double rulePrice = 0.0;//满减门槛
    private double discount = 0.0;//折扣
    private String startDate = "";
    private String endDate = "";
    private int type = 0;//1满减、2折扣
    private int state = 0;
    private int status = 0;
    private int useRange = 0;//使用范围
    private int useRule = 0;//使用规则
    /**
     * The selection state travels in the parcel, so a coupon marked checked is still checked when
     * rebuilt from it.
     */
    private boolean isChecked = false;

    public CouponModel() {
    }

    /**
     * Reads eight strings, four doubles, two strings, five ints and one byte, the exact order
     * writeToParcel writes. Parcel values carry no field tags, so reordering one side without the
     * other silently misassigns values of the same kind, for example swapping price and
     * couponPrice.
     */
    protected CouponModel(Parcel in) {
        id = in.readString();
        code = in.readString();
        name = in.readString();
        desc = in.readString();
        modelId = in.readString();
        camp = in.readString();
        campRoom = in.readString();
        line = in.readString();
        // The money values are doubles, so amounts such as 0.1 are stored as binary
        // approximations.
        price = in.readDouble();
        couponPrice = in.readDouble();
        rulePrice = in.readDouble();
        discount = in.readDouble();
        // The validity dates travel as plain strings. Nothing here parses them, so any format
        // survives the round trip unchanged.
        startDate = in.readString();
        endDate = in.readString();
        // type, state, status, useRange and useRule are raw ints with no validation. Any value is
        // kept and parceled as is, including a type other than 1 or 2.
        type = in.readInt();
        state = in.readInt();
        status = in.readInt();
        useRange = in.readInt();
        useRule = in.readInt();
        isChecked = in.readByte() != 0;
    }

    /**
     * Rebuilds coupons when a Parcel or typed list is unpacked; newArray gives the framework
     * correctly typed arrays.
     */
    public static final Creator<CouponModel> CREATOR = new Creator<CouponModel>() {
        @Override
        public CouponModel createFromParcel(Parcel in) {
            return new CouponModel(in);
        }

        @Override
        public CouponModel[] newArray(int size) {
            return new CouponModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the contract for the Parcel constructor: the eight strings, the four
     * amounts, the two dates, the five codes, and the checked flag last as 1 or 0. flags is not
     * used because no nested Parcelable is written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeString(modelId);
        dest.writeString(camp);
        dest.writeString(campRoom);
        dest.writeString(line);
        dest.writeDouble(price);
        dest.writeDouble(couponPrice);
        dest.writeDouble(rulePrice);
        dest.writeDouble(discount);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeInt(type);
        dest.writeInt(state);
        dest.writeInt(status);
        dest.writeInt(useRange);
        dest.writeInt(useRule);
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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getCamp() {
        return camp;
    }

    public void setCamp(String camp) {
        this.camp = camp;
    }

    public void setCampRoom(String campRoom) {
        this.campRoom = campRoom;
    }

    public String getLine() {
        return line;
    }

    public void setLine(String line) {
        this.line = line;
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

    public double getRulePrice() {
        return rulePrice;
    }

    public void setRulePrice(double rulePrice) {
        this.rulePrice = rulePrice;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUseRange() {
        return useRange;
    }

    public void setUseRange(int useRange) {
        this.useRange = useRange;
    }

    public int getUseRule() {
        return useRule;
    }

    public void setUseRule(int useRule) {
        this.useRule = useRule;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        this.isChecked = checked;
    }

}
