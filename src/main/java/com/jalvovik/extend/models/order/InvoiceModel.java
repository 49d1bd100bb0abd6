/*
 * Carries invoice details (an id, a title, a tax number and two int codes) and moves them between
 * Android components through a Parcel. The Parcel constructor reads the fields in exactly the
 * order writeToParcel writes them, so the two must always change together. Two label methods turn
 * the int codes into display text and return an empty string for any code they do not list.
 */
package com.jalvovik.extend.models.order;

import android.os.Parcel;
import android.os.Parcelable;

public class InvoiceModel implements Parcelable {

    private String id = "";
    private int type = 0;
    private String Title = "";
    private String TaxNo = "";
    private int form = 0;

    public InvoiceModel() {
    }

    protected InvoiceModel(Parcel in) {
        id = in.readString();
        type = in.readInt();
        Title = in.readString();
        TaxNo = in.readString();
        form = in.readInt();
    }

    /**
     * Android looks up this public static field by name to rebuild instances from a Parcel.
     */
    public static final Creator<InvoiceModel> CREATOR = new Creator<InvoiceModel>() {
        @Override
        public InvoiceModel createFromParcel(Parcel in) {
            return new InvoiceModel(in);
        }

        @Override
        public InvoiceModel[] newArray(int size) {
            return new InvoiceModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(type);
        dest.writeString(Title);
        dest.writeString(TaxNo);
        dest.writeInt(form);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getTaxNo() {
        return TaxNo;
    }

    public void setTaxNo(String taxNo) {
        TaxNo = taxNo;
    }

    public int getForm() {
        return form;
    }

    public void setForm(int form) {
        this.form = form;
    }

    public String getTitleGBK() {
        String result = "";
        // Type 1 yields a fixed "not needed" label, and types 2 and 3 return the stored Title
        // unchanged. The default 0, or any other value, gives an empty string.
        switch (type) {
            case 1:
                result = "不需要";
                break;
            case 2:
            case 3:
                result = Title;
                break;
        }
        return result;
    }

    public String getFormGBK() {
        String result = "";
        // Form 2 maps to the paper-invoice label and form 3 to the electronic-invoice label; the
        // default 0 falls through to an empty string.
        switch (form) {
            case 2:
                result = "纸质发票";
                break;
            case 3:
                result = "电子发票";
                break;
        }
        return result;
    }

}
