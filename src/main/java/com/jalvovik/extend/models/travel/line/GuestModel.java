/*
 * Holds one traveller's booking details: list position, name and English surname and given name,
 * sex, birthday, nationality, identity card data and phone, plus two boolean flags. It parcels all
 * of these in a fixed order and turns the card type code into a label through getCardTypeGBK.
 * Codes such as sex and cardType are kept as strings, not ints.
 */
package com.jalvovik.extend.models.travel.line;

import android.os.Parcel;
import android.os.Parcelable;

public class GuestModel implements Parcelable {

    private String id = "";
    private int index = 0;//在出行人列表中的位置
    private String name = "";
    private String familyName = "";//英文姓
    private String lastName = "";//英文名
    private String sex = "";//1男、2女
    private String birthday = "";
    private String country = "";//国籍
    private String cardType = "";//1身份证、2护照
    private String cardNum = "";
    private String cardValidity = "";
    private String phone = "";
    private boolean isForeign = false;//境外游
    private boolean isEdit = false;//修改已有出行人

    public GuestModel() {
    }

    /**
     * Builds a blank traveller at the given list position with the given abroad flag. Every text
     * field is empty and isEdit stays false.
     */
    public GuestModel(int index, boolean isForeign) {
        this.index = index;
        this.isForeign = isForeign;
    }

    /**
     * Rebuilds a traveller from writeToParcel's output, and every value survives, so a traveller
     * marked for editing still reports isEdit after being unparcelled.
     */
    protected GuestModel(Parcel in) {
        id = in.readString();
        index = in.readInt();
        name = in.readString();
        familyName = in.readString();
        lastName = in.readString();
        sex = in.readString();
        birthday = in.readString();
        country = in.readString();
        cardType = in.readString();
        cardNum = in.readString();
        cardValidity = in.readString();
        phone = in.readString();
        isForeign = in.readByte() != 0;
        isEdit = in.readByte() != 0;
    }

    public static final Creator<GuestModel> CREATOR = new Creator<GuestModel>() {
        @Override
        public GuestModel createFromParcel(Parcel in) {
            return new GuestModel(in);
        }

        @Override
        public GuestModel[] newArray(int size) {
            return new GuestModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is id, index, the ten text fields from name to phone, then isForeign and
     * isEdit as 1 or 0 bytes. The Parcel constructor depends on exactly this sequence, with index
     * second.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(index);
        dest.writeString(name);
        dest.writeString(familyName);
        dest.writeString(lastName);
        dest.writeString(sex);
        dest.writeString(birthday);
        dest.writeString(country);
        dest.writeString(cardType);
        dest.writeString(cardNum);
        dest.writeString(cardValidity);
        dest.writeString(phone);
        dest.writeByte(isForeign ? (byte) 1 : (byte) 0);
        dest.writeByte(isEdit ? (byte) 1 : (byte) 0);
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Stores the position only; this class does not adjust the indexes of other travellers.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public String getCardValidity() {
        return cardValidity;
    }

    public void setCardValidity(String cardValidity) {
        this.cardValidity = cardValidity;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isForeign() {
        return isForeign;
    }

    public void setForeign(boolean foreign) {
        this.isForeign = foreign;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        this.isEdit = edit;
    }

    /**
     * The labels GuestActivity shows for the two card types. Any other type gives "".
     */
    public String getCardTypeGBK() {
        String result = "";
        // cardType is compared as text, so only exactly "1" or "2" produce a label. Values such as
        // "01", " 1" or the empty default all give the empty string.
        if (cardType.equals("1")) {
            result = "居民身份证";
        } else if (cardType.equals("2")) {
            result = "护照";
        }
        return result;
    }

}
