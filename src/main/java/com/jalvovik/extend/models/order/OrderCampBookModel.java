/*
 * Extends OrderModel with a camp booking made of the camp, the chosen room, a room count and a
 * person count. Instances cross component boundaries as a Parcel, with the superclass fields first
 * and then camp, room, rooms and persons in that fixed order.
 */
package com.jalvovik.extend.models.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvovik.extend.models.travel.camp.CampModel;
import com.jalvovik.extend.models.travel.camp.RoomModel;

public class OrderCampBookModel extends OrderModel implements Parcelable {

    /**
     * camp and room start as new empty models, so their getters return non-null on a fresh
     * instance until a setter passes null.
     */
    private CampModel camp = new CampModel();
    private RoomModel room = new RoomModel();
    private int rooms = 0;
    private int persons = 0;

    public OrderCampBookModel() {
    }

    protected OrderCampBookModel(Parcel in) {
        super(in);
        camp = in.readParcelable(CampModel.class.getClassLoader());
        room = in.readParcelable(RoomModel.class.getClassLoader());
        rooms = in.readInt();
        persons = in.readInt();
    }

    public static final Creator<OrderCampBookModel> CREATOR = new Creator<OrderCampBookModel>() {
        @Override
        public OrderCampBookModel createFromParcel(Parcel in) {
            return new OrderCampBookModel(in);
        }

        @Override
        public OrderCampBookModel[] newArray(int size) {
            return new OrderCampBookModel[size];
        }
    };

    /**
     * Passes the id up to OrderModel; the local fields keep their empty defaults.
     */
    public OrderCampBookModel(String id) {
        super(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(camp, flags);
        dest.writeParcelable(room, flags);
        // The counts are stored exactly as given; this class applies no bounds, so zero or
        // negative values pass through a round trip unchanged.
        dest.writeInt(rooms);
        dest.writeInt(persons);
    }

    public CampModel getCamp() {
        return camp;
    }

    public void setCamp(CampModel camp) {
        this.camp = camp;
    }

    public RoomModel getRoom() {
        return room;
    }

    public void setRoom(RoomModel room) {
        this.room = room;
    }

    public int getRooms() {
        return rooms;
    }

    public void setRooms(int rooms) {
        this.rooms = rooms;
    }

    public int getPersons() {
        return persons;
    }

    public void setPersons(int persons) {
        this.persons = persons;
    }

}
