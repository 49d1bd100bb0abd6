/*
 * Extends OrderModel with a line booking made of the booked line and a person count, parceled
 * after the superclass fields as line and then persons.
 */
package com.jalvovik.extend.models.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvovik.extend.models.travel.line.LineModel;

public class OrderLineBookModel extends OrderModel implements Parcelable {

    /**
     * Starts as an empty LineModel so getLine returns non-null on a fresh instance.
     */
    private LineModel line = new LineModel();
    private int persons = 0;

    public OrderLineBookModel() {
    }

    protected OrderLineBookModel(Parcel in) {
        super(in);
        // Must stay in step with writeToParcel, which writes line before persons, after the
        // superclass data.
        line = in.readParcelable(LineModel.class.getClassLoader());
        persons = in.readInt();
    }

    public static final Creator<OrderLineBookModel> CREATOR = new Creator<OrderLineBookModel>() {
        @Override
        public OrderLineBookModel createFromParcel(Parcel in) {
            return new OrderLineBookModel(in);
        }

        @Override
        public OrderLineBookModel[] newArray(int size) {
            return new OrderLineBookModel[size];
        }
    };

    /**
     * Only the inherited id is set; line and persons stay at their defaults.
     */
    public OrderLineBookModel(String id) {
        super(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(line, flags);
        dest.writeInt(persons);
    }

    public LineModel getLine() {
        return line;
    }

    public void setLine(LineModel line) {
        this.line = line;
    }

    public int getPersons() {
        return persons;
    }

    public void setPersons(int persons) {
        this.persons = persons;
    }

}
