/*
 * Wraps one booking that adds a clock time, an int order type and three nested sub-orders (a camp,
 * a line and a car rental) to the fields inherited from OrderModel. All three sub-orders start as
 * fresh empty objects and are written to the Parcel together, whatever orderType holds. Parceling
 * handles the superclass part first and then this class's fields, so reading and writing must keep
 * the same sequence.
 */
package com.jalvovik.extend.models.order;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderBookModel extends OrderModel implements Parcelable {

    private String clockTime = "";
    private int orderType = 0;
    private OrderCampBookModel campOrder = new OrderCampBookModel();
    private OrderLineBookModel lineOrder = new OrderLineBookModel();
    private OrderCarRentModel carOrder = new OrderCarRentModel();

    public OrderBookModel() {
    }

    protected OrderBookModel(Parcel in) {
        // The parent's fields come first in the Parcel, matching the super.writeToParcel call in
        // writeToParcel.
        super(in);
        clockTime = in.readString();
        orderType = in.readInt();
        // Each nested model is restored with its own class loader so that its CREATOR can be
        // found; a null written by writeParcelable comes back as null here.
        campOrder = in.readParcelable(OrderCampBookModel.class.getClassLoader());
        lineOrder = in.readParcelable(OrderLineBookModel.class.getClassLoader());
        carOrder = in.readParcelable(OrderCarRentModel.class.getClassLoader());
    }

    public static final Creator<OrderBookModel> CREATOR = new Creator<OrderBookModel>() {
        @Override
        public OrderBookModel createFromParcel(Parcel in) {
            return new OrderBookModel(in);
        }

        @Override
        public OrderBookModel[] newArray(int size) {
            return new OrderBookModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(clockTime);
        dest.writeInt(orderType);
        // A sub-order set to null is written as null and read back as null, so its getter can
        // return null after such a round trip.
        dest.writeParcelable(campOrder, flags);
        dest.writeParcelable(lineOrder, flags);
        dest.writeParcelable(carOrder, flags);
    }

    public String getClockTime() {
        return clockTime;
    }

    public void setClockTime(String clockTime) {
        this.clockTime = clockTime;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public OrderCampBookModel getCampOrder() {
        return campOrder;
    }

    public void setCampOrder(OrderCampBookModel campOrder) {
        this.campOrder = campOrder;
    }

    public OrderLineBookModel getLineOrder() {
        return lineOrder;
    }

    public void setLineOrder(OrderLineBookModel lineOrder) {
        this.lineOrder = lineOrder;
    }

    public OrderCarRentModel getCarOrder() {
        return carOrder;
    }

    public void setCarOrder(OrderCarRentModel carOrder) {
        this.carOrder = carOrder;
    }

}
