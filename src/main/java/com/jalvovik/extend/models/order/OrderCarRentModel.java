/*
 * Extends OrderModel with a car rental made of the rented car plus a booking card type code and a
 * card number, both held as strings. It is parceled superclass first, then car, card type and card
 * number, and getCardTypeGBK turns the card type code into a display label.
 */
package com.jalvovik.extend.models.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvovik.extend.models.travel.car.CarModel;

public class OrderCarRentModel extends OrderModel implements Parcelable {

    /**
     * Fields start non-null so that getCardTypeGBK can call equals on bookCardType before any
     * setter runs.
     */
    private CarModel car = new CarModel();
    private String bookCardType = "";
    private String bookCardNum = "";

    public OrderCarRentModel() {
    }

    protected OrderCarRentModel(Parcel in) {
        super(in);
        car = in.readParcelable(CarModel.class.getClassLoader());
        bookCardType = in.readString();
        bookCardNum = in.readString();
    }

    public static final Creator<OrderCarRentModel> CREATOR = new Creator<OrderCarRentModel>() {
        @Override
        public OrderCarRentModel createFromParcel(Parcel in) {
            return new OrderCarRentModel(in);
        }

        @Override
        public OrderCarRentModel[] newArray(int size) {
            return new OrderCarRentModel[size];
        }
    };

    /**
     * Sets only the inherited id; the car and card fields keep their defaults.
     */
    public OrderCarRentModel(String id) {
        super(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(car, flags);
        dest.writeString(bookCardType);
        dest.writeString(bookCardNum);
    }

    public CarModel getCar() {
        return car;
    }

    public void setCar(CarModel car) {
        this.car = car;
    }

    public String getBookCardType() {
        return bookCardType;
    }

    public void setBookCardType(String bookCardType) {
        this.bookCardType = bookCardType;
    }

    public String getBookCardNum() {
        return bookCardNum;
    }

    public void setBookCardNum(String bookCardNum) {
        this.bookCardNum = bookCardNum;
    }

    public String getCardTypeGBK() {
        String result = "";
        // Code "1" gives the ID-card label and code "2" the passport label; any other code,
        // including the empty default, gives an empty string. bookCardType must not be null here,
        // because equals is called on it.
        if (bookCardType.equals("1")) {
            result = "身份证";
        } else if (bookCardType.equals("2")) {
            result = "护照";
        }
        return result;
    }

}
