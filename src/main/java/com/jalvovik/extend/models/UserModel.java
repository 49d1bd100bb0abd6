/*
 * Holds a user profile that is passed between Android components as a Parcelable. The parcel
 * constructor reads the fields in exactly the order writeToParcel writes them. Strings go through
 * writeString, credits through writeInt, the two flags as single bytes, and province, city and
 * district as nested TypeModel parcelables. The fields start as "", 0, false or an empty
 * TypeModel, so a fresh object has no null fields until a setter passes null. Two derived getters
 * build display text: the sex name from SexCategory and a region string joined from the three
 * TypeModel names.
 */
package com.jalvovik.extend.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvovik.extend.enums.SexCategory;
import com.jalvovik.extend.models.single.TypeModel;

public class UserModel implements Parcelable {

    private String id = "";
    private String accountId = "";
    private String channel = "";//第三方登录渠道
    private String image = "";//头像
    private String nickName = "";
    private String regTime = "";//注册时间
    private String name = "";//真实姓名
    private String sex = "";//性别（SexCategory的index）
    private String idCard = "";
    private String phone = "";
    private String email = "";
    /**
     * The region fields start as empty TypeModel objects so getAddressInfo has something to read;
     * only setting one to null through its setter would make it throw.
     */
    private TypeModel province = new TypeModel();
    private TypeModel city = new TypeModel();
    private TypeModel district = new TypeModel();
    private String address = "";
    private String signature = "";//个性签名
    private int credits = 0;//积分
    private boolean isDesigner = false;
    private boolean isRealName = false;//实名认证

    public UserModel() {
    }

    /**
     * The reads must match writeToParcel one for one and in the same order. A new field has to be
     * added at the same place in both methods, or every value after it is read into the wrong
     * field.
     */
    protected UserModel(Parcel in) {
        id = in.readString();
        accountId = in.readString();
        channel = in.readString();
        image = in.readString();
        nickName = in.readString();
        regTime = in.readString();
        name = in.readString();
        sex = in.readString();
        idCard = in.readString();
        phone = in.readString();
        email = in.readString();
        // TypeModel's class loader is passed so that the nested CREATOR can be found. A null
        // written for a region comes back as null here.
        province = in.readParcelable(TypeModel.class.getClassLoader());
        city = in.readParcelable(TypeModel.class.getClassLoader());
        district = in.readParcelable(TypeModel.class.getClassLoader());
        address = in.readString();
        signature = in.readString();
        credits = in.readInt();
        // Each flag is stored as one byte, and any nonzero byte reads back as true.
        isDesigner = in.readByte() != 0;
        isRealName = in.readByte() != 0;
    }

    /**
     * Android finds this CREATOR by its field name to rebuild a UserModel from a parcel and to
     * make arrays of it.
     */
    public static final Creator<UserModel> CREATOR = new Creator<UserModel>() {
        @Override
        public UserModel createFromParcel(Parcel in) {
            return new UserModel(in);
        }

        @Override
        public UserModel[] newArray(int size) {
            return new UserModel[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(accountId);
        dest.writeString(channel);
        dest.writeString(image);
        dest.writeString(nickName);
        dest.writeString(regTime);
        dest.writeString(name);
        dest.writeString(sex);
        dest.writeString(idCard);
        dest.writeString(phone);
        dest.writeString(email);
        // flags are passed on unchanged to each nested TypeModel.
        dest.writeParcelable(province, flags);
        dest.writeParcelable(city, flags);
        dest.writeParcelable(district, flags);
        dest.writeString(address);
        dest.writeString(signature);
        dest.writeInt(credits);
        // Writes 1 for true and 0 for false, matching readByte() != 0 on the way back.
        dest.writeByte(isDesigner ? (byte) 1 : (byte) 0);
        dest.writeByte(isRealName ? (byte) 1 : (byte) 0);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRegTime() {
        return regTime;
    }

    public void setRegTime(String regTime) {
        this.regTime = regTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public TypeModel getProvince() {
        return province;
    }

    public void setProvince(TypeModel province) {
        this.province = province;
    }

    public TypeModel getCity() {
        return city;
    }

    public void setCity(TypeModel city) {
        this.city = city;
    }

    public TypeModel getDistrict() {
        return district;
    }

    public void setDistrict(TypeModel district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getCredits() {
        return credits;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    public boolean isDesigner() {
        return isDesigner;
    }

    public void setDesigner(boolean designer) {
        this.isDesigner = designer;
    }

    public boolean isRealName() {
        return isRealName;
    }

    public void setRealName(boolean realName) {
        this.isRealName = realName;
    }

    /**
     * The SexCategory name for sex, matched by name, constant or index. A sex that matches none,
     * such as the default "", gives "".
     */
    public String getSexGBK() {
        SexCategory category = SexCategory.getEnum(sex);
        return category == null ? "" : category.getName();
    }

    /**
     * Province, city and district names run together, for example "山东省青岛市崂山区".
     */
    public String getAddressInfo() {
        // Joins the three names with no separator. A null name would appear as the text "null",
        // and a null region object throws NullPointerException.
        return province.getName() + city.getName() + district.getName();
    }

}
